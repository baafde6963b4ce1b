package com.driver.model.request_model;

/**
 * Body of verify_otp; type "V" sign-up, "F" forgotten password.
 */
public class VerifyOtpRequestModel {

    public String mobile_code;
    public String mobileno;
    public String otp;
    public String type;
    public String password;
}
