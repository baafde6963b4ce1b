package com.driver.model.pusher;

import com.distancematrix.DistanceMatrixModel;

/**
 * The driver's position and the distance and time to a booking's pickup or drop, as published on
 * the driver's Pusher channel.
 */
public class PusherEtaModel {

    public double latitude;
    public double longitude;
    public long user_id;
    public long booking_id;
    public DistanceMatrixModel eta;
}
