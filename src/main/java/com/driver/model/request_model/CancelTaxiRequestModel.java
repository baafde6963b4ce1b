/*
 * Carries the booking to cancel, the reason given, and where the driver stood when cancelling.
 */
package com.driver.model.request_model;

/**
 * Body of cancel_accepted_trip.
 */
public class CancelTaxiRequestModel {

    public long booking_id;
    public String reason;
    public double driver_lat;
    public double driver_lng;
}
