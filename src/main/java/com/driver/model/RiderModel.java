/*
 * Holds the rider of a booking. String getters return "" in place of null, so the phone text can
 * be built without null checks.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The rider of a booking.
 */
public class RiderModel extends AppBaseModel {

    private long rider_id;
    private String name;
    private String image;
    private String phone;
    private String mobile_code;

    public long getRider_id() {
        return rider_id;
    }

    public String getName() {
        return getValidString(name);
    }

    public String getImage() {
        return getValidString(image);
    }

    public String getPhone() {
        return getValidString(phone);
    }

    public String getMobile_code() {
        return getValidString(mobile_code);
    }

    /**
     * Code and phone joined with one space, as UserModel does.
     */
    public String getFormattedPhoneText() {
        // Neither part can be null, but a missing code leaves a leading space. For example, code
        // "" and phone "555" give " 555".
        return getMobile_code() + " " + getPhone();
    }
}
