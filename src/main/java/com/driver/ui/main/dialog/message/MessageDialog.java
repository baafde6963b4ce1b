/*
 * Builds a dialog with a title, a message and an OK button. getNewInstance puts both texts into
 * the fragment arguments, and initializeComponent reads them back into the views, falling back to
 * empty text when the arguments or a key are missing. The OK button, the back key and an outside
 * tap all dismiss it.
 */
package com.driver.ui.main.dialog.message;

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

/**
 * Message dialog with a title and one OK button; its texts come from the arguments set by
 * getNewInstance. The one-button twin of ConfirmationDialog.
 */
public class MessageDialog extends BaseDialogFragment {
    private TextView tv_title, tv_message, tv_ok;

    /**
     * Passing the texts through arguments rather than fields keeps them when Android recreates the
     * fragment, since it is rebuilt from its saved Bundle.
     */
    public static MessageDialog getNewInstance(String title, String message) {
        Bundle args = new Bundle();
        // These keys must match the ones read in initializeComponent; a mismatch shows empty text
        // with no error.
        args.putString("title", title);
        args.putString("message", message);
        MessageDialog fragment = new MessageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initializeComponent() {
        String title = "";
        String message = "";
        if (getArguments() != null) {
            // Bundle.getString with a default also returns the default when the key is stored with
            // a null value, so a null title becomes "".
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
        }

        tv_title = (TextView) getView().findViewById(R.id.tv_title);
        tv_message = (TextView) getView().findViewById(R.id.tv_message);
        tv_ok = (TextView) getView().findViewById(R.id.tv_ok);

        tv_title.setText(title == null ? "" : title);
        tv_message.setText(message == null ? "" : message);
        tv_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            dismiss();
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Must run before setContentView, or Android throws when the feature is requested.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // With a null parent the layout root's size attributes are ignored; the window params
        // below decide the size.
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.BadeDialogStyle;
        params.gravity = Gravity.CENTER;
        // Height follows the content, so a long message grows the dialog, while the width spans
        // the screen and the window stays centered.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        dialog.setTitle(null);
        setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_message;
    }
}
