package com.driver.model.request_model;

/**
 * Body of updatedriverlocation; booking_id is "0" or the started bookings' ids joined with commas.
 */
public class DriverLocationRequestModel {

    public double latitude;
    public double longitude;
    public String booking_id;
    public long paid_toll_id;
    public long vehicle_type_id;
}
