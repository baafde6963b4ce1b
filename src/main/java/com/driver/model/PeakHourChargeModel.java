package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The peak hour charge of a trip's fare.
 */
public class PeakHourChargeModel extends AppBaseModel {

    private float peak_hour_charge_amount;

    public String getPeak_hour_charge_amountText() {
        return getValidDecimalFormat(peak_hour_charge_amount);
    }
}
