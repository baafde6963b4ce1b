package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The promo code discount of a trip.
 */
public class PromocodeModel extends AppBaseModel {

    private float promocode_amount;

    public float getPromocode_amount() {
        return promocode_amount;
    }
}
