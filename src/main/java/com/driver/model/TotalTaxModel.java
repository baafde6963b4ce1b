/*
 * Holds a trip's tax amount as read from JSON and hands it out only as formatted text.
 */
package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The tax of a trip.
 */
public class TotalTaxModel extends AppBaseModel {

    private float tax_amount;

    public String getTax_amountText() {
        return getValidDecimalFormat(tax_amount);
    }
}
