/*
 * Login screen that accepts an email or a phone number plus a password and sends a login request.
 * initializeComponent looks up the views, then wires the listeners and requests the country list,
 * then shows any unauthorized message passed in the intent. A text watcher switches the field
 * between email mode and phone mode, showing the country-code picker and changing the length
 * limit. Web responses come back through onWebRequestResponse, which routes by request id: the
 * countries response fills countryList for the picker, and a login response saves the user and
 * moves to MainActivity.
 */
package com.driver.ui.login;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.customviews.TypefaceEditText;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.CountryModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.LoginRequestModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.forgot.ForgotPasswordActivity;
import com.driver.ui.main.MainActivity;
import com.driver.ui.signup.SignUpActivity;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.Validate;
import com.fcm.NotificationPrefs;
import com.fcm.NotificationService;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;
import com.utilities.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends AppBaseActivity implements View.OnClickListener {

    private TypefaceEditText et_email, et_pass;
    private TextView tv_sign_in, tv_create_account, tv_logotext, tv_forgot_password, tv_country_code;
    private ImageView iv_mail;

    private List<CountryModel> countryList;
    /**
     * Records which length filter is currently on et_email, so setFilters runs only when the mode
     * changes. It starts at the email limit to match the filter applied in findViews.
     */
    private int lastFilterLength = EMAIL_MAX_LENGTH;

    public static final int EMAIL_MAX_LENGTH = 50;
    public static final int PHONE_MAX_LENGTH = 15;

    /**
     * Shared filter instances. setFilters replaces the whole filter array, so each switch leaves
     * exactly one length filter on the field.
     */
    public static final InputFilter.LengthFilter EMAIL_FILTER_LENGTH = new InputFilter.LengthFilter(EMAIL_MAX_LENGTH);
    public static final InputFilter.LengthFilter PHONE_FILTER_LENGTH = new InputFilter.LengthFilter(PHONE_MAX_LENGTH);

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_login;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // findViews must run before init, because init attaches listeners to the views found here
        // and then uses webRequestHelper, which init creates, to request countries.
        findViews();
        init();
        showMessageDialog();

        // initializing the device screen model
        DeviceScreenModel.getInstance();
    }

    private void findViews() {
        clearDatabase();

        tv_sign_in = (TextView) findViewById(R.id.tv_sign_in);
        tv_logotext = (TextView) findViewById(R.id.tv_logotext);
        tv_create_account = (TextView) findViewById(R.id.tv_create_account);
        tv_forgot_password = (TextView) findViewById(R.id.tv_forgot_password);
        tv_country_code = (TextView) findViewById(R.id.tv_country_code);
        iv_mail = (ImageView) findViewById(R.id.iv_mail);
        et_pass = (TypefaceEditText) findViewById(R.id.et_pass);
        et_email = (TypefaceEditText) findViewById(R.id.et_email);


        // The country code stays hidden until the input is digits only; afterTextChanged toggles
        // it.
        tv_country_code.setVisibility(View.INVISIBLE);

        countryList = new ArrayList<>();
        // The email limit is applied first, matching the initial value of lastFilterLength.
        et_email.setFilters(new InputFilter[]{EMAIL_FILTER_LENGTH});
    }

    private void init() {
        webRequestHelper = new WebRequestHelper(this);
        tv_sign_in.setOnClickListener(this);
        tv_create_account.setOnClickListener(this);
        tv_forgot_password.setOnClickListener(this);
        tv_country_code.setOnClickListener(this);

        et_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.isEmpty()) {
                    if (TextUtils.isDigitsOnly(text)) {
                        updateViewVisibitity(iv_mail, View.INVISIBLE);
                        updateViewVisibitity(tv_country_code, View.VISIBLE);

                        // switch to the phone length filter if not already active
                        if (lastFilterLength != PHONE_MAX_LENGTH) {
                            lastFilterLength = PHONE_MAX_LENGTH;
                            et_email.setFilters(new InputFilter[]{PHONE_FILTER_LENGTH});
                        }
                    } else // input is not a phone number
                    {
                        updateViewVisibitity(iv_mail, View.VISIBLE);
                        updateViewVisibitity(tv_country_code, View.INVISIBLE);

                        // switch to the email length filter if not already active
                        if (lastFilterLength != EMAIL_MAX_LENGTH) {
                            lastFilterLength = EMAIL_MAX_LENGTH;
                            et_email.setFilters(new InputFilter[]{EMAIL_FILTER_LENGTH});
                        }
                    }
                } else // input is empty
                {
                    // Clearing the field always returns it to email mode, hiding the country code
                    // again.
                    updateViewVisibitity(iv_mail, View.VISIBLE);
                    updateViewVisibitity(tv_country_code, View.INVISIBLE);

                    // switch to the email length filter if not already active
                    if (lastFilterLength != EMAIL_MAX_LENGTH) {
                        lastFilterLength = EMAIL_MAX_LENGTH;
                        et_email.setFilters(new InputFilter[]{EMAIL_FILTER_LENGTH});
                    }
                }
            }
        });


        getCountries();
    }

    private void getCountries() {
        webRequestHelper.countries(this);
    }

    private void showMessageDialog() {
        if (getIntent().getExtras() != null) {
            // The "unAuth" extra is expected to be a JSON AppBaseResponseModel. If the JSON is
            // malformed, the exception is swallowed and responseModel stays null, so no message is
            // shown.
            String message = getIntent().getExtras().getString("unAuth", "");
            if (isValidString(message)) {
                AppBaseResponseModel responseModel = null;
                try {
                    responseModel = new Gson().fromJson(message, AppBaseResponseModel.class);
                } catch (JsonSyntaxException e) {
                }

                if (responseModel != null) {
                    showErrorMsg(responseModel.getMessage());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requests a fresh notification token each time the screen comes to the foreground.
        // onSubmit reads the stored token from NotificationPrefs.
        NotificationService.generateLatestToken();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sign_in:
                hideKeyboard();
                onSubmit();
                break;
            case R.id.tv_create_account:
                hideKeyboard();
                sendActivity(this, SignUpActivity.class);
                break;
            case R.id.tv_forgot_password:
                hideKeyboard();
                sendActivity(this, ForgotPasswordActivity.class);
                break;
            case R.id.tv_country_code:
                hideKeyboard();
                // countryList is still empty if the countries request has not returned or has
                // failed.
                showDataDialog("Select Country:", tv_country_code, countryList);
                break;
        }
    }

    private void onSubmit() {
        Validate validate = getValidate();

        // Without a Validate object, submitting does nothing.
        if (!isValidObject(validate))
            return;

        // Because of short-circuit evaluation, the password is checked only when the email or
        // mobile entry passes.
        if (validate.validEmailOrMobile(et_email) && validate.validPassword(et_pass)) {
            String email = et_email.getText().toString().trim();
            String pass = et_pass.getText().toString();
            // The text is the mobile code written by showDataDialog after the user picks a
            // country.
            String countryCode = tv_country_code.getText().toString().trim();

            LoginRequestModel requestModel = new LoginRequestModel();
            // Phone numbers get the country code prepended; for example, "+91" and "9876543210"
            // become "+919876543210". Emails are sent as typed, minus surrounding whitespace. The
            // password is not trimmed.
            requestModel.email = (TextUtils.isDigitsOnly(email) ? countryCode + email : email);
            requestModel.password = pass;
            requestModel.device_id = DeviceUtils.getUniqueDeviceId();
            requestModel.device_type = "A";
            requestModel.device_token = NotificationPrefs.getInstance(this).getNotificationToken();

            // The progress bar is dismissed in onWebRequestResponse whether the request succeeds
            // or fails.
            displayProgressBar(false);
            webRequestHelper.login(requestModel, this);
        }
    }

    private void clearLists(List list) {
        if (list != null && list.size() > 0) {
            list.clear();
        }
    }


    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
        // Every request made from this screen carries the header lang=1.
        webRequest.addHeader("lang", "1");
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();

        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // Only ids 1 and 27 are handled; a successful response with any other id is
                // ignored.
                case 1: // countries
                    // The list is cleared before refilling so that a repeated countries response
                    // does not duplicate entries.
                    clearLists(countryList);
                    handleCountryResponse(webRequest);
                    break;
                case 27: // login
                    handleLoginResponse(webRequest);
                    break;
            }
        } else {
            // The error is shown only when the response carries a non-empty message.
            String errorMsg = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMsg)) {
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    private void handleLoginResponse(WebRequest webRequest) {
        UserResponseModel responseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if (responseModel != null) {
            showCustomToast(responseModel.getMessage());
            UserPrefs prefs = ((MyApplication) getApplication()).getUserPrefs();
            UserModel userModel = responseModel.getData();
            // If the response has no user data, only the toast appears and the user stays on the
            // login screen.
            if (userModel != null) {
                prefs.saveLoggedInUser(userModel);
                sendActivityFinish(this, MainActivity.class);
            }
        }
    }


    private void handleCountryResponse(WebRequest webRequest) {
        CountriesResponseModel responseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (responseModel != null) {
            List<CountryModel> countryModels = responseModel.getData();
            // Null or empty data leaves countryList empty, since it was already cleared before
            // this call.
            if (countryModels != null && countryModels.size() > 0)
                countryList.addAll(responseModel.getData());
        }
    }

    /**
     * Shows list in a DataDialog. When the user picks an item, the dialog closes and the item's
     * toString and the item itself are written to textView as its text and tag.
     */
    private void showDataDialog(String title, final TextView textView, final List list) {
        final DataDialog dialog = new DataDialog();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();

                textView.setText(list.get(position).toString());
                textView.setTag(list.get(position));

                // For the country-code view, the generic text and tag are overwritten with the
                // mobile code string, so its tag ends up as a String rather than a CountryModel.
                // The cast here requires the list to hold CountryModel items.
                if (textView.getId() == R.id.tv_country_code) {
                    String countryCode = ((CountryModel) list.get(position)).getCountry_mobile_code();
                    tv_country_code.setTag(countryCode);
                    tv_country_code.setText(countryCode);
                }
            }
        });
        // Uses the fragment manager from getFm, tagged with the dialog's class name.
        dialog.show(getFm(), DataDialog.class.getSimpleName());
    }
}
