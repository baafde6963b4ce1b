/*
 * Completes the reset: the user enters the SMS code and a new password, and these are sent with
 * the phone details forwarded from ForgotPasswordActivity. A two-minute countdown starts when the
 * screen opens and again on each resend, and it keeps the resend link disabled until it ends. An
 * SMS receiver is registered while the screen is started, and messages passed to
 * otpMessageReceived fill the code field. Replies are routed by request id: a verified code leads
 * to the login screen, and a resent code shows its message and the code.
 */
package com.driver.ui.forgot;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.customviews.OtpView;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.request_model.VerifyOtpRequestModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.utilities.Validate;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.Utils;

public class NewPasswordActivity extends AppBaseActivity implements View.OnClickListener {

    private static final String TAG = "NewPasswordActivity";
    /**
     * 120000 ms, which startCounter displays as 02:00.
     */
    private final long COUNTDOWN_TIME = 120000;

    private OtpView otpView;
    private ImageView iv_back, iv_icon;
    private TextView tv_title, tv_submit, otpTimer,tv_resendOtp;
    private CountDownTimer countDownTimer;

    private EditText et_new_password, et_confirm_password;


    private String type;
    /**
     * The forwarded model holds the mobile code, the number and the earlier response data. It is
     * null if the intent lacked the bundle, and in that case resend does nothing.
     */
    private ForgotPasswordRequestModel requestModel;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_new_password;
    }

    /**
     * The counter starts only after findViews has bound otpTimer and tv_resendOtp, which its
     * callbacks update.
     */
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        findViews();
        init();
        startCounter(COUNTDOWN_TIME);
    }

    private void findViews() {
        otpView = (OtpView) findViewById(R.id.otpView);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.new_password_title));

        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        otpTimer = (TextView) findViewById(R.id.otpTimer);
        tv_resendOtp = (TextView)findViewById(R.id.tv_resendOtp);

        updateViewVisibitity(iv_icon, View.GONE);

    }

    private void init() {

        webRequestHelper = new WebRequestHelper(this);
        tv_submit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_resendOtp.setOnClickListener(this);

        if (getIntent() != null) {
            if (getIntent().getBundleExtra("bundle") != null) {
                Bundle mBundle = getIntent().getBundleExtra("bundle");
                type = mBundle.getString("type");
                requestModel = mBundle.getParcelable("requestModel");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                hideKeyboard();
                finishActivity();
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
            case R.id.tv_resendOtp:
                hideKeyboard();
                // The countdown restarts even when onResendOtp returns early because the model is
                // missing.
                onResendOtp();
                startCounter(COUNTDOWN_TIME);
        }
    }

    private void onResendOtp(){
        if(requestModel == null)
            return;
        otpView.setOTP("");
        // The previous reply's data is cleared and the screen's type is set, so the resend request
        // carries the same type as the flow that opened this screen.
        requestModel.data = null;
        requestModel.type = type;
        displayProgressBar(false);
        webRequestHelper.resend_otp(requestModel,this);
    }

    private void onSubmit() {
        String otp = otpView.getOTP();

        // Rules run in order and stop at the first failure: validator present, then a 4-character
        // code, then password length, then a matching confirmation.
        Validate validate = getValidate();
        if (!isValidObject(validate))
            return;

        else if (!validate.validOtp(otp, 4)) {
            return;
        } else if (!validate.validPasswordLength(et_new_password)) {
            return;
        } else if (!validate.validConfirmPassword(et_new_password.getText().toString(), et_confirm_password)) {
            return;
        }

        String password = et_new_password.getText().toString().trim();

        // This local shadows the field, and this.requestModel is the forwarded model that supplies
        // the number and, when it is set, the mobile code.
        VerifyOtpRequestModel requestModel = new VerifyOtpRequestModel();
        requestModel.mobileno = this.requestModel.mobileno;
        requestModel.otp = otp;
        requestModel.type = type;
        requestModel.password = password;

        if (this.requestModel.mobile_code != null) {
            requestModel.mobile_code = this.requestModel.mobile_code;
        }
        displayProgressBar(false);
        webRequestHelper.verify_otp(requestModel, this);
    }

    @Override
    public void onWebRequestCall(WebRequest webrequest) {
        // Here the base call runs before the language header is added.
        super.onWebRequestCall(webrequest);
        webrequest.addHeader("lang", "1");
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        // Id 5 is the verify reply and id 17 the resend reply; other ids are ignored, and failures
        // show the response's error text only when it is valid.
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case 5: // verify otp
                    handleNewPasswordResponse(webRequest);
                    break;
                case 17: // resend otp
                    handleResentOtpResponse(webRequest);
                    break;
            }
        } else {
            String e = webRequest.getErrorMessageFromResponse();
            if (isValidString(e))
                webRequest.showInvalidResponse(e);
        }
    }
    private void handleResentOtpResponse(WebRequest webRequest){
        OtpResponseModel forgotPasswordResponseModel = webRequest.getResponsePojo(OtpResponseModel.class);
        if (forgotPasswordResponseModel != null) {
            showCustomToast(forgotPasswordResponseModel.getMessage());
            Utils.showOtp(this, forgotPasswordResponseModel.getData());
        }
    }

    private void handleNewPasswordResponse(WebRequest webRequest) {
        AppBaseResponseModel newPasswordResponseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        if (newPasswordResponseModel != null) {
            // A parsed verify reply hands off to sendActivityFinish with LoginActivity as the
            // target.
            sendActivityFinish(this, LoginActivity.class);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Splits the milliseconds into minutes and seconds for the label; for example, 120000 gives 2
     * minutes and 0 ms left, shown as 02:00.
     */
    public void startCounter(long time) {
        long millis = time;
        long minutes = millis / 60000;
        millis -= minutes * 60000;
        long seconds = millis / 1000;
        otpTimer.setText(String.format("%02d:%02d",minutes,seconds));
        // Ticks every 1000 ms. Each tick keeps resend disabled and gray and redraws the label; at
        // 95500 ms left it gives 1 minute, 35500 ms left, 35 seconds, shown as 01:35.
        countDownTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_resendOtp.setClickable(false);
                long millis2 = millisUntilFinished;
                long minutes2 = millis2 / 60000;
                millis2 -= minutes2 * 60000;
                long seconds2 = millis2 / 1000;
                otpTimer.setText(String.format("%02d:%02d",minutes2,seconds2));
                tv_resendOtp.setTextColor(getResources().getColor(R.color.colorGray));

            }

            @Override
            public void onFinish() {
                otpTimer.setText("00:00");
                tv_resendOtp.setClickable(true);
                if(isFinishing())
                    return;
                tv_resendOtp.setTextColor(getResources().getColor(R.color.text_link_color));

            }
        }.start();

    }

    @Override
    public void otpMessageReceived(String message) {
        super.otpMessageReceived(message);
        // otpView is null until findViews has run, so a message that arrives before then is
        // dropped.
        if(otpView != null){
            otpView.setOTP(message);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so it listens for incoming
        // SMS only between start and stop.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(9999);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(getReceiver(),filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(getReceiver());
    }

    @Override
    protected void onDestroy() {
        // The countdown holds this screen's views; it ends with the screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
