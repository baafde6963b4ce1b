/*
 * Carries the driver's home point and its full address model, to be saved as home.
 */
package com.driver.model.request_model;

import com.addressfetching.LocationModelFull;

/**
 * Body of update_home_address.
 */
public class HomeRequestModel {

    public double home_lat;
    public double home_lng;
    public LocationModelFull.LocationModel home_address;
}
