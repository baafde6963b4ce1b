/*
 * Carries the booking, plus the point and address where the driver reported arriving.
 */
package com.driver.model.request_model;

/**
 * Body of driver_arrived.
 */
public class DriverArivedRequestModel {

    public long booking_id;
    public double arrived_lat;
    public double arrived_lng;
    public String arrived_address;
}
