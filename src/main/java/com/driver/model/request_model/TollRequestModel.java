package com.driver.model.request_model;

/**
 * The gettolls query (path segments) and the booking the tolls are kept for.
 */
public class TollRequestModel {

    public String area;
    public double lat;
    public double lng;
    public long booking_id;
}
