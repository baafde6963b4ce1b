/*
 * Gson fills data with the reply's list of countries. getData returns that same list, or null when
 * the JSON has no data key.
 */
package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.CountryModel;

import java.util.List;

/**
 * Reply carrying the countries.
 */
public class CountriesResponseModel extends AppBaseResponseModel {

    private List<CountryModel> data;

    public List<CountryModel> getData() {
        return data;
    }
}
