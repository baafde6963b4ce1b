/*
 * Lets a user ask for a password-reset code by phone number. On start it loads a country list from
 * the server, and tapping the country field opens a picker over that list. Submit validates the
 * code and number, checks SMS permission, then sends the forgot-password request. Both server
 * replies come back through onWebRequestResponse and are routed by request id. A successful
 * forgot-password reply forwards the request model, now carrying the response data, to
 * NewPasswordActivity, and the permission callback re-enters the submit path once the SMS grant
 * arrives.
 */
package com.driver.ui.forgot;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.CountryModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.Validate;
import com.medy.retrofitwrapper.WebRequest;
import com.permissions.PermissionHelperNew;
import com.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

public class ForgotPasswordActivity extends AppBaseActivity implements View.OnClickListener,
        PermissionHelperNew.OnSpecificPermissionGranted {

    private static final String TAG = "ForgotPasswordActivity";
    private TextView tv_country_code;
    private EditText et_mobile;
    private ImageView iv_back, iv_icon;
    private TextView tv_title;
    private TextView tv_submit;

    /**
     * Filled by handleCountryResponse and read by the country picker; it stays empty until the
     * countries call succeeds, so the picker opens nothing before then.
     */
    private List<CountryModel> countryList;

    private boolean callOnResume = false;


    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_forgot_password;
    }

    /**
     * Order matters: views must be bound before init attaches listeners, and init creates
     * webRequestHelper before getCountries uses it.
     */
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        findViews();
        init();
        getCountries();
    }

    private void findViews() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.forgot_password_title));

        et_mobile = (EditText) findViewById(R.id.et_mobile);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        updateViewVisibitity(iv_icon, View.GONE);

        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
    }

    private void init() {

        countryList = new ArrayList<>();
        // Replies to requests made with this helper arrive in this activity's onWebRequestCall and
        // onWebRequestResponse overrides.
        webRequestHelper = new WebRequestHelper(this);
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_country_code.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_country_code:
                showDataDialog("Select Country:", tv_country_code, countryList);
                break;
            case R.id.iv_back:
                finishActivity();
                break;
            case R.id.tv_submit:
                // Validation runs before the permission check, so the permission path is only
                // entered for a well-formed code and number; onSubmit validates again before
                // sending.
                if (validate()) {
                    goToForward();
                }
                break;
        }
    }

    /**
     * Checks stop at the first failing rule, in this order: validator present, then country code,
     * then mobile number.
     */
    private boolean validate() {
        Validate validate = getValidate();
        if (!isValidObject(validate)) {
            return false;
        } else if (!validate.validMobileCode(tv_country_code, false)) {
            return false;
        } else if (!validate.validMobileNumber(et_mobile)) {
            return false;
        }
        return true;
    }

    private void getCountries() {
        // onWebRequestResponse dismisses this progress bar for every reply, whether it succeeded
        // or failed.
        displayProgressBar(false);
        webRequestHelper.countries(this);
    }

    /**
     * Both values are trimmed before sending, so a field holding " 9876543210 " is sent as
     * "9876543210".
     */
    private void onSubmit() {
        if (validate()) {
            String mobileno = et_mobile.getText().toString().trim();
            forgotPassword(tv_country_code.getText().toString().trim(), mobileno);
        }
    }

    private void forgotPassword(String mobile_code, String mobileno) {
        ForgotPasswordRequestModel requestModel = new ForgotPasswordRequestModel();
        requestModel.mobile_code = mobile_code;
        requestModel.mobileno = mobileno;
        displayProgressBar(false);
        // The reply to this call arrives with request id 6 and is handled by
        // handleForgotPasswordResponse.
        webRequestHelper.forgot_password(requestModel, this);
    }

    @Override
    public void onWebRequestCall(WebRequest webrequest) {
        // The language header is added before the base class handles the call, so it is already on
        // the request when the base logic runs.
        webrequest.addHeader("lang", "1");
        super.onWebRequestCall(webrequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        // Only successful replies are routed by id, and ids other than 1 and 6 are ignored; on
        // failure a message is shown only when isValidString accepts the error text from the
        // response.
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case 1: // countries
                    handleCountryResponse(webRequest);
                    break;
                case 6: // forgot password
                    handleForgotPasswordResponse(webRequest);
                    break;
            }
        } else {
            String e = webRequest.getErrorMessageFromResponse();
            if (isValidString(e))
                webRequest.showInvalidResponse(e);
        }
    }

    /**
     * The field is cleared and the server message shown before the stored model is checked, so a
     * reply without that model still resets the form but does not navigate.
     */
    private void handleForgotPasswordResponse(WebRequest webRequest) {
        OtpResponseModel forgotPasswordResponseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        if (forgotPasswordResponseModel != null) {
            clearFields();
            showCustomToast(forgotPasswordResponseModel.getMessage());
            // The request model is read back from the request's extra data under the key
            // forgot_password.
            ForgotPasswordRequestModel requestModel = (ForgotPasswordRequestModel) webRequest.getExtraData("forgot_password");
            if (requestModel == null)
                return;
            // The response data is copied onto the model so that NewPasswordActivity receives it
            // along with the mobile code and number.
            requestModel.data = forgotPasswordResponseModel.getData();
            Utils.showOtp(this, forgotPasswordResponseModel.getData());

            // The keys bundle, type and requestModel must match the ones NewPasswordActivity.init
            // reads; the type F is later sent as the type of its verify and resend requests.
            Bundle data = new Bundle();
            data.putString("type", "F");
            data.putParcelable("requestModel", requestModel);
            Intent intent = new Intent(this, NewPasswordActivity.class);
            intent.putExtra("bundle", data);
            startActivity(intent);
        }
    }

    private void handleCountryResponse(WebRequest webRequest) {
        CountriesResponseModel countriesResponseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (countriesResponseModel != null) {
            // The list is cleared before it is filled, so a repeated countries reply replaces the
            // list instead of appending to it; a null or empty data list leaves it empty.
            countryList.clear();
            List<CountryModel> temp = countriesResponseModel.getData();
            if (temp != null && temp.size() > 0) {
                countryList.addAll(temp);
            }
        }
    }

    private void clearFields() {
        et_mobile.setText("");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * items is a raw list and a selection casts the chosen item to CountryModel, so this dialog
     * works only with the country list it is given here. An empty list returns at once without
     * showing anything.
     */
    private void showDataDialog(String title, final TextView textView, final List items) {
        if (items.size() == 0)
            return;

        final DataDialog dialog = new DataDialog<>();
        dialog.setDataList(items);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();
                // The chosen mobile code is written to both the tag and the text; validate and
                // onSubmit read the text.
                if (textView.getId() == R.id.tv_country_code) {
                    CountryModel model = (CountryModel) items.get(position);
                    String country_mobile_code = model.getCountry_mobile_code();
                    tv_country_code.setTag(country_mobile_code);
                    tv_country_code.setText(country_mobile_code);
                }
            }

        });
        dialog.show(getFm(), DataDialog.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * If the two-argument permission check returns true, nothing is submitted now. Otherwise
     * submission goes ahead only when the one-argument check reports the SMS permission as held,
     * and a later grant re-enters this method through onPermissionGranted.
     */
    private void goToForward() {
        if (PermissionHelperNew.hasSMSPermission
                (this, this)) {
            return;
        }
        if (PermissionHelperNew.hasSMSPermission(this)) {
            onSubmit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        if (permissions != null && permissions.length > 0) {
            callOnResume = false;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper, which reports back through onPermissionGranted with the
        // same request code.
        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(boolean isGranted, boolean neverAskAgain, String permission, int requestCode) {
        switch (requestCode) {
            case 1229: // SMS permission request
                // A grant retries the submit path; a denial shows either the never-ask alert or
                // the specific deny alert, depending on neverAskAgain.
                if (isGranted)
                    goToForward();
                else if (neverAskAgain)
                    PermissionHelperNew.showNeverAskAlert(this, true, requestCode);
                else
                    PermissionHelperNew.showSpecificDenyAlert(this, permission, requestCode, true);
                break;
        }
    }
}
