package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.CityModel;

import java.util.List;

/**
 * Reply carrying the cities of a state.
 */
public class CityResponseModel extends AppBaseResponseModel {

    private List<CityModel> data;

    public List<CityModel> getData() {
        return data;
    }
}
