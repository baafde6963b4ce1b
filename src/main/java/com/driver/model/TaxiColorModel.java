package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A vehicle colour: its name (the list label) and hex code.
 */
public class TaxiColorModel extends AppBaseModel {

    private String name;
    private String hexcode;

    public String getName() {
        return getValidString(name);
    }

    public String getHexcode() {
        return getValidString(hexcode);
    }

    @Override
    public String toString() {
        return getName();
    }
}
