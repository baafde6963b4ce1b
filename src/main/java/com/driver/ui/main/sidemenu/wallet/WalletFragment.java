/*
 * Shows the driver's wallet balance and starts a recharge. initializeComponent first shows the
 * wallet stored on the user model, then asks the server for the current one.
 * handleWalletDetailResponse shows that wallet and writes it back to the stored driver profile.
 * Tapping add money checks the typed amount and opens PaytmPaymentDialog with this fragment as its
 * target. The result comes back through onWebRequestResponse as request 39, and a successful
 * recharge clears the field and reloads the balance.
 */
package com.driver.ui.main.sidemenu.wallet;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;
import com.driver.model.WalletModel;
import com.driver.model.web_response.WalletResponseModel;
import com.driver.ui.main.dialog.paytmpayment.PaytmPaymentDialog;
import com.medy.retrofitwrapper.WebRequest;

/**
 * Shows the driver's wallet balance (loaded with request 40) and recharges it through
 * PaytmPaymentDialog, which hands the payment result back here as request 39.
 */
public class WalletFragment extends AppBaseFragment {

    private TextView tv_wallet_amount, tv_add_money;
    private EditText et_amount;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_wallet;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        tv_wallet_amount = (TextView) getView().findViewById(R.id.tv_wallet_amount);
        et_amount = (EditText) getView().findViewById(R.id.et_amount);
        tv_add_money = (TextView) getView().findViewById(R.id.tv_add_money);
        tv_add_money.setOnClickListener(this);

        // The stored wallet shows until the server's copy arrives.
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (isValidObject(userModel)) {
                setWallet(userModel.getWallet());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        getDriverWalletDetail();
    }

    private void setWallet(WalletModel walletModel) {
        // A missing wallet shows as the currency symbol followed by 0.
        tv_wallet_amount.setText(currency_symbol + (isValidObject(walletModel) ? walletModel.getWallet_amountText() : "0"));
    }

    private void getDriverWalletDetail() {
        try {
            // The bar shown here is dismissed in onWebRequestResponse, which does so for every
            // answer that reaches it.
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().getDriverWalletDetail(this);
        } catch (IllegalAccessException e) {
            // getMainActivity() is declared to throw; no answer will come then, so the bar is
            // dismissed here.
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_money) {
            hideKeyboard();
            rechargeWallet();
        }
    }

    private void rechargeWallet() {
        String amount = et_amount.getText().toString().trim();
        // Empty or non-numeric text fails to parse and leaves 0, so "", "abc", "0" and "-5" all
        // show the error, while "50" opens the dialog.
        float value = 0;
        try {
            value = Float.parseFloat(amount);
        } catch (NumberFormatException ignore) {
        }
        if (value <= 0) {
            showErrorMsg(getString(R.string.enter_valid_amount_msg));
            return;
        }
        PaytmPaymentDialog paytmPaymentDialog = new PaytmPaymentDialog();
        // The dialog is given the trimmed text as typed, not the parsed float.
        paytmPaymentDialog.setWalletRechargeAmount(amount);
        // The dialog returns its result to its target fragment, which must share its manager.
        paytmPaymentDialog.setTargetFragment(this, 39);
        paytmPaymentDialog.show(getFragmentManager(), PaytmPaymentDialog.class.getSimpleName());
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Responses that arrive while the fragment isn't visible are ignored.
        if (!isVisible()) {
            return;
        }
        dismissProgressBar();
        // Request 39 is checked before isSuccess because its handler deals with failure itself,
        // showing the error with showErrorMsg and still closing the dialog.
        if (webRequest.getWebRequestId() == 39) {
            handleWalletRechargeResponse(webRequest);
            return;
        }
        if (webRequest.isSuccess()) {
            if (webRequest.getWebRequestId() == 40) {
                handleWalletDetailResponse(webRequest);
            }
            return;
        }
        String error_message = webRequest.getErrorMessageFromResponse();
        if (isValidString(error_message)) {
            webRequest.showInvalidResponse(error_message);
        }
    }

    private void handleWalletDetailResponse(WebRequest webRequest) {
        WalletResponseModel responseModel = webRequest.getResponsePojo(WalletResponseModel.class);
        if (!isValidObject(responseModel) || !isValidObject(responseModel.getData())) {
            return;
        }
        // The view updates first; the stored profile is then updated, so the next opening starts
        // from this balance in initializeComponent.
        setWallet(responseModel.getData());
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (isValidObject(userModel)) {
                userModel.setWallet(responseModel.getData());
                getMainActivity().updateDriverProfile(userModel);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request 39 is never sent: PaytmPaymentDialog fills it with the payment page's result and
     * puts itself in the extras, so it is closed here whatever the result.
     */
    private void handleWalletRechargeResponse(WebRequest webRequest) {
        PaytmPaymentDialog paytmPaymentDialog = (PaytmPaymentDialog) webRequest.getExtraData(PaytmPaymentDialog.class.getSimpleName());
        if (paytmPaymentDialog != null) {
            paytmPaymentDialog.dismissAllowingStateLoss();
        }
        if (webRequest.isSuccess()) {
            WalletResponseModel responseModel = webRequest.getResponsePojo(WalletResponseModel.class);
            if (isValidObject(responseModel)) {
                showCustomToast(responseModel.getMessage());
            }
            et_amount.setText("");
            // Reloading the balance also stores the new amount in the profile through
            // handleWalletDetailResponse.
            getDriverWalletDetail();
        } else {
            String error_message = webRequest.getErrorMessageFromResponse();
            if (isValidString(error_message)) {
                showErrorMsg(error_message);
            }
        }
    }
}
