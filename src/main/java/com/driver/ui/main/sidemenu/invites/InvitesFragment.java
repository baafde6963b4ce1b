/*
 * Fills the referral code from MainActivity's user model when the view is built, and on a tap of
 * the invite view sends a plain-text ACTION_SEND intent through a chooser. The share text reads
 * the code back from tv_referral_code, so when no user was found the message carries whatever text
 * the view had from its layout.
 */
package com.driver.ui.main.sidemenu.invites;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserModel;

/**
 * Shows the driver's referral code and shares it, with the app's store link, through the system
 * share sheet.
 */
public class InvitesFragment extends AppBaseFragment {

    private TextView tv_referral_code, tv_invite;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_invites;
    }

    @Override
    public void initializeComponent() {
        tv_referral_code = (TextView) getView().findViewById(R.id.tv_referral_code);
        tv_invite = (TextView) getView().findViewById(R.id.tv_invite);
        tv_invite.setOnClickListener(this);
        try {
            // getMainActivity can throw IllegalAccessException; then, as with a user that fails
            // isValidObject, the code view keeps its layout text.
            UserModel userModel = getMainActivity().getUserModel();
            if (isValidObject(userModel)) {
                tv_referral_code.setText(userModel.getReferral_code());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_invite) {
            shareReferralCode();
        }
    }

    private void shareReferralCode() {
        String shareTitle = getString(R.string.app_name);
        // The store link ends with the running app's package name, so it follows the package of
        // whatever build is installed.
        String shareBody = "Hey! Download the " + shareTitle + " App and use my referral code "
                + tv_referral_code.getText() + ", https://play.google.com/store/apps/details?id=" + getActivity().getPackageName();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            // createChooser shows the app picker every time, even when the user has set a default
            // app for sharing text.
            startActivity(Intent.createChooser(sharingIntent, "Share"));
        } catch (ActivityNotFoundException ex) {
            // Reached when no installed app accepts a text/plain send, so the tap shows an error
            // instead of crashing.
            showErrorMsg(getString(R.string.no_App_found_please_install_app_from_playstore_msg));
        }
    }
}
