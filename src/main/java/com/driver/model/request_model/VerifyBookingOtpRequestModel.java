/*
 * Carries the booking and the OTP typed in to confirm it.
 */
package com.driver.model.request_model;

/**
 * Body of verify_booking_otp.
 */
public class VerifyBookingOtpRequestModel {

    public long booking_id;
    public String otp;
}
