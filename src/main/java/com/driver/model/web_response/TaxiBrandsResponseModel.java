/*
 * Gson fills data with the reply's list of vehicle brands. getData returns that list as it is, or
 * null when the JSON has no data key.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiBrandModel;

import java.util.List;

/**
 * Reply carrying the vehicle brands.
 */
public class TaxiBrandsResponseModel extends AppBaseResponseModel {

    private List<TaxiBrandModel> data;

    public List<TaxiBrandModel> getData() {
        return data;
    }
}
