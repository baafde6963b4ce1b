/*
 * Gson fills data with the profile from the reply's JSON. getData returns it as it is, or null
 * when the reply has no data key.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.UserModel;

/**
 * Reply carrying the driver's profile.
 */
public class UserResponseModel extends AppBaseResponseModel {

    private UserModel data;

    public UserModel getData() {
        return data;
    }
}
