package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The night charge of a trip's fare.
 */
public class NightChargeModel extends AppBaseModel {

    private float night_charge_amount;

    public String getNight_charge_amountText() {
        return getValidDecimalFormat(night_charge_amount);
    }
}
