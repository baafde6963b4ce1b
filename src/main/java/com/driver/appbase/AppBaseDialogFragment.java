/*
 * Base for this app's dialog fragments. It keeps its own progress and error dialogs and sends
 * everything else to the host activity. Web-request callbacks, validation, toasts and the request
 * helper come from an AppBaseActivity host. Location, address and distance-matrix calls go through
 * MainActivity's map handler and its Google API client helper. Those accessors throw a checked
 * IllegalAccessException when the fragment is detached. The progress dialog is dismissed in
 * onDestroyView so it does not outlive the fragment's view.
 */
package com.driver.appbase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.addressfetching.AddressResultReceiver;
import com.base.BaseDialogFragment;
import com.driver.R;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.utilities.Validate;
import com.google.android.gms.maps.model.LatLng;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebRequestErrorDialog;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.smsreceiver.SmsReceiver;

/**
 * Assumes the host activity is an AppBaseActivity; the forwarding methods cast to it without
 * checking.
 */
public abstract class AppBaseDialogFragment extends BaseDialogFragment implements WebServiceResponseListener, WebRequestConstants, SmsReceiver.SmsListener {

    private WebRequestErrorDialog errorMessageDialog;
    private Dialog alertDialogProgressBar;
    private SmsReceiver receiver;

    @Override
    public void initializeComponent() {
        // Only the SMS receiver is created here; validation comes from the host activity.
        receiver = new SmsReceiver(this);
    }

    public void displayProgressBar(boolean cancelabel) {
        displayProgressBar(cancelabel, "");
    }

    public void displayProgressBar(boolean cancelabel, String msg) {
        // The old dialog is dismissed before the detached check, so a detached call still clears
        // nothing new and shows nothing.
        dismissProgressBar();
        if (getActivity() == null) {
            return;
        }

        alertDialogProgressBar = new Dialog(getActivity(), R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(cancelabel);
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);
        TextView tv_msgs_loader_msg = alertDialogProgressBar.findViewById(R.id.tv_loader_msg);

        // A null or blank message hides the label; any other text is shown under the spinner.
        if (msg == null || msg.trim().isEmpty()) {
            tv_msgs_loader_msg.setVisibility(View.GONE);
        } else {
            tv_msgs_loader_msg.setText(msg);
        }
        alertDialogProgressBar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogProgressBar.show();
    }

    public void dismissProgressBar() {

        if (getActivity() == null) {
            return;
        }


        // The isShowing check avoids dismissing a dialog that has already been closed.
        if (alertDialogProgressBar != null && alertDialogProgressBar.isShowing()) {
            alertDialogProgressBar.dismiss();
        }
    }

    public void displayErrorDialog(String msg) {
        // When the host is invalid or the fragment is not visible, the message is dropped rather
        // than queued.
        if (!isValidActivity() || !isVisible()) {
            return;
        }
        // Created once and reused; a dialog that is already showing is closed and reopened with
        // the new message.
        if (errorMessageDialog == null) {
            errorMessageDialog = new WebRequestErrorDialog(getActivity(), msg) {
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
        // Forwards to the host's hook, where AppBaseActivity itself does nothing unless a subclass
        // overrides it.
        if (getActivity() != null) {
            ((AppBaseActivity) getActivity()).onWebRequestCall(webservice);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webservice) {
        if (getActivity() != null) {
            ((AppBaseActivity) getActivity()).onWebRequestResponse(webservice);
        }
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Throws a checked exception instead of returning null, so every caller must handle detachment
     * explicitly.
     */
    public MainActivity getMainActivity() throws IllegalAccessException {
        if (getActivity() == null)
            throw new IllegalAccessException("Activity is not found");

        // The cast fails if the host is not a MainActivity.
        return (MainActivity) getActivity();
    }

    public MyApplication getMyApplication() throws IllegalAccessException {
        if (getActivity() == null)
            throw new IllegalAccessException("Activity is not found");

        return (MyApplication) getActivity().getApplication();
    }

    /**
     * This and the three location helpers below need a MainActivity host whose map handler and API
     * client helper already exist.
     */
    public void getCurrentAddress(AddressResultReceiver resultReceiver) throws IllegalAccessException {
        getMainActivity().getMapHandler().getGoogleApiClientHelper().fetchCurrentAddress(resultReceiver);
    }

    public void getDistanceMatrix(Location origin, Location destination, AddressResultReceiver resultReceiver) throws IllegalAccessException {
        getMainActivity().getMapHandler().getGoogleApiClientHelper().callDistanceMatrix(origin, destination, resultReceiver);
    }

    public Location getCurrentLocation() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLocation();
    }

    public LatLng getCurrentLatLng() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLatLng();
    }


    @Override
    public void otpMessageReceived(String message) {

    }

    public SmsReceiver getReceiver() {
        return receiver;
    }

    public synchronized void hideKeyboard(View view) {
        // A null view or a detached fragment is ignored.
        if (view == null || getActivity() == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public synchronized void hideKeyboard() {
        // Expects an attached host. When nothing has focus, a throwaway View is made so the View
        // overload still receives a non-null argument.
        View v = getActivity().getCurrentFocus();
        if (v == null) {
            v = new View(getActivity());
        }
        hideKeyboard(v);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissed after the base teardown so the dialog does not outlive the fragment's view.
        dismissProgressBar();
    }

    public Validate getValidate() {
        // Returns null when detached, so callers must null-check the result.
        if (getActivity() == null)
            return null;

        return ((AppBaseActivity) getActivity()).getValidate();

    }

    public void showCustomToast(String msg) {
        if (getActivity() == null)
            return;
        ((AppBaseActivity) getActivity()).showCustomToast(msg);
    }

    public WebRequestHelper getWebRequestHelper() {
        if (getActivity() == null) {
            return null;
        }
        return ((AppBaseActivity) getActivity()).getWebRequestHelper();

    }

    public void updateViewVisibitity(View view, int visible) {
        // Null views are ignored. Otherwise visibility is only changed when it differs.
        if (view == null)
            return;

        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
    }
}
