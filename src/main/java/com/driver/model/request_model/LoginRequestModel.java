package com.driver.model.request_model;

/**
 * Body of login; email holds the email or mobile code + phone.
 */
public class LoginRequestModel {

    public String email;
    public String password;
    public String device_id;
    public String device_type;
    public String device_token;
}
