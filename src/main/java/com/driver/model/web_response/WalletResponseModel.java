package com.driver.model.web_response;

import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.WalletModel;

/**
 * Response of get_driver_wallet_detail (and of the wallet recharge page): the driver's wallet.
 */
public class WalletResponseModel extends AppBaseResponseModel {

    private WalletModel data;

    public WalletModel getData() {
        return data;
    }
}
