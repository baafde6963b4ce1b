package com.driver.model.request_model;

/**
 * Body of enable_go_to_home: home_enable "Y"/"N" and the city's utc offset.
 */
public class HomeEnableRequestModel {

    public String home_enable;
    public String offset;
}
