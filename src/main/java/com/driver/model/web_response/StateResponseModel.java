package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.StateModel;

import java.util.List;

/**
 * Reply carrying the states of a country.
 */
public class StateResponseModel extends AppBaseResponseModel {

    private List<StateModel> data;

    public List<StateModel> getData() {
        return data;
    }
}
