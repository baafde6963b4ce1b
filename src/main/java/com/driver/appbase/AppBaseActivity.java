/*
 * Shared base for this app's activities: screen transitions with slide animations, one reusable
 * progress dialog and one reusable error dialog, phone and email checks, and a Google Maps
 * driving-navigation launcher. Navigation works with the RunningBookingHead service. Launching
 * Maps starts the service, and every onResume stops it again, so it only runs while another app is
 * in front. Overlay permission is checked before Maps is launched, and its settings-screen result
 * is handled in onActivityResult. The web-request and SMS callbacks are empty hooks for
 * subclasses; fragments forward their web-request callbacks here.
 */
package com.driver.appbase;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseFragment;
import com.driver.R;
import com.driver.database.DaoManager;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.RunningBookingHead;
import com.driver.ui.utilities.Validate;
import com.google.android.gms.maps.model.LatLng;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebRequestErrorDialog;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.permissions.PermissionHelperNew;
import com.smsreceiver.SmsReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AppBaseActivity extends BaseActivity implements WebServiceResponseListener, WebRequestConstants, SmsReceiver.SmsListener {

    /**
     * Built on the first showErrorMsg call and reused afterwards, so this activity shows at most
     * one error dialog.
     */
    private WebRequestErrorDialog errorMessageDialog;
    /**
     * Holds the latest progress dialog; each displayProgressBar call replaces it with a new
     * Dialog.
     */
    private Dialog alertDialogProgressBar;
    private SmsReceiver receiver;
    private Validate validate;
    /**
     * Not assigned in this class; getWebRequestHelper returns null until a subclass sets it.
     */
    protected WebRequestHelper webRequestHelper;


    /**
     * getReceiver and getValidate return null until this has run.
     */
    @Override
    public void initializeComponent() {
        receiver = new SmsReceiver(this);
        validate = new Validate(this);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when packageContect is not an Activity. The transition
     * override always applies to this activity, whichever context starts the intent.
     */
    public void sendActivity(Context packageContect, Class<?> cls) {
        Intent i = new Intent(packageContect, cls);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        packageContect.startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);

    }

    public void sendActivity(Context packageContect, Class<?> cls, Bundle bundle) {
        Intent i = new Intent(packageContect, cls);
        i.putExtras(bundle);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        packageContect.startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    /**
     * Passes a null bundle; the three-argument overload skips putExtras in that case.
     */
    public void sendActivityFinish(Context packageContect, Class<?> cls) {
        sendActivityFinish(packageContect, cls, null);
    }

    public void sendActivityFinish(Context packageContect, Class<?> cls, Bundle bundle) {
        Intent i = new Intent(packageContect, cls);
        if (bundle != null)
            i.putExtras(bundle);
        // CLEAR_TASK together with NEW_TASK empties the existing task, so the started activity
        // becomes its root and Back cannot return to earlier screens.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        packageContect.startActivity(i);
        overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        finish();
    }

    /**
     * Plays the reverse slide (left_in/right_out) of the pull_in_right/push_out_left used when
     * screens are opened.
     */
    public void finishActivity() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public BaseFragment getLatestFragment() {
        // Returns null when no fragment is on the stack instead of asking the base class.
        if (getFragmentCount() > 0)
            return super.getLatestFragment();
        return null;
    }

    public void displayProgressBar(boolean cancelabel) {
        displayProgressBar(cancelabel, "");
    }

    public void displayProgressBar(boolean cancelabel, String msg) {
        // Dismisses any earlier dialog first, so repeated calls do not leave an orphaned spinner
        // on screen.
        dismissProgressBar();
        // Stops a new dialog from being attached to an activity that is closing.
        if (isFinishing()) {
            return;
        }

        alertDialogProgressBar = new Dialog(this, R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(cancelabel);
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);

        TextView tv_msgs_loader_msg =  alertDialogProgressBar.findViewById(R.id.tv_loader_msg);
        // A null, empty or whitespace-only message (e.g. "  ") hides the text view, leaving only
        // the spinner.
        if (msg == null || msg.trim().isEmpty()) {
            tv_msgs_loader_msg.setVisibility(View.GONE);
        } else {
            tv_msgs_loader_msg.setText(msg);
        }

        // A transparent window background means only the layout's own content is drawn.
        alertDialogProgressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        alertDialogProgressBar.show();
    }

    public void dismissProgressBar() {
        if (isFinishing())
            return;

        // The dismissed dialog stays in the field; the next displayProgressBar replaces it.
        if (alertDialogProgressBar != null) {
            alertDialogProgressBar.dismiss();
        }
    }

    public void showErrorMsg(String msg) {
        if (isFinishing())
            return;

        if (errorMessageDialog == null) {
            errorMessageDialog = new WebRequestErrorDialog(this, msg) {
                @Override
                public int getMessageTextViewId() {
                    return R.id.tv_message;
                }

                @Override
                public int getDismissBtnTextViewId() {
                    return R.id.tv_ok;
                }

                @Override
                public int getLayoutResourceId() {
                    return R.layout.errordialog;
                }
            };

        } else if (errorMessageDialog.isShowing()) {
            errorMessageDialog.dismiss();
        }

        errorMessageDialog.setMsg(msg);
        errorMessageDialog.show();
    }

    @Override
    public void onWebRequestCall(WebRequest webservice) {

    }

    @Override
    public void onWebRequestResponse(WebRequest webservice) {

    }

    public void printLog(String TAG, String response) {

    }

    /*
     *
     * Check String is number
     * */
    public boolean isPhoneNumber(String phone) {
        // Accepts one optional leading '+' followed only by digits, with no length limit. For
        // example "+919876" matches, but "98-76" and "+" do not.
        if (isValidString(phone)) {
            Pattern pattern = Pattern.compile("(\\+)?(\\d+)");
            Matcher matcher = pattern.matcher(phone);
            return matcher.matches();
        } else {
            return false;
        }
    }

    public boolean checkValidPhoneNumber(String phone) {
        if (isValidString(phone)) {
            // The length is checked before the regex: 7 to 15 characters inclusive, so "123456" (6
            // characters) fails without matching. The full string must then match Patterns.PHONE.
            if (phone.length() < 7 || phone.length() > 15) {
                return false;
            }
            Pattern pattern = Patterns.PHONE;
            Matcher mat = pattern.matcher(phone);
            return mat.matches();

        } else {
            return false;
        }
    }

    public void clearDatabase() {
        DaoManager.getInstance().clearDao();
    }

    /**
     * Validate that the email address is well formed
     *
     * @return {@code true} if the email address is valid, {@code false} otherwise.
     */
    public boolean isValidEmail(String email) {
        // A null or empty string returns false before the matcher runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public WebRequestHelper getWebRequestHelper() {
        return webRequestHelper;
    }

    public SmsReceiver getReceiver() {
        return receiver;
    }

    public MyApplication getMyApplication() {
        // Throws ClassCastException if the application object is not a MyApplication.
        return ((MyApplication) getApplication());
    }

    @Override
    public void otpMessageReceived(String message) {

    }


    public void updateViewVisibitity(View view, int visible) {
        // view must be non-null. setVisibility is only called when the state actually changes.
        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }


    public void setEditTextMaxLength(EditText editText, int length) {
        // Replaces every existing input filter on the field with this single length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public Validate getValidate() {
        return validate;
    }


    public void openGoogleMapNavigation(LatLng latLng, String address) {
        // A null position ends the call silently: no toast and no error.
        if (latLng == null)
            return;

        if (address != null) {
            address = Uri.encode(address);
        } else {
            address = "";
        }
        // For example 12.9, 77.6 gives "google.navigation:q=12.9,77.6", and the line after adds
        // "&mode=d".
        String uriString = "google.navigation:q=" + latLng.latitude + "," + latLng.longitude;
        isValidString(address);
        uriString += "&mode=d";
        Uri gmmIntentUri = Uri.parse(uriString);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Restricts the intent to the Google Maps app package, so resolveActivity is null when
        // that app is absent.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            // When overlay permission is missing, the settings screen opens and navigation is not
            // started; the caller must invoke this again after permission is granted.
            if (checkOverlayOn()) {
                startActivity(mapIntent);
                // Starts the head service only after Maps has been launched; the next onResume
                // stops it.
                updateHeadService(false);
            }
        } else {
            showCustomToast("Please install a maps application");
        }
    }


    /**
     * Ties the overlay-settings launch in checkOverlayOn to its result in onActivityResult.
     */
    private static final int OVERLAY_PERMISSION_REQ_CODE = 1234;

    public boolean checkOverlayOn() {
        // Returns true straight away when explicit permissions are not required or overlay drawing
        // is already allowed.
        if (PermissionHelperNew.areExplicitPermissionsRequired()) {
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only re-checks the permission and reports a refusal; it does not retry the navigation.
        if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if (!Settings.canDrawOverlays(this)) {
                showErrorMsg("Please allow required permission for navigation.");
            }
        }
    }

    public void updateHeadService(boolean stop) {
        if (stop) {
            stopService(new Intent(this, RunningBookingHead.class));
        } else {
            startService(new Intent(this, RunningBookingHead.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stops the head service whenever this activity returns to the foreground.
        updateHeadService(true);
    }


    public void cancelNotification(int id) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with this id; the no-argument overload cancels all of this
        // app's notifications.
        notificationManager.cancel(id);
    }

    public void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }
}
