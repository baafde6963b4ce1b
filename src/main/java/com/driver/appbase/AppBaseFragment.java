/*
 * Base for this app's full-screen fragments. It keeps its own progress and error dialogs, formats
 * dates and timestamps, and builds upload image names from the logged-in driver. Web-request
 * callbacks, validation, toasts, the request helper and map navigation are sent to the
 * AppBaseActivity host. Location, address and distance helpers go through MainActivity's map
 * handler and throw a checked IllegalAccessException when the fragment is detached. The UserPrefs
 * listener callbacks and reInitializeComponent are empty hooks, and the progress dialog is
 * dismissed in onDestroyView.
 */
package com.driver.appbase;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.addressfetching.AddressResultReceiver;
import com.base.BaseFragment;
import com.driver.R;
import com.driver.model.UserModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.utilities.Validate;
import com.google.android.gms.maps.model.LatLng;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebRequestErrorDialog;
import com.medy.retrofitwrapper.WebServiceResponseListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class AppBaseFragment extends BaseFragment implements WebServiceResponseListener, WebRequestConstants, UserPrefs.UserPrefsListener {

    private WebRequestErrorDialog errorMessageDialog;
    private Dialog alertDialogProgressBar;
    /**
     * Empty until initializeComponent runs. After that it holds the currency_symbol string
     * resource plus a trailing space, e.g. "S " for a resource S, so a number can be appended
     * directly.
     */
    public String currency_symbol = "";

    @Override
    public void initializeComponent() {
        currency_symbol = getResources().getString(R.string.currency_symbol) + " ";
    }

    /**
     * Empty login-state hooks from UserPrefsListener for subclasses to override.
     */
    @Override
    public void userLoggedIn(final UserModel userModel) {

    }

    @Override
    public void loggedInUserClear() {

    }

    @Override
    public void loggedInUserUpdate(final UserModel userModel) {

    }

    @Override
    public void onWebRequestCall(WebRequest webservice) {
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
    public void reInitializeComponent() {

    }


    public void displayProgressBar(boolean cancelabel) {
        displayProgressBar(cancelabel, "");
    }

    public void displayProgressBar(boolean cancelabel, String msg) {
        // Any current spinner is closed first, so at most one progress dialog from this fragment
        // is on screen.
        dismissProgressBar();
        if (getActivity() == null) {
            return;
        }
        alertDialogProgressBar = new Dialog(getActivity(), R.style.CustomAlertDialogStyle);
        alertDialogProgressBar.setCancelable(cancelabel);
        alertDialogProgressBar.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialogProgressBar.setContentView(R.layout.progress_dialog);
        TextView tv_msgs_loader_msg = alertDialogProgressBar.findViewById(R.id.tv_loader_msg);

        // A null or blank message hides the label and leaves only the spinner visible.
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

        if (alertDialogProgressBar != null && alertDialogProgressBar.isShowing()) {
            alertDialogProgressBar.dismiss();
        }
    }

    public void showErrorMsg(String msg) {
        // The message is dropped when the host is invalid or this fragment is hidden.
        if (!isValidActivity() || !isVisible()) {
            return;
        }
        // The first call builds the dialog and later calls reuse it; a dialog already showing is
        // closed and reopened with the new text.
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

    public void displayLog(String tag, String log) {

    }

    public long getTimeStampInSecond(long timeStamp) {
        // Integer division truncates milliseconds to whole seconds: 1700999 gives 1700.
        return timeStamp / 1000;
    }

    public String getDateFromCalendar(Calendar calendar, String format) {
        // A new SimpleDateFormat is built on each call using the default locale and time zone, not
        // the calendar's own zone.
        DateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(calendar.getTime());
    }

    public String getImageNameAccortingToType(String folder_name) throws IllegalAccessException {

        // Throws when detached. With no user the name is "IMG_" plus the current milliseconds;
        // folder_name must be non-null once a user exists.
        UserModel userModel = getMainActivity().getUserModel();
        if (userModel == null) {
            return "IMG_" + System.currentTimeMillis();
        } else {
            if (folder_name.equals("brtaxinew/drivers")) {
                return userModel.getDriver_id() + "_PROFILE_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/taxi_image")) {
                return userModel.getDriver_id() + "_TAXI_IMAGE_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/vehicle_registration")) {
                return userModel.getDriver_id() + "_TAXI_REGISTERATION_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/vehicle_insurance")) {
                return userModel.getDriver_id() + "_TAXI_INSURANCE_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/vehicle_permit")) {
                return userModel.getDriver_id() + "_TAXI_PERMIT_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/pollution")) {
                return userModel.getDriver_id() + "_TAXI_POLLUTION_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/license")) {
                // For example, folder "brtaxinew/license" with driver id 42 gives
                // "42_DRIVER_LICENSE_" followed by the current milliseconds. An unlisted folder
                // falls back to the "IMG_" form.
                return userModel.getDriver_id() + "_DRIVER_LICENSE_" + System.currentTimeMillis();
            } else if (folder_name.equals("brtaxinew/drivers_aadhaar")) {
                return userModel.getDriver_id() + "_AADHAAR_CARD_" + System.currentTimeMillis();

            } else if (folder_name.equals("brtaxinew/drivers_pancard")) {
                return userModel.getDriver_id() + "_PAN_CARD_" + System.currentTimeMillis();

            } else {
                return "IMG_" + System.currentTimeMillis();
            }

        }
    }

    public MainActivity getMainActivity() throws IllegalAccessException {
        if (getActivity() == null)
            throw new IllegalAccessException("Activity is not found");

        // The unchecked cast throws ClassCastException when the host is some other activity.
        return (MainActivity) getActivity();
    }

    public MyApplication getMyApplication() throws IllegalAccessException {
        // Goes through getMainActivity, so it also throws when the fragment is detached.
        return (MyApplication) getMainActivity().getApplication();
    }

    public double getDistanceFromMyLocation(LatLng latLng) throws IllegalAccessException {
        // A Location with an empty provider string serves only as a distanceTo target. The result
        // is the float distance in metres, widened to double.
        Location endPoint = new Location("");
        endPoint.setLatitude(latLng.latitude);
        endPoint.setLongitude(latLng.longitude);
        return getMainActivity().getMapHandler().getRealCurrentLocation().distanceTo(endPoint);
    }

    public void getCurrentAddress(AddressResultReceiver resultReceiver) throws IllegalAccessException {
        // Every link in the chain is checked first; if any is missing, no address is requested and
        // the receiver is never called.
        if (isValidActivity() && getMainActivity() != null && getMainActivity().getMapHandler() != null && getMainActivity().getMapHandler().getGoogleApiClientHelper() != null) {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().fetchCurrentAddress(resultReceiver);
        }
    }

    public void getDistanceMatrix(Location origin, Location destination, AddressResultReceiver resultReceiver) throws IllegalAccessException {
        // Unlike getCurrentAddress, this does not check for a missing map handler or helper.
        getMainActivity().getMapHandler().getGoogleApiClientHelper().callDistanceMatrix(origin, destination, resultReceiver);
    }

    public Location getCurrentLocation() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLocation();
    }

    public LatLng getCurrentLatLng() throws IllegalAccessException {
        return getMainActivity().getMapHandler().getRealCurrentLatLng();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the spinner so it does not outlive the fragment's view.
        dismissProgressBar();
    }

    public Validate getValidate() throws IllegalAccessException {
        // Returns null when detached, although the signature declares the checked exception.
        return getActivity() != null ? ((AppBaseActivity) getActivity()).getValidate() : null;
    }

    public void updateViewVisibitity(View view, int visible) {
        if (view == null)
            return;

        if (view.getVisibility() != visible) {
            view.setVisibility(visible);
        }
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

    public void openGoogleMapNavigation(LatLng latLng, String address) {
        // Returns without action when the host is not valid; otherwise the host checks overlay
        // permission and starts the head service.
        if (isValidActivity() == false)
            return;

        ((AppBaseActivity) getActivity()).openGoogleMapNavigation(latLng, address);
    }
}
