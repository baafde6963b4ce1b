package com.driver.model.request_model;

/**
 * Body of update_profile; password only when changed, profile_image the uploaded file's URL (or a File).
 */
public class UpdateProfileRequestModel {

    public String firstname;
    public String lastname;
    public String email;
    public String mobile_code;
    public String phone;
    public String password;
    public Object profile_image;
}
