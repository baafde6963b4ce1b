/*
 * Carries the rating and review text the driver gives a booking's rider.
 */
package com.driver.model.request_model;

/**
 * Body of give_rating.
 */
public class RatingRequestModel {

    public long booking_id;
    public long rider_id;
    public float rating;
    public String reviews;
}
