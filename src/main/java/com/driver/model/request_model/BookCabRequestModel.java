package com.driver.model.request_model;

/**
 * Body of book_cab, a booking the driver makes for a rider at the kerb: the trip of check_fare
 * (seat_no the chosen seats ("1,2") of a sharing booking), the addresses, the rider's phone for the OTP.
 */
public class BookCabRequestModel extends CheckFareRequestModel {

    public String pickup_address;
    public String drop_address;
    public String mobile_code;
    public String mobileno;
}
