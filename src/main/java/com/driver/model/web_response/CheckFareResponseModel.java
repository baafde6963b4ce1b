package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.FareModel;

/**
 * Response of check_fare: the estimated fare of the trip asked about.
 */
public class CheckFareResponseModel extends AppBaseResponseModel {

    private FareModel data;

    public FareModel getData() {
        return data;
    }
}
