/*
 * Bottom-anchored dialog that collects a one-time code before a trip starts and hands it to a
 * listener. Submit reads the code from the OtpView, runs it through the Validate helper and, only
 * if that passes, passes the code to OnVerifyOtpConfirmListener. Submitting does not dismiss the
 * dialog here; the close icon does.
 */
package com.driver.ui.main.dialog.starttrip_otpdialog;

import android.app.Dialog;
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
import com.driver.ui.utilities.Validate;

public class StartTripOtpDialog extends AppBaseDialogFragment{
	private static final String TAG = "StartTripOtpDialog";

	private ImageView iv_close;
	private TextView tv_submit;
	private OtpView otpView;
	private OnVerifyOtpConfirmListener listener;

	public void setListener(OnVerifyOtpConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public int getFragmentContainerResourceId() {
		return -1;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.dialog_start_trip_otp;
	}

	@Override
	public void initializeComponent() {
		iv_close = (ImageView) getView().findViewById(R.id.iv_close);
		tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
		otpView = (OtpView) getView().findViewById(R.id.otpView);

		// Both clicks go to onClick, which tells them apart by view id.
		tv_submit.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				closeDialog();
				break;
			case R.id.tv_submit:
				onSubmit();
				break;
		}
	}

	private void closeDialog() {
		dismiss();
	}

	private void onSubmit() {
		String otp = otpView.getOTP();
		// If no Validate helper passes isValidObject, submit does nothing.
		Validate validate = getValidate();
		if (!isValidObject(validate)) {
			return;
		}

		// validOtp receives the code and 4; if the check fails, the method returns without calling
		// the listener.
		if (!validate.validOtp(otp, 4)) {
			return;
		}

		// With no listener set, a valid code is read and then dropped.
		if (listener != null) {
			listener.onVerifyOtpConfirmListener(otp);
		}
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
		params.gravity = Gravity.BOTTOM;
		dialog.setTitle(null);
		this.setCancelable(false);
		// Neither touching outside nor, through setCancelable(false), the back key cancels this
		// dialog, so the close icon is the only way out shown here.
		dialog.setCanceledOnTouchOutside(false);
	}

	public interface OnVerifyOtpConfirmListener {
		void onVerifyOtpConfirmListener(String otp);
	}
}
