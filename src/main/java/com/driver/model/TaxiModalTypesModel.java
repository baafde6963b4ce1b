package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * A vehicle model of a brand; the list label is its name.
 */
public class TaxiModalTypesModel extends AppBaseModel {

    private long model_id;
    private String model_name;

    public long getModel_id() {
        return model_id;
    }

    public String getModel_name() {
        return getValidString(model_name);
    }

    @Override
    public String toString() {
        return getModel_name();
    }
}
