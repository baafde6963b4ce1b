/*
 * Gson fills data with the reply's list of vehicle colours. getData returns that list as it is, or
 * null when the JSON has no data key.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiColorModel;

import java.util.List;

/**
 * Reply carrying the vehicle colours.
 */
public class TaxiColorResponseModel extends AppBaseResponseModel {

    private List<TaxiColorModel> data;

    public List<TaxiColorModel> getData() {
        return data;
    }
}
