package com.driver.model.request_model;

import com.driver.model.TravelRouteModel;

import java.util.List;

/**
 * Body of end_trip: end point, distance in km and the recorded route.
 */
public class EndTripRequestModel {

    public long booking_id;
    public double end_lat;
    public double end_lng;
    public String end_address;
    public float travel_distance;
    public List<TravelRouteModel> travel_route;
}
