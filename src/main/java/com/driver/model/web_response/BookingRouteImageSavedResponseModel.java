package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;

/**
 * Reply carrying the URL of the trip's route image.
 */
public class BookingRouteImageSavedResponseModel extends AppBaseResponseModel {

    private String data;

    public String getData() {
        return data;
    }
}
