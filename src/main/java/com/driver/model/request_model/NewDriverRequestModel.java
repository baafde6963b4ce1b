/*
 * Carries the sign-up form: the chosen country, state and city ids, the names, the email and
 * phone, both password entries, a referral code, and the device's id, type and push token.
 */
package com.driver.model.request_model;

/**
 * Body of new_driver (sign-up).
 */
public class NewDriverRequestModel {

    public long country_id;
    public long state_id;
    public long city_id;
    public String firstname;
    public String lastname;
    public String email;
    public String mobile_code;
    public String mobileno;
    public String password;
    public String confirm_password;
    public String referral_code;
    public String device_id;
    public String device_type;
    public String device_token;
}
