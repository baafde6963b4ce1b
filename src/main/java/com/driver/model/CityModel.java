package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A service city: its name, utc offset and service area, a polygon of [latitude, longitude]
 * points.
 */
public class CityModel extends AppBaseModel {

    private long city_id;
    private String city_name;
    private String utc_offset;
    private double[][] path;

    public long getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return getValidString(city_name);
    }

    public String getUtc_offset() {
        return getValidString(utc_offset);
    }

    /**
     * The area as {double[] latitudes, double[] longitudes}, or null without one.
     */
    public Object[] getPathArray() {
        return getPathArray(path);
    }

    @Override
    public String toString() {
        return getCity_name();
    }
}
