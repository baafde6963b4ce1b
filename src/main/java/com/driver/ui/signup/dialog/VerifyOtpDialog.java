/*
 * Handles the sign-up OTP step. The caller sets the new driver's request model, a type string and
 * the listener, and initializeComponent starts a two-minute countdown that keeps resend disabled.
 * Submit checks a four-digit OTP and sends verify_otp (request 5), whose user is passed to the
 * listener. Resend sends resend_otp (request 17) and restarts the countdown. While started, the
 * dialog registers the SMS receiver set up by its base class, and otpMessageReceived writes an
 * incoming code into the OTP view.
 */
package com.driver.ui.signup.dialog;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.customviews.OtpView;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.UserModel;
import com.driver.model.request_model.ForgotPasswordRequestModel;
import com.driver.model.request_model.NewDriverRequestModel;
import com.driver.model.request_model.VerifyOtpRequestModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.ui.utilities.Validate;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.Utils;

/**
 * Bottom dialog that takes the sign-up OTP, verifies it and hands the new driver to the listener.
 */
public class VerifyOtpDialog extends AppBaseDialogFragment {

    /**
     * Two minutes in milliseconds, shown first as 02:00.
     */
    private final long COUNTDOWN_TIME = 120000;

    private TextView tv_resendOtp, tv_submit, otpTimer;
    private OtpView otpView;
    private ImageView iv_close;

    /**
     * Supplies the mobile code and number for both verify and resend; without it neither request
     * is sent.
     */
    private NewDriverRequestModel requestModel;
    /**
     * Passed unchanged as the type of both requests.
     */
    private String type;
    private OnOtpConfirmListener listener;

    public void setRequestModel(NewDriverRequestModel requestModel) {
        this.requestModel = requestModel;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setListeners(OnOtpConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_verify_otp;
    }

    @Override
    public void initializeComponent() {
        // Builds the SMS receiver that onStart registers.
        super.initializeComponent();
        otpTimer = (TextView) getView().findViewById(R.id.otpTimer);
        iv_close = (ImageView) getView().findViewById(R.id.iv_close);
        tv_resendOtp = (TextView) getView().findViewById(R.id.tv_resendOtp);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        otpView = (OtpView) getView().findViewById(R.id.otpView);
        tv_resendOtp.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        startCounter(COUNTDOWN_TIME);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resendOtp:
                hideKeyboard();
                resendOtp();
                // The countdown restarts even when resendOtp returns early for a missing request
                // model.
                startCounter(COUNTDOWN_TIME);
                break;
            case R.id.iv_close:
                hideKeyboard();
                dismiss();
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
        }
    }

    private void resendOtp() {
        if (requestModel == null) {
            return;
        }
        // The old entry is cleared so it is not submitted against the newly sent code.
        otpView.setOTP("");
        ForgotPasswordRequestModel model = new ForgotPasswordRequestModel();
        model.mobile_code = requestModel.mobile_code;
        model.mobileno = requestModel.mobileno;
        model.type = type;
        displayProgressBar(false);
        getWebRequestHelper().resend_otp(model, this);
    }

    private void onSubmit() {
        String otp = otpView.getOTP();
        Validate validate = getValidate();
        // The OTP must pass validOtp with length 4; a missing validator or request model also
        // stops the submit.
        if (!isValidObject(validate) || !validate.validOtp(otp, 4) || requestModel == null) {
            return;
        }
        VerifyOtpRequestModel model = new VerifyOtpRequestModel();
        model.mobileno = requestModel.mobileno;
        model.mobile_code = requestModel.mobile_code;
        model.otp = otp;
        model.type = type;
        displayProgressBar(false);
        getWebRequestHelper().verify_otp(model, this);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            // Both requests answer to this same listener, so the id decides which handler parses
            // the body.
            switch (webRequest.getWebRequestId()) {
                // verify otp
                case 5:
                    handleVerifyOtpResponse(webRequest);
                    break;
                // resend otp
                case 17:
                    handleResendOtpResponse(webRequest);
                    break;
            }
        } else {
            // Failures of either request are shown through showInvalidResponse.
            String errorMsg = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMsg)) {
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    private void handleResendOtpResponse(WebRequest webRequest) {
        OtpResponseModel responsePojo = webRequest.getResponsePojo(OtpResponseModel.class);
        if (!isValidObject(responsePojo)) {
            return;
        }
        showCustomToast(responsePojo.getMessage());
        Utils.showOtp(getActivity(), responsePojo.getData());
    }

    private void handleVerifyOtpResponse(WebRequest webRequest) {
        UserResponseModel responsePojo = webRequest.getResponsePojo(UserResponseModel.class);
        // Without a listener nothing happens, not even the toast; the dialog does not dismiss
        // itself here.
        if (!isValidObject(responsePojo) || !isValidObject(responsePojo.getData()) || listener == null) {
            return;
        }
        showCustomToast(responsePojo.getMessage());
        listener.onOtpConfirmListener(responsePojo.getData());
    }

    /**
     * Shows the remaining time as mm:ss and keeps resend unclickable until the countdown ends.
     */
    public void startCounter(long millis) {
        // Formats milliseconds as mm:ss: 75000 gives 75000/60000 = 1 and (75000 % 60000)/1000 =
        // 15, so "01:15". It is set before the timer starts so the full time shows at once.
        otpTimer.setText(String.format("%02d:%02d", millis / 60000, (millis % 60000) / 1000));

        // Ticks every 1000 ms until millis have passed.
        new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {
                tv_resendOtp.setClickable(false);
                otpTimer.setText(String.format("%02d:%02d", millisUntilFinished / 60000, (millisUntilFinished % 60000) / 1000));
                // The timer is not tied to the dialog's lifecycle, so a tick can come after the
                // dialog is detached; getContext() is then null and only the colour change is
                // skipped.
                if (getContext() == null) {
                    return;
                }
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.colorGray));
            }

            public void onFinish() {
                otpTimer.setText("00:00");
                // Resend becomes clickable and takes the link colour only when the countdown ends.
                tv_resendOtp.setClickable(true);
                if (getContext() == null) {
                    return;
                }
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.text_link_color));
            }

        }.start();
    }

    @Override
    public void otpMessageReceived(String message) {
        super.otpMessageReceived(message);
        // The null check covers a message that arrives while otpView has not been set.
        if (otpView != null) {
            otpView.setOTP(message);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        // Priority 9999 places this receiver high among the receivers of the ordered SMS_RECEIVED
        // broadcast.
        filter.setPriority(9999);
        filter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // Registered in onStart and removed in onStop, so each started period has one
        // registration; Android throws when unregistering a receiver that isn't registered, so the
        // two calls must stay paired.
        getActivity().registerReceiver(getReceiver(), filter);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(getReceiver());
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.CustomDialogStyle;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Anchored to the bottom at full width, with CustomDialogStyle animations.
        params.gravity = Gravity.BOTTOM;
        dialog.setTitle(null);
        // iv_close is the only way out.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    public interface OnOtpConfirmListener {
        /**
         * Receives the user model from a successful verify response.
         */
        void onOtpConfirmListener(UserModel model);
    }
}
