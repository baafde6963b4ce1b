package com.driver.model.pusher;

/**
 * The driver's position as published on the driver's Pusher channel.
 */
public class PusherLocationModel {

    public double latitude;
    public double longitude;
    public float accuracy;
    public long user_id;
}
