/*
 * Holds a country from the server for pickers. Its getters return "" rather than null, so toString
 * shows "" for a country with no name.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A country of the pickers; the list label is its name.
 */
public class CountryModel extends AppBaseModel {

    private long country_id;
    private String country_name;
    private String country_mobile_code;

    public long getCountry_id() {
        return country_id;
    }

    public String getCountry_name() {
        return getValidString(country_name);
    }

    public String getCountry_mobile_code() {
        // A missing code gives "", not null.
        return getValidString(country_mobile_code);
    }

    @Override
    public String toString() {
        return getCountry_name();
    }
}
