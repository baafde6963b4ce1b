/*
 * Carries the booking and the driver's position at the moment an SOS is raised.
 */
package com.driver.model.request_model;

/**
 * Body of sos.
 */
public class SosRequestModel {

    public long booking_id;
    public double lat;
    public double lng;
}
