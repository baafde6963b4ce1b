package com.driver.model.request_model;

/**
 * Body of start_booking; otp is "" when the rider's OTP is not asked.
 */
public class StartBookingRequestModel {

    public long booking_id;
    public String otp;
    public double start_lat;
    public double start_lng;
    public String start_address;
}
