package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A vehicle brand; the list label is its name.
 */
public class TaxiBrandModel extends AppBaseModel {

    private long brand_id;
    private String brand_name;

    public long getBrand_id() {
        return brand_id;
    }

    public String getBrand_name() {
        return getValidString(brand_name);
    }

    @Override
    public String toString() {
        return getBrand_name();
    }
}
