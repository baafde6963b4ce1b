package com.driver.model;

import android.location.Location;

import com.driver.appbase.AppBaseModel;

/**
 * A toll: its point, the polygon a fix must enter to pay it ([latitude, longitude] points), and
 * on a receipt its name and fare. Equal by id.
 */
public class TollModel extends AppBaseModel {

    private long id;
    private String name;
    private float toll_fare;
    private double latitude;
    private double longitude;
    private double[][] path;

    public long getId() {
        return id;
    }

    public String getName() {
        return getValidString(name);
    }

    public String getToll_fareText() {
        return getValidDecimalFormat(toll_fare);
    }

    public Location getLocation() {
        Location location = new Location("toll");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    /**
     * {double[] latitudes, double[] longitudes} of the polygon, or null without one.
     */
    public Object[] getPathArray() {
        return getPathArray(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TollModel && ((TollModel) o).getId() == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }
}
