package com.driver.model;

import com.driver.appbase.AppBaseModel;

/**
 * The driver's wallet as the profile carries it; its screen reads the balance.
 */
public class WalletModel extends AppBaseModel {

    private float wallet_amount;

    public String getWallet_amountText() {
        return getValidDecimalFormat(wallet_amount);
    }
}
