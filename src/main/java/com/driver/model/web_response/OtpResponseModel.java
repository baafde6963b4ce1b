package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;

/**
 * Reply carrying the OTP sent.
 */
public class OtpResponseModel extends AppBaseResponseModel {

    private String data;

    public String getData() {
        return data;
    }
}
