package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TaxiModel;

import java.util.List;

/**
 * Reply carrying taxis (one for add_taxi and update_taxi).
 */
public class TaxiResponseModel extends AppBaseResponseModel {

    private List<TaxiModel> data;

    public List<TaxiModel> getData() {
        return data;
    }
}
