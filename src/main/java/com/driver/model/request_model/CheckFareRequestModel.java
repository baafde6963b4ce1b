package com.driver.model.request_model;

/**
 * Body of check_fare, the estimate before book_cab: keys as in BookCabModel.
 */
public class CheckFareRequestModel {

    public String booking_running_type;
    public String seat_no;
    public double latitude_from;
    public double longitude_from;
    public double latitude_to;
    public double longitude_to;
}
