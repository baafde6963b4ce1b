/*
 * Holds one route point of a booking, with its toll id and coordinates, as public fields.
 */
package com.driver.model;

public class TravelRouteModel {

    public long booking_id;
    public long toll_id;
    public double latitude;
    public double longitude;
}
