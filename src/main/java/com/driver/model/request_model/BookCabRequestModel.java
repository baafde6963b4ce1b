package com.driver.model.request_model;

/**
 * Body of book_cab, a booking the driver makes for a rider at the kerb: keys as in BookCabModel,
 * seat_no the chosen seats ("1,2") of a sharing booking, the rider's phone for the OTP.
 */
public class BookCabRequestModel {

    public String booking_running_type;
    public String seat_no;
    public double latitude_from;
    public double longitude_from;
    public String pickup_address;
    public double latitude_to;
    public double longitude_to;
    public String drop_address;
    public String mobile_code;
    public String mobileno;
}
