package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.TollModel;

import java.util.List;

/**
 * Reply carrying the tolls around a booking's pickup.
 */
public class TollResponseModel extends AppBaseResponseModel {

    private List<TollModel> data;

    public List<TollModel> getData() {
        return data;
    }
}
