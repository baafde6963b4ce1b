package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.DriverPayoutModel;

/**
 * Reply carrying a payout summary with its bookings.
 */
public class DriverPayoutResponseModel extends AppBaseResponseModel {

    private DriverPayoutModel data;

    public DriverPayoutModel getData() {
        return data;
    }
}
