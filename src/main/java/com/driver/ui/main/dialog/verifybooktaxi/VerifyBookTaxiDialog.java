/*
 * Shows a bottom-anchored dialog that takes a booking OTP, sends it with the booking id for
 * verification, and can ask the server to send a new code to the rider's phone once a two-minute
 * countdown ends. The caller must set bookCabModel first; without it, submit and resend send
 * nothing. Both requests go through the main activity's web helper with this fragment as the
 * callback. onWebRequestResponse hides the progress bar and routes each successful response by
 * request id, and failures show the server's error text. A successful verification passes the
 * booking the server returned to the listener.
 */
package com.driver.ui.main.dialog.verifybooktaxi;

import android.app.Dialog;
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
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.request_model.ResendBookingOtp;
import com.driver.model.request_model.VerifyBookingOtpRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.model.web_response.OtpResponseModel;
import com.driver.ui.utilities.Validate;
import com.medy.retrofitwrapper.WebRequest;

public class VerifyBookTaxiDialog extends AppBaseDialogFragment {

    private static final String TAG = "VerifyBookTaxiDialog";

    public BookCabModel getBookCabModel() {
        return bookCabModel;
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    /**
     * The booking being verified: its id goes into both requests and its rider supplies the phone
     * for a resend; while null, submit and resend are no-ops.
     */
    private BookCabModel bookCabModel;

    public OnVerifyOtpConfirmListener getListener() {
        return listener;
    }

    public void setListener(OnVerifyOtpConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the server's booking after a successful verification; if null, the response is only
     * shown as a toast.
     */
    private OnVerifyOtpConfirmListener listener;

    /**
     * Countdown length in milliseconds (two minutes), used when the dialog opens and again after
     * each resend.
     */
    private final long COUNTDOWN_TIME = 120000;

    private TextView tv_resendOtp, tv_submit;
    private OtpView otpView;
    private TextView otpTimer;
    /**
     * Latest timer started by startCounter, kept so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    private ImageView iv_close;


    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_verify_otp;
    }


    @Override
    public void initializeComponent() {
        // getView() is used, so this must run after the fragment's view exists; starting the
        // counter here keeps resend unclickable until the first countdown finishes.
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
                // The countdown restarts on every resend click, whether or not a request actually
                // went out.
                startCounter(COUNTDOWN_TIME);
                break;
            case R.id.iv_close:
                hideKeyboard();
                closeDialog();
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;
        }
    }

    private void resendOtp() {

        if (bookCabModel == null) {
            return;
        }
        // The entered code is cleared before the rider check, so the field is emptied even when no
        // resend request is sent.
        otpView.setOTP("");
        ResendBookingOtp model = new ResendBookingOtp();
        model.booking_id = bookCabModel.getBooking_id();
        RiderModel riderModel = bookCabModel.getRider();
        // Without a rider there is no phone number to send the code to, so nothing is requested.
        if (!isValidObject(riderModel)) {
            return;
        }
        model.mobile_code = riderModel.getMobile_code();
        model.mobileno = riderModel.getPhone();

        try {
            // The progress bar goes up before the call; if the helper throws, no response will
            // arrive to dismiss it, so the catch hides it.
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().booking_resend_otp(model, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void closeDialog() {
        dismiss();
    }

    private void onSubmit() {
        String otp = otpView.getOTP();
        Validate validate = getValidate();
        if (!isValidObject(validate)) {
            return;
        }
        // Codes that fail getValidate().validOtp with length 4 never reach the server.
        if (!validate.validOtp(otp, 4)) {
            return;
        }
        verifyOtp(otp);
    }

    private void verifyOtp(String otp) {

        if (bookCabModel == null) {
            return;
        }
        VerifyBookingOtpRequestModel requestModel = new VerifyBookingOtpRequestModel();
        requestModel.booking_id = bookCabModel.getBooking_id();
        requestModel.otp = otp;

        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().verify_booking_otp(requestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // Every response, successful or not, dismisses the progress bar raised by verifyOtp or
        // resendOtp.
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            // Only the two request ids sent from this dialog are handled; any other successful
            // response is ignored here.
            switch (webRequest.getWebRequestId()) {
                // verify booking otp
                case 23:
                    handleVerifyBookingOtpResponse(webRequest);
                    break;
                // resend booking otp
                case 24:
                    handleResendOtpResponse(webRequest);
                    break;
            }

        } else {
            // An error is shown only when the response carries a message that isValidString
            // accepts; otherwise the failure is silent.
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
        // A resend only shows the server's message; the countdown was already restarted at click
        // time.
        showCustomToast(responsePojo.getMessage());
    }

    private void handleVerifyBookingOtpResponse(WebRequest webRequest) {
        BookCabResponseModel responsePojo = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (responsePojo == null) {
            return;
        }
        // The message is shown before the error check, so error responses also display the
        // server's text.
        showCustomToast(responsePojo.getMessage());
        if (responsePojo.isError()) {

            return;
        }
        // The listener is called only when the response is not an error, a listener is set and the
        // returned booking passes isValidObject; the dialog is not dismissed here.
        if (listener == null) {
            return;
        }
        BookCabModel data = responsePojo.getData();
        if (!isValidObject(data)) {
            return;
        }
        listener.onVerifyOtpConfirmListener(data);

    }


    /**
     * Shows the start time at once, then updates every second. Example: 120000 ms gives minutes 2
     * and seconds (120000-120000)/1000 = 0, so "02:00"; 95500 ms gives 1 and (95500-60000)/1000 =
     * 35, so "01:35", with partial seconds cut off.
     */
    public void startCounter(long millis) {


        long minutes = millis / (60 * 1000);
        long seconds = (millis - minutes * 60 * 1000) / 1000;

        otpTimer.setText(String.format("%02d:%02d", minutes, seconds));

        countDownTimer = new CountDownTimer(millis, 1000) {

            public void onTick(long millisUntilFinished) {

                // Clickability is set again on every tick, so resend stays disabled for the whole
                // countdown.
                tv_resendOtp.setClickable(false);

                long minutes = millisUntilFinished / (60 * 1000);
                long seconds = (millisUntilFinished - minutes * 60 * 1000) / 1000;
                otpTimer.setText(String.format("%02d:%02d", minutes, seconds));
                // getContext() returns null once the fragment detaches; onDestroy, which comes
                // before, cancels the timer. Only the colour lookup needs the context.
                if (getContext() == null) {
                    return;
                }
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.colorGray));
            }

            public void onFinish() {
                // Written out in full because the last tick can leave a nonzero value such as
                // "00:01" on screen.
                otpTimer.setText("00:00");
                // Resend is re-enabled even when the fragment is detached; only the colour change
                // needs the context.
                tv_resendOtp.setClickable(true);
                if (getContext() == null) {
                    return;
                }
                tv_resendOtp.setTextColor(getContext().getResources().getColor(R.color.text_link_color));
            }

        }.start();
    }

    @Override
    public void onDestroy() {
        // The countdown holds this dialog's views; it ends with the dialog.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Android requires requestFeature before setContentView, so the title bar is removed
        // first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null);
        dialog.setContentView(view);
        // The window fills the width, wraps its content height, sits at the bottom of the screen
        // and uses CustomDialogStyle animations.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        params.windowAnimations = R.style.CustomDialogStyle;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        dialog.setTitle(null);
        // Back presses and outside taps do not dismiss the dialog, so the close icon is the only
        // way to dismiss it in this code.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Implemented by the caller to receive the booking returned after a successful OTP check.
     */
    public interface OnVerifyOtpConfirmListener {
        void onVerifyOtpConfirmListener(BookCabModel bookCabModel);
    }
}
