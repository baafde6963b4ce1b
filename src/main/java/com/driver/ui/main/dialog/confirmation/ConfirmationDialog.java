/*
 * Shows a message with a confirm button on the right and a dismiss button on the left, with all
 * three texts passed through the fragment arguments. The factory methods fill the bundle,
 * initializeComponent reads it into fields and labels, and onClick handles the two buttons. Only
 * the right button reports back, calling the listener with true. If the left label equals the Exit
 * string resource, the left button also finishes the host activity.
 */
package com.driver.ui.main.dialog.confirmation;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.base.BaseDialogFragment;
import com.driver.R;

public class ConfirmationDialog extends BaseDialogFragment {
    private TextView tv_mobile, tv_cancel, tv_call_now;

    public void setConfirmationDialogListener(ConfirmationDialogListener confirmationDialogListener) {
        this.confirmationDialogListener = confirmationDialogListener;
    }

    /**
     * Optional. When it is null, the right button only dismisses the dialog.
     */
    ConfirmationDialogListener confirmationDialogListener;

    public interface ConfirmationDialogListener {
        void onClickConfirm(boolean isConfirm);
    }

    String message;
    String rightAction;
    String leftAction;

    /**
     * No left label is stored here, so initializeComponent falls back to "Cancel".
     */
    public static ConfirmationDialog getNewInstance(String strMessage, String strBtnRightAction) {
        Bundle args = new Bundle();
        args.putString("message", strMessage);
        args.putString("rightAction", strBtnRightAction);
        ConfirmationDialog fragment = new ConfirmationDialog();
        fragment.setArguments(args);
        return fragment;
    }


    public static ConfirmationDialog getNewInstance(String strMessage, String strBtnLeftAction, String strBtnRightAction) {
        Bundle args = new Bundle();
        args.putString("message", strMessage);
        args.putString("rightAction", strBtnRightAction);
        args.putString("leftAction", strBtnLeftAction);
        ConfirmationDialog fragment = new ConfirmationDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initializeComponent() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            // getString with a default returns that default when the key is absent or mapped to
            // null, so after this block none of the three fields is null. The null checks below
            // matter only when no arguments were set at all.
            message = args.getString("message", "");
            rightAction = args.getString("rightAction", "");
            leftAction = args.getString("leftAction", "Cancel");
        }

        tv_mobile = (TextView) getView().findViewById(R.id.tv_mobile);
        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);
        tv_call_now = (TextView) getView().findViewById(R.id.tv_call_now);

        tv_mobile.setText(message == null ? "" : message);
        tv_call_now.setText(rightAction == null ? "" : rightAction);
        tv_cancel.setText(leftAction == null ? "" : leftAction);

        tv_cancel.setOnClickListener(this);
        tv_call_now.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_call_now:
                // The listener is only ever called with true. The left button, back press and
                // outside touch all close the dialog without calling it.
                if (confirmationDialogListener != null)
                    confirmationDialogListener.onClickConfirm(true);

                dismiss();
                break;
            case R.id.tv_cancel:
                // Compares the left label with the localized Exit text. For example, a dialog
                // built with that text as its left action also closes the host activity.
                if (tv_cancel.getText().toString().trim().equalsIgnoreCase(getString(R.string.Exit))) {
                    getActivity().finish();
                }
                dismiss();

                break;
            default:
                break;
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // The no-title feature must be requested before setContentView below, because the window
        // does not accept feature requests after content is added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.setTitle(null);
        // Unlike the cancel-booking dialog, this one can be closed by back press or an outside
        // touch.
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_call;
    }
}
