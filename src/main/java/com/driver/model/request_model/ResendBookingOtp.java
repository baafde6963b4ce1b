package com.driver.model.request_model;

/**
 * Body of booking_resend_otp: the rider's phone.
 */
public class ResendBookingOtp {

    public long booking_id;
    public String mobile_code;
    public String mobileno;
}
