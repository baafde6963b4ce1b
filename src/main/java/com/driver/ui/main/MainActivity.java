/*
 * Runs the driver's main screen: a map layer managed by MapHandler, with fragments stacked over
 * it, a toolbar and a side menu. Start-up first requires a logged-in user, then builds the helpers
 * once location permission is held. Whenever the user model is updated, the first missing item
 * among licence, Aadhaar card, PAN card, profile photo and vehicle opens as a screen of its own.
 * The shared UserModel from MyApplication is changed here and pushed back through
 * updateDriverProfile. Server replies reach onWebRequestResponse and push messages reach
 * onPushNotificationReceived, and each is routed by request id or message type to a handler that
 * updates that model or shows a dialog.
 */
package com.driver.ui.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;

import com.appupdater.AppUpdateChecker;
import com.appupdater.AppUpdatemodal;
import com.appupdater.DialogAppUpdater;
import com.base.BaseFragment;
import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.AppBaseResponseModel;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.fcm.AppNotificationModel;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.BookCabModel;
import com.driver.model.CityModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.model.request_model.OnlineOfflineRequestModel;
import com.driver.model.request_model.UpdateNotificationTokenRequestModel;
import com.driver.model.web_response.TaxiResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.preferences.UserPrefs;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.dialog.confirmation.ConfirmationDialog;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.main.dialog.pickup_request.PickupRequestDialog;
import com.driver.ui.main.dialog.verifiedtaxi.VerifiedTaxiDialog;
import com.driver.ui.main.helpers.SideMenuHelper;
import com.driver.ui.main.helpers.ToolBarHelper;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.driver.ui.utilities.MapHandler;
import com.fcm.NotificationModal;
import com.fcm.NotificationPrefs;
import com.fcm.NotificationService;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.imagePicker.ProfilePicDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceBaseResponseModel;
import com.permissions.PermissionHelperNew;
import com.utilities.DeviceUtils;
import com.utilities.Utils;

import java.util.Collection;
import java.util.List;

/**
 * Acts as listener for user-preference changes, push messages, specific permission results and
 * view clicks, so the same instance must be registered with and removed from each source.
 */
public class MainActivity extends AppBaseActivity implements View.OnClickListener,UserPrefs.UserPrefsListener,PushNotificationHelper.PushNotificationHelperListener,PermissionHelperNew.OnSpecificPermissionGranted {

    private static final String TAG = "MainActivity";
    /**
     * Created in setUpActivity before the location-permission check, so it exists even when the
     * map and menu helpers do not; every server call in this class goes through it with this
     * activity as callback.
     */
    public WebRequestHelper webRequestHelper;
    /**
     * Created only by setUpActivity after location permission is granted; stays null until then,
     * and several methods check it for null to detect a screen not yet set up.
     */
    private MapHandler mapHandler;
    private ToolBarHelper toolBarHelper;
    private SideMenuHelper sideMenuHelper;
    private PushNotificationHelper pushNotificationHelper;
    /**
     * The window's root content view; locationPermissionListener posts the delayed setUpActivity
     * call on it.
     */
    private FrameLayout android_content;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_main;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return R.id.main_container;
    }

    public UserModel getUserModel() {
        return ((MyApplication)getApplication()).getUserModel();
    }

    @Override
    public WebRequestHelper getWebRequestHelper() {
        return webRequestHelper;
    }

    public SideMenuHelper getSideMenuHelper() {
        return sideMenuHelper;
    }

    public ToolBarHelper getToolBarHelper() {
        return toolBarHelper;
    }

    public MapHandler getMapHandler() {
        return mapHandler;
    }

    /**
     * Order matters: the base setup runs first, the back-stack listener is attached, the city list
     * is requested, and the screen is built only if a logged-in user exists; otherwise
     * initializeUserModel has already sent the user to login.
     */
    @Override
    public void initializeComponent() {
        super.initializeComponent();
        getFm().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Removing the pending message before queueing a new one means several back-stack
                // changes within 100 ms produce a single refresh in backStackHandler instead of
                // one per change.
                backStackHandler.removeMessages(1);
                backStackHandler.sendEmptyMessageDelayed(1,100);
            }
        });
        android_content = findViewById(android.R.id.content);
        ((MyApplication)getApplication()).getCityHelper().getCitiesFromServer();
        boolean isValid = initializeUserModel();
        if( isValid ){
            setUpActivity();
        }
    }

    /**
     * Handles only the first stored booking request per call, and deletes it from the table before
     * dispatching it, so the same request is not shown again if this is called a second time.
     */
    public void getNotificationData(){
        List<AppNotificationModel> list = BookingRequestTable.getInstance().getBooingRequests();
        if( list != null && list.size() > 0 ){
            AppNotificationModel model = list.get(0);
            if( isValidObject(model) ){
                BookingRequestTable.getInstance().deleteBookingRequest(model.getBookingId());
                onPushNotificationReceived(model);
            }
        }
    }

    /**
     * Asks the update checker for a newer published version; the callback shows the update dialog
     * only while the activity is not finishing, since showing a dialog on a finishing activity can
     * fail.
     */
    private void checkForAppUpdate() {
        AppUpdateChecker appUpdateChecker = new AppUpdateChecker(this, new AppUpdateChecker.onAppUpdateAvaliable() {
            @Override
            public void appUpdateAvaliable(AppUpdatemodal updatemodal) {
                printLog(updatemodal.toString());
                if (!isFinishing()) {
                    String msg = String.format(getString(R.string.text_app_update), updatemodal.getFormatedVersionName());
                    DialogAppUpdater dialog = new DialogAppUpdater(MainActivity.this, msg);
                    dialog.show();
                }
            }
        });
        appUpdateChecker.checkForUpdate("http://updates.example/taxiii/apis/driver/v1/get_playstore_app_version/%s");
    }

    /**
     * Can run twice: once from initializeComponent and again from locationPermissionListener after
     * permission is granted. Each run replaces webRequestHelper and, if permission is held, builds
     * a fresh side menu, toolbar and map handler.
     */
    private void setUpActivity() {
        webRequestHelper = new WebRequestHelper(this);
        pushNotificationHelper = ((MyApplication)getApplication()).getPushNotificationHelper();
        // Without location permission the activity stays bare; onResume asks for the permission
        // and a grant calls this method again.
        if (!PermissionHelperNew.hasLocationPermission(this)) {
            return;
        }
        sideMenuHelper = new SideMenuHelper(this);
        toolBarHelper = new ToolBarHelper(this);
        mapHandler = new MapHandler(this, "");
        checkForAppUpdate();
    }

    /**
     * Returns false and leaves for the login screen when no user is stored; otherwise subscribes
     * to user-preference changes, which reach loggedInUserUpdate until onDestroy removes the
     * listener.
     */
    public boolean initializeUserModel() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel == null ) {
            goToLoginActivity();
            return false;
        }
        ((MyApplication)getApplication()).getUserPrefs().addListener(this);
        return true;
    }

    private void goToLoginActivity() {
        sendActivityFinish(this, LoginActivity.class);
    }

    /**
     * Walks the requirements in a fixed order and opens the screen for the first one that fails,
     * returning true only when it opened or found such a screen. For example, with a valid licence
     * but no valid Aadhaar image it opens AadharCardFragment and stops, so the PAN, profile and
     * vehicle checks wait for the next call. Returns false without checking anything while any
     * running booking exists, or when no user is stored.
     */
    public boolean checkAllRequiredDocuments() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {

            Collection<BookCabModel> bookingList = getMyApplication().getRunningBookings();
            if( bookingList != null && bookingList.size() > 0 ){
                return false;
            }

            if( !checkDrivingLicense() ) {
                addDrivingLicense();
                return true;
            }
            if( !checkAadhaarCard() ) {
                addAadhaarCard();
                return true;
            }
            if( !checkPanCard() ) {
                addPanCard();
                return true;
            }
            if( !checkDriverProfile() ) {
                addEditProfileFragment();
                return true;
            }
            if( !checkDriverVehicleDetails() ) {
                addVehicleDetailFragment();
                return true;
            }
        }
        return false;
    }

    /**
     * Same five checks in the same order, but opens no screen and ignores running bookings:
     * returns true as soon as any one fails, and false when all pass or no user is stored.
     */
    public boolean validAllRequiredDocuments() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            if( !checkDrivingLicense() ) {
                return true;
            }
            if( !checkAadhaarCard() ) {
                return true;
            }
            if( !checkPanCard() ) {
                return true;
            }
            if( !checkDriverProfile() ) {
                return true;
            }
            if( !checkDriverVehicleDetails() ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when there is no user or no licence document; otherwise the document's own
     * isValidDocument decides. The Aadhaar, PAN and profile-photo checks below follow the same
     * pattern.
     */
    public boolean checkDrivingLicense() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            UserDocumentModel drivingLicense = userModel.getDriving_license();
            if( drivingLicense == null ) {
                return false;
            }
            return drivingLicense.isValidDocument();
        }
        return false;
    }

    public boolean checkAadhaarCard() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            UserDocumentModel aadhaarImage = userModel.getDriver_aadhar_image();
            if( aadhaarImage == null ) {
                return false;
            }
            return aadhaarImage.isValidDocument();
        }
        return false;
    }

    public boolean checkPanCard() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            UserDocumentModel pancardImage = userModel.getDriver_pancard_image();
            if( pancardImage == null ) {
                return false;
            }
            return pancardImage.isValidDocument();
        }
        return false;
    }

    public boolean checkDriverProfile() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            UserDocumentModel driverImage = userModel.getDriver_image();
            if( driverImage == null ) {
                return false;
            }
            return driverImage.isValidDocument();
        }
        return false;
    }

    /**
     * Unlike the document checks, this returns true when no user is stored, and false only when
     * the vehicle count is exactly zero.
     */
    public boolean checkDriverVehicleDetails() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            if( userModel.getTotal_vehicle_count() == 0 ){
                return false;
            }
        }
        return true;
    }

    /**
     * Changes the shared user model in place and then pushes it through MyApplication; without a
     * stored user the new document is dropped.
     */
    public void updateDriverLicense(UserDocumentModel drivingDocument) {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            userModel.setDriving_license(drivingDocument);
            updateDriverProfile(userModel);
        }
    }

    public void updateAadhaarCard(UserDocumentModel aadharDocument) {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            userModel.setDriver_aadhar_image(aadharDocument);
            updateDriverProfile(userModel);
        }
    }

    public void updatePanCard(UserDocumentModel panCardDocument) {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            userModel.setDriver_pancard_image(panCardDocument);
            updateDriverProfile(userModel);
        }
    }

    /**
     * Every change to the user model in this class goes through here to
     * MyApplication.updateDriverProfile.
     */
    public void updateDriverProfile(UserModel userModel){
        getMyApplication().updateDriverProfile(userModel);
    }

    /**
     * Adds one to the stored vehicle count and pushes the model, so checkDriverVehicleDetails
     * passes once the count leaves zero.
     */
    public void increaseVehicleCounts() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            int count = userModel.getTotal_vehicle_count();
            count++;
            userModel.setTotal_vehicle_count(count);
            updateDriverProfile(userModel);
        }
    }

    /**
     * When the count reaches zero, for example going from 1 to 0, the online taxi is replaced by
     * one with taxi id 0 and vehicle type id 0, and the toolbar switch is turned off, since no
     * vehicle remains to drive.
     */
    public void decreaseVehicleCounts() {
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            int count = userModel.getTotal_vehicle_count();
            count--;
            userModel.setTotal_vehicle_count(count);
            if( count == 0 ){
                TaxiModel onlineTaxi = new TaxiModel();
                onlineTaxi.setTaxi_id(0L);
                onlineTaxi.setVehicle_type_id(0L);
                getToolBarHelper().updateSwitchCheckedState(false);
                userModel.setOnlineTaxi(onlineTaxi);
            }
            updateDriverProfile(userModel);
        }
    }

    /**
     * Does nothing when a licence screen is already on top, so repeated calls from
     * checkAllRequiredDocuments on each profile update do not stack copies. The screen is flagged
     * isOpenAuto, added to the back stack and faded in.
     */
    private void addDrivingLicense() {
        BaseFragment latestFragmentOnBackStack = getLatestFragment();
        if( latestFragmentOnBackStack != null && latestFragmentOnBackStack instanceof UploadLicenseFragment ) {
            return;
        }
        UploadLicenseFragment licenseFragment = new UploadLicenseFragment();
        licenseFragment.isOpenAuto = true;
        changeFragment(licenseFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    private void addAadhaarCard() {
        BaseFragment latestFragmentOnBackStack = getLatestFragment();
        if( latestFragmentOnBackStack != null && latestFragmentOnBackStack instanceof AadharCardFragment ) {
            return;
        }
        AadharCardFragment aadhaarCardFragment = new AadharCardFragment();
        aadhaarCardFragment.isOpenAuto = true;
        changeFragment(aadhaarCardFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    private void addPanCard() {
        BaseFragment latestFragmentOnBackStack = getLatestFragment();
        if( latestFragmentOnBackStack != null && latestFragmentOnBackStack instanceof PanCardFragment ) {
            return;
        }
        PanCardFragment panCardFragment = new PanCardFragment();
        panCardFragment.isOpenAuto = true;
        changeFragment(panCardFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    private void addEditProfileFragment() {
        BaseFragment latestFragmentOnBackStack = getLatestFragment();
        if( latestFragmentOnBackStack != null && latestFragmentOnBackStack instanceof EditProfileFragment ) {
            return;
        }
        EditProfileFragment editProfileFragment = new EditProfileFragment();
        editProfileFragment.isOpenAuto = true;
        changeFragment(editProfileFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    private void addVehicleDetailFragment() {
        BaseFragment latestFragmentOnBackStack = getLatestFragment();
        if( latestFragmentOnBackStack != null && latestFragmentOnBackStack instanceof AddVehicleFragment ) {
            return;
        }
        AddVehicleFragment vehicleFragment = new AddVehicleFragment();
        vehicleFragment.isOpenAuto = true;
        changeFragment(vehicleFragment, true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }

    @Override
    public void onBackPressed() {
        // Without the location permission setUpActivity made neither helper, and back leaves.
        if( sideMenuHelper != null && sideMenuHelper.closeDrawer() ) {
            return;
        }
        // A document screen on top whose requirement still fails cannot be popped: back shows the
        // exit-or-logout dialog instead, so the driver cannot reach the map with missing
        // documents.
        BaseFragment latestFragmentOnBackStack = getLatestFragment();
        if( latestFragmentOnBackStack != null ) {
            if(latestFragmentOnBackStack instanceof UploadLicenseFragment  ) {
                if( !checkDrivingLicense() ) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            } else if(latestFragmentOnBackStack instanceof AadharCardFragment  ) {
                if( !checkAadhaarCard() ) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            } else if(latestFragmentOnBackStack instanceof PanCardFragment  ) {
                if( !checkPanCard() ) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            } else if(latestFragmentOnBackStack instanceof EditProfileFragment  ) {
                if( !checkDriverProfile() ) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            } else if(latestFragmentOnBackStack instanceof AddVehicleFragment  ) {
                if( !checkDriverVehicleDetails() ) {
                    showLogoutDialog(getString(R.string.exit_msg), getString(R.string.Exit), getString(R.string.text_side_menu_logout));
                    return;
                }
            }
            // After the pop, an empty fragment stack means the map is visible again, matching the
            // hideLayout call made whenever a fragment is shown.
            super.onBackPressed();
            if( getLatestFragment() == null ) {
                mapHandler.showLayout();
            }
        } else if( mapHandler == null || !mapHandler.onBackPressed() ) {
            super.onBackPressed();
        }
    }

    private boolean checkonlineAsSharing(){
        UserModel userModel = getUserModel();
        if( !isValidObject(userModel)){
            return false;
        }
        TaxiModel onlineTaxi = userModel.getOnlineTaxi();
        if( !isValidObject(onlineTaxi)){
            return false;
        }
        return !onlineTaxi.isIndividualRunning();
    }

    /**
     * Both overloads hide the map layout after every fragment change; they expect setUpActivity to
     * have created mapHandler.
     */
    @Override
    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animation, int resId, int enter, int exit, int pEnter, int pExit, boolean allowingState) {
        super.changeFragment(fragment, addToBackStack, animation, resId, enter, exit, pEnter, pExit, allowingState);
        mapHandler.hideLayout();
    }

    @Override
    public void changeFragment(Fragment fragment, boolean addToBackStack, boolean animation, int resId, boolean allowingState) {
        super.changeFragment(fragment, addToBackStack, animation, resId, allowingState);
        mapHandler.hideLayout();
    }

    /**
     * Both fragment view callbacks are forwarded to the toolbar helper so it can adapt to the
     * fragment being created or destroyed.
     */
    @Override
    public void onCreateViewFragment(BaseFragment fragment) {
        toolBarHelper.onCreateViewFragment(fragment);
    }

    @Override
    public void onDestroyViewFragment(BaseFragment fragment) {
        toolBarHelper.onDestroyViewFragment(fragment);
    }

    /**
     * Returns to the bare map: empties the fragment back stack, then shows the map layout.
     */
    public void setupScreen() {
        clearFragmentBackStack();
        mapHandler.showLayout();
    }

    @Override
    public void onClick(View view) {
        final int vId = view.getId();
        switch (vId) {}
    }

    /**
     * Cleared whenever a permission result arrives, so the onResume that follows the system
     * permission dialog skips asking again; that onResume sets it back to true for later resumes.
     */
    private boolean checkLocationPermission = true;

    /**
     * The result goes to the base class first, then to
     * PermissionHelperNew.onSpecificRequestPermissionsResult, which is the path that reaches the
     * permission listeners here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if( permissions != null && permissions.length > 0 ) {
            checkLocationPermission = false;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelperNew.onSpecificRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Each resume with a logged-in user refreshes the push token, asks for location permission if
     * needed, catches a grant made in system settings, registers for push messages, sends the
     * token to the server and, once the map exists, refreshes the profile and resumes the map.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cancelNotification();
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            NotificationService.generateLatestToken();
            if( checkLocationPermission ) {
                PermissionHelperNew.needLocationPermission(this, locationPermissionListener);
            } else {
                checkLocationPermission = true;
            }
            checkLocationPermissionGrantFromSettring();
            // pushNotificationHelper is set in setUpActivity, which does not run when there is no
            // user.
            if( isValidObject(pushNotificationHelper) ) {
                pushNotificationHelper.addNotificationHelperListener(this);
            }
            updateNotificationTokenToServer();
            if( isValidObject(mapHandler) ) {
                // When the profile-picture dialog set its static flag, this resume skips the
                // profile push; the flag is cleared either way, so the next resume pushes again.
                if (!ProfilePicDialog.isOpened) {
                    getMyApplication().updateDriverProfile(userModel);
                }
                ProfilePicDialog.isOpened = false;
                mapHandler.onResume();
            }
        }
    }

    /**
     * Undoes the listener registrations made in initializeUserModel and onResume before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        getMyApplication().getUserPrefs().removeListener(this);
        if( isValidObject(pushNotificationHelper) ) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        stopLocationService();
        super.onDestroy();
    }

    /**
     * The location service is stopped only when no user is stored or the user is offline; an
     * online driver keeps sending location after this screen is destroyed.
     */
    private void stopLocationService(){
        if( getUserModel() == null || !getUserModel().isOnline()) {
            getMyApplication().stopLocationService();
        }
    }

    /**
     * Consumes the flag set when the driver was sent to system settings, so the check runs once
     * per return. If it was the location request, code 1225, and permission is now held, the grant
     * path runs as if the dialog had been accepted.
     */
    private void checkLocationPermissionGrantFromSettring() {
        if( PermissionHelperNew.requestingPermissionFromSetting ) {
            PermissionHelperNew.requestingPermissionFromSetting = false;
            if( PermissionHelperNew.requestingPermissionFromSettingCode == 1225 &&
                    PermissionHelperNew.hasLocationPermission(this) ) {
                locationPermissionListener.onPermissionGranted(true, false, Manifest.permission.ACCESS_FINE_LOCATION, 1225);
            }
        }
    }

    /**
     * Handles only request code 1225. A grant calls setUpActivity 100 ms later through the content
     * view, and nothing happens if that view is null; a denial shows either the never-ask alert or
     * the deny alert, depending on whether the system will still ask.
     */
    PermissionHelperNew.OnSpecificPermissionGranted locationPermissionListener = new PermissionHelperNew.OnSpecificPermissionGranted() {
        @Override
        public void onPermissionGranted(boolean allGranted, boolean neverAskAgain, String permission, int requestCode) {
            if( requestCode == 1225 ) {
                if( allGranted ) {
                    if( android_content != null ) {
                        android_content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setUpActivity();
                            }
                        }, 100);
                    }
                } else {
                    if(neverAskAgain) {
                        PermissionHelperNew.showNeverAskAlert(MainActivity.this, true, requestCode);
                    } else {
                        PermissionHelperNew.showSpecificDenyAlert(MainActivity.this, permission, requestCode, true);
                    }
                }
            }
        }
    };

    /**
     * Login and logout events need no work on this screen; only loggedInUserUpdate does.
     */
    @Override
    public void loggedInUserClear() {}

    @Override
    public void userLoggedIn(UserModel userModel) {}

    /**
     * On every user-model change it refreshes the side-menu profile, reopens any missing document
     * screen, updates a sharing-booking fragment shown at the bottom of the map, and passes the
     * model to the top fragment if that fragment is an AppBaseFragment.
     */
    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        // Without the location permission the screen is not set up yet: nothing to refresh.
        if( mapHandler == null ) {
            return;
        }
        getSideMenuHelper().setUpProfile();
        checkAllRequiredDocuments();
        Fragment bottomFragment = getMapHandler().getBottomFragment();
        if( bottomFragment != null && bottomFragment instanceof  SharingBookingFragment ) {
            SharingBookingFragment sharingBookingFragment = (SharingBookingFragment) bottomFragment;
            sharingBookingFragment.loggedInUserUpdate(userModel);
            sharingBookingFragment.handleOnlineTaxiStatus();
        }
        BaseFragment latestFragment = getLatestFragment();
        if( latestFragment != null && latestFragment instanceof AppBaseFragment ) {
            AppBaseFragment fragment = (AppBaseFragment) latestFragment;
            fragment.loggedInUserUpdate(userModel);
        }
    }

    /**
     * Runs before each request is sent: language header "1", the device id as the token header,
     * and basic auth whose user name is the mobile code followed directly by the phone number, so
     * code "44" and phone "12345" give "4412345". Requests made without a stored user carry no
     * auth.
     */
    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        webRequest.addHeader("lang", "1");
        webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());

        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( userModel != null ) {
            webRequest.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // A 401 or 412 status is handed to MyApplication and ends handling here, before the
        // progress bar is dismissed and before any per-request handler runs.
        if( checkUnAuthCode(webRequest) ) {
            return;
        }
        dismissProgressBar();
        if( webRequest.checkSuccess() ) {
            // Successful replies go to a handler chosen by request id; ids not listed here are
            // ignored after the progress bar is dismissed.
            switch(webRequest.getWebRequestId()) {
                case 18:
                    handleLogoutResponse(webRequest);
                    break;
                case 20:
                    handleOnlineOfflineResponse(webRequest);
                    break;

                case 19:
                    handlePreCheckOnlineResponse(webRequest);
                    break;
                case 49:
                    handleEnableGoToHomeResponse(webRequest);
                    break;
            }
        } else {
            String errorMessage = webRequest.getErrorMessageFromResponse();
            // Failures without a message are ignored. For ids 19 and 20 the toolbar switch is
            // reset to match the stored state before the message is shown; for id 49 the unchanged
            // profile is pushed again so screens redraw the previous home setting.
            if (isValidString(errorMessage)) {
                if( webRequest.getWebRequestId() == 19 ) {
                    getToolBarHelper().setUpToggleButton();
                    showMessageDialog(getString(R.string.app_name), errorMessage);
                } else if( webRequest.getWebRequestId() == 20 ) {
                    getToolBarHelper().setUpToggleButton();
                    showMessageDialog(getString(R.string.app_name), errorMessage);
                } else if( webRequest.getWebRequestId() == 49 ) {
                    UserModel userModel = getUserModel();
                    if( isValidObject(userModel) ) {
                        updateDriverProfile(userModel);
                    }
                    webRequest.showInvalidResponse(errorMessage);
                } else {
                    webRequest.showInvalidResponse(errorMessage);
                }
            }
        }
    }

    /**
     * Copies only the two home-enable fields from the reply onto the current user model instead of
     * replacing the model, so other local fields are kept, and then pushes the model.
     */
    private void handleEnableGoToHomeResponse(WebRequest webRequest){
        UserResponseModel userResponseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if (!isValidObject(userResponseModel)) {
            return;
        }
        UserModel newUserModel = userResponseModel.getData();
        if( !isValidObject(newUserModel) ){
            return;
        }

        UserModel latestUserModel = getUserModel();
        latestUserModel.setHome_enable(newUserModel.getHome_enable());
        latestUserModel.setHome_enable_created(newUserModel.getHome_enable_created());

        updateDriverProfile(latestUserModel);
    }

    /**
     * Returns true for HTTP 401 or 412 after passing the reply's base model to
     * MyApplication.unAuthorizedResponse; returns false for every other status.
     */
    public boolean checkUnAuthCode(WebRequest webRequest) {
        if( webRequest.getResponseCode() != 401 && webRequest.getResponseCode() != 412 ) {
            return false;
        }
        WebServiceBaseResponseModel errorModel = webRequest.getBaseResponsePojo();
        ((MyApplication)getApplication()).unAuthorizedResponse(errorModel);
        return true;
    }

    /**
     * Reads back the request model and taxi stored as extra data on the request; when either is
     * missing, only the toast is shown. Going online starts booking handling and sends the current
     * location at once; going offline turns home mode off, removes the bottom fragment and resets
     * the map's right padding.
     */
    private void handleOnlineOfflineResponse(WebRequest webRequest) {
        WebServiceBaseResponseModel responseModel = webRequest.getResponsePojo(WebServiceBaseResponseModel.class);
        showCustomToast(responseModel.getMessage());
        OnlineOfflineRequestModel onlineOfflineRequestModel = (OnlineOfflineRequestModel) webRequest.getExtraData("onlineoffline");
        TaxiModel onlineTaxi = (TaxiModel) webRequest.getExtraData("onlineoffline2");
        UserModel userModel = ((MyApplication)getApplication()).getUserModel();
        if( onlineOfflineRequestModel != null && onlineTaxi != null) {
            userModel.setOnlineTaxi(onlineTaxi);
            userModel.setIs_online(onlineOfflineRequestModel.status);
            if( userModel.isOnline() ) {
                mapHandler.handleBookiing();
                AppBaseLocationservice locationservice = mapHandler.getLocationservice();
                if( isValidObject(locationservice) ){
                    Location location = mapHandler.getRealCurrentLocation();
                    if(location != null ){
                        // The accuracy is set to 16.0 before the location is sent.
                        location.setAccuracy(16.0f);
                        locationservice.updateLocationToServer(location);
                    }
                }
            } else {
                userModel.setHome_enable("N");
                mapHandler.removeBottonFragment();
                mapHandler.setMapPadding(0, 0, Math.round(getResources().getDimension(R.dimen.dp20)), 0);
            }
            updateDriverProfile(userModel);
        }
    }

    /**
     * Successful precheck replies carry the driver's taxi list, which goes to the selection
     * dialog.
     */
    private void handlePreCheckOnlineResponse(WebRequest webRequest) {
        TaxiResponseModel taxiResponseModel = webRequest.getResponsePojo(TaxiResponseModel.class);
        List<TaxiModel> taxi_list = taxiResponseModel.getData();
        showVerifiedTaxiListDialog(taxi_list);
    }

    /**
     * A successful logout reuses the unauthorized path with no error model, so both end the
     * session the same way.
     */
    private void handleLogoutResponse(WebRequest webRequest) {
        AppBaseResponseModel responseModel = webRequest.getResponsePojo(AppBaseResponseModel.class);
        showCustomToast(responseModel.getMessage());
        ((MyApplication)getApplication()).unAuthorizedResponse(null);
    }

    /**
     * Shows nothing for a null or empty list. Picking a taxi with a running type sends an online
     * request with status "Y"; cancelling resets the toolbar switch.
     */
    private void showVerifiedTaxiListDialog(List<TaxiModel> taxi_list) {
        if (taxi_list == null || taxi_list.size() == 0) {
            return;
        }
        VerifiedTaxiDialog verifiedTaxiDialog = new VerifiedTaxiDialog();
        verifiedTaxiDialog.setTaxi_list(taxi_list);
        verifiedTaxiDialog.setTaxiSelectedListener(new VerifiedTaxiDialog.TaxiSelectedListener() {
            @Override
            public void onTaxiSelected(String running_type, TaxiModel taxiModel) {
                if( running_type == null || taxiModel == null ) {
                    return;
                }
                onlineofflineRequestOnServer("Y", running_type, taxiModel);
            }

            @Override
            public void onCanceled() {
                getToolBarHelper().setUpToggleButton();
            }
        });
        verifiedTaxiDialog.show(getFm(), VerifiedTaxiDialog.class.getSimpleName());
    }

    /**
     * Receives the debounced message 1 queued on back-stack changes. With no fragment left the map
     * reloads driver details; otherwise the toolbar is set up for the top fragment and that
     * fragment is told it reappeared from the back stack.
     */
    private Handler backStackHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if( msg.what == 1 ) {
                BaseFragment fragment = getLatestFragment();
                if( fragment == null ){
                    getMapHandler().callDriverDetail();
                } else {
                    toolBarHelper.onCreateViewFragment(fragment);
                    if( fragment != null ) {
                        fragment.viewCreateFromBackStack();
                    }
                }
            }
        }
    };

    public Handler getBackStackHandler() {
        return backStackHandler;
    }

    /**
     * Shows a progress bar and sends the logout request; the reply arrives in onWebRequestResponse
     * as request id 18.
     */
    public void logout() {
        displayProgressBar(false);
        webRequestHelper.logout(this);
    }

    /**
     * Only a confirm callback with back set to true dismisses the dialog and logs out; other
     * answers leave the current screen in place.
     */
    public void showLogoutDialog(String msg, String positive, String negative) {
        ConfirmationDialog dialog = ConfirmationDialog.getNewInstance(msg, positive, negative);
        dialog.setConfirmationDialogListener(new ConfirmationDialog.ConfirmationDialogListener() {
            @Override
            public void onClickConfirm(boolean back) {
                if (back) {
                    dialog.dismiss();
                    logout();
                }
            }
        });
        dialog.show(getFm(), ConfirmationDialog.class.getSimpleName());
    }


    /**
     * Going online needs a current position that falls inside a known city; either failure shows
     * an error and resets the toolbar switch, and only then is the precheck sent with that city's
     * id.
     */
    public void precheckOnlineOnServer() {
        LatLng latLng = getMapHandler().getRealCurrentLatLng();
        if( !isValidObject(latLng) ) {
            showErrorMsg(getString(R.string.gps_mandatory));
            getToolBarHelper().setUpToggleButton();
            return;
        }
        CityModel cityModel = ((MyApplication)getApplication()).getCityHelper().getCityModelFromLatLng(latLng.latitude, latLng.longitude);
        if( !isValidObject(cityModel) ) {
            showErrorMsg(getString(R.string.service_is_not_available_msg));
            getToolBarHelper().setUpToggleButton();
            return;
        }
        displayProgressBar(false);
        webRequestHelper.precheckonline(cityModel.getCity_id(), this);
    }

    public void showMessageDialog(String title, String message) {
        MessageDialog messageDialog = MessageDialog.getNewInstance(title, message);
        messageDialog.show(getFm(), MessageDialog.class.getSimpleName());
    }

    public void zoomToCurrentLocation() {
        mapHandler.getMapFragment().goToRealCurrentLocation();
    }

    /**
     * Builds the request from the given status and running type plus the taxi's id and vehicle
     * type id, and passes the taxi too, so handleOnlineOfflineResponse can store it as the online
     * taxi.
     */
    public void onlineofflineRequestOnServer( String status, String running_type, TaxiModel taxi ) {
        OnlineOfflineRequestModel onlineOfflineRequestModel = new OnlineOfflineRequestModel();
        onlineOfflineRequestModel.status = status;
        onlineOfflineRequestModel.vehicle_running_type = running_type;
        onlineOfflineRequestModel.taxi_id = taxi.getTaxi_id();
        onlineOfflineRequestModel.taxi_vehicle_type_id = taxi.getVehicle_type_id();
        displayProgressBar(false);
        webRequestHelper.onlineoffline(onlineOfflineRequestModel, taxi, this);
    }



    /**
     * The type checks run in a fixed order and only the first match is handled. Null or non-valid
     * messages are dropped, and a cancelled booking only clears its system notification.
     */
    @Override
    public void onPushNotificationReceived(NotificationModal notification) {
        AppNotificationModel notificationModel = (AppNotificationModel) notification;
        if( !isValidObject(notificationModel) ) {
            return;
        }
        if( notificationModel.isNewBookingNotification() ) {
            BookCabModel bookCabModel = notificationModel.getNewBookingDetail();
            if( isValidObject(bookCabModel) ) {
                showPickupRequestDialog(bookCabModel);
            }
        } else if( notificationModel.isBookingCancelledByRider() || notificationModel.isAutoCancelBookingNotification() ) {
            Long bookingId = notificationModel.getBookingId();
            if( bookingId != null ) {
                // The booking id cut to int is the notification id, the same id
                // showPickupRequestDialog clears.
                cancelNotification( bookingId.intValue() );
            }
        } else if( notificationModel.isAdminAlert() ) {
            showMessageDialog(notificationModel.getTitle(), notificationModel.getMessage());
        } else if( notificationModel.isAutoHomeDisable() ) {
            UserModel userModel = getUserModel();
            if( isValidObject(userModel) ){
                // Home mode is switched off and pushed only if it was on, but the message is shown
                // either way.
                if( userModel.isHomeEnabled() ) {
                    userModel.setHome_enable("N");
                    updateDriverProfile(userModel);
                }
                showMessageDialog(notificationModel.getTitle(), notificationModel.getMessage());
            }
        } else if( notificationModel.isDriverDocument() ) {
            showMessageDialog(notificationModel.getTitle(), notificationModel.getMessage());
            handleDriverDocNotification(notificationModel);
        } else if( notificationModel.isTaxiDocument() ) {
            showMessageDialog(notificationModel.getTitle(), notificationModel.getMessage());
            handleTaxiDocNotification( notificationModel );
        } else if( notificationModel.isDriverDocumentApproved() ) {
            showMessageDialog(notificationModel.getTitle(), notificationModel.getMessage());
            handleDriverDocApprovedNotification( notificationModel );
        } else if( notificationModel.isTaxiDocumentApproved() ) {
            showMessageDialog(notificationModel.getTitle(), notificationModel.getMessage());
        }
    }

    /**
     * Acts only when the message's driver id is valid and equals the logged-in driver's. The JSON
     * payload is parsed as a UserModel and only its four document fields are copied over;
     * malformed JSON is ignored.
     */
    private void handleDriverDocApprovedNotification(AppNotificationModel notificationModel) {
        UserModel latestUserModel = getUserModel();
        if( !isValidObject(latestUserModel) ){
            return;
        }
        Long driverId = notificationModel.getDriverId();
        if( !isValidObject(driverId) || latestUserModel.getDriver_id() != driverId ) {
            return;
        }
        String json = notificationModel.getJsonData();
        if( !isValidString(json)){
            return;
        }
        try{
            Gson gson = new Gson();
            UserModel newUserModel = gson.fromJson(json, UserModel.class);
            if(!isValidObject(newUserModel)){
                return;
            }
            latestUserModel.setDriver_image(newUserModel.getDriver_image());
            latestUserModel.setDriving_license(newUserModel.getDriving_license());
            latestUserModel.setDriver_aadhar_image(newUserModel.getDriver_aadhar_image());
            latestUserModel.setDriver_pancard_image(newUserModel.getDriver_pancard_image());
            updateDriverProfile(latestUserModel);
        } catch (JsonSyntaxException ex){
        }
    }

    /**
     * Only statuses "X" and "R" change anything. The status is set on the document chosen by type
     * code ("DL", "AA", "PC", "PI") when that document exists, an online verified driver is marked
     * unverified, and the profile is pushed even when the type code matched none of them.
     */
    private void handleDriverDocNotification(AppNotificationModel notificationModel) {
        String docStatus = notificationModel.getDocStatus();
        if( !isValidString(docStatus) ) {
            return;
        }
        if( docStatus.equals("X") || docStatus.equals("R") ) {
            UserModel userModel = getUserModel();
            if( !isValidObject(userModel) ) {
                return;
            }
            String docType = notificationModel.getDocType();
            switch (docType) {
                case "DL":
                    if( userModel.getDriving_license() != null ) {
                        userModel.getDriving_license().setStatus(docStatus);
                    }
                    break;
                case "AA":
                    if( userModel.getDriver_aadhar_image() != null ) {
                        userModel.getDriver_aadhar_image().setStatus(docStatus);
                    }
                    break;
                case "PC":
                    if( userModel.getDriver_pancard_image() != null ) {
                        userModel.getDriver_pancard_image().setStatus(docStatus);
                    }
                    break;
                case "PI":
                    if( userModel.getDriver_image() != null ) {
                        userModel.getDriver_image().setStatus(docStatus);
                    }
                    break;
            }

            if( userModel.isOnline() && userModel.isVerified() ) {
                userModel.setIs_verified("N");
            }
            updateDriverProfile(userModel);
        }
    }
    /**
     * Acts only for statuses "X" or "R" while the driver is online and the message's taxi id
     * equals the online taxi's id; that taxi is marked unverified, and the profile is pushed only
     * if it was verified before.
     */
    private void handleTaxiDocNotification( AppNotificationModel notificationModel) {
        Long taxiId = notificationModel.getTaxiId();
        if( !isValidObject(taxiId) ) {
            return;
        }
        String docStatus = notificationModel.getDocStatus();
        if( !isValidString(docStatus) ) {
            return;
        }
        if( docStatus.equals("X") || docStatus.equals("R") ) {
            UserModel userModel = getUserModel();
            if( !isValidObject(userModel) ) {
                return;
            }
            if( !userModel.isOnline() ) {
                return;
            }
            TaxiModel taxiModel = userModel.getOnlineTaxi();
            if( !isValidObject(taxiModel) ) {
                return;
            }
            if( taxiModel.getTaxi_id() != taxiId ) {
                return;
            }
            if( taxiModel.isTaxiVerified() ) {
                taxiModel.setIs_verified("N");
                updateDriverProfile(userModel);
            }
        }
    }

    /**
     * Clears the booking's notification before showing the request. Accepting stores the booking
     * as running in MyApplication, saves it in the booking table and opens the start-trip screen
     * for it.
     */
    private void showPickupRequestDialog(BookCabModel bookCabModel) {
        try{
            cancelNotification((int) bookCabModel.getBooking_id());
            PickupRequestDialog requestDialog = new PickupRequestDialog();
            requestDialog.setBookCabModel(bookCabModel);
            requestDialog.setListeners(new PickupRequestDialog.PickupRequestListener() {
                @Override
                public void onRequestAcceptListener(BookCabModel bookCabModel) {
                    ((MyApplication)getApplication()).setRunningBookingModel(bookCabModel);
                    BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
                    getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());
                }
            });
            // Allowing state loss, a request that comes while the screen is stopped shows when it
            // starts again.
            getFm().beginTransaction().add(requestDialog, requestDialog.getClass().getName()).commitAllowingStateLoss();
        } catch (IllegalStateException exp) {

        }
    }

    /**
     * Holds the callback from the latest needCallPermission call; each call replaces it, and
     * onPermissionGranted forwards to it for request code 1224 only.
     */
    PermissionHelperNew.OnSpecificPermissionGranted onSpecificPermissionGranted;

    /**
     * Dials at once when needCallPermission reports nothing to ask; otherwise the callback dials
     * after a grant, or shows the never-ask or deny alert after a refusal.
     */
    public void makeCall(final String number) {
        if( !needCallPermission(new PermissionHelperNew.OnSpecificPermissionGranted() {
            @Override
            public void onPermissionGranted(boolean permissionGranted, boolean neverAskAgain, String permission, int requestCode) {
                if( permissionGranted ) {
                    makeDirectCall(number);
                } else {
                    if( neverAskAgain ) {
                        PermissionHelperNew.showNeverAskAlert(MainActivity.this, false, 1224);
                    } else {
                        PermissionHelperNew.showSpecificDenyAlert(MainActivity.this, permission, requestCode, false);
                    }
                }
            }
        })) {
            makeDirectCall(number);
        }
    }

    /**
     * Stores the callback before asking, so the result that comes back through onPermissionGranted
     * can reach it.
     */
    public boolean needCallPermission(PermissionHelperNew.OnSpecificPermissionGranted onSpecificPermissionGranted) {
        this.onSpecificPermissionGranted = onSpecificPermissionGranted;
        return PermissionHelperNew.needSpecificPermissions(this, Manifest.permission.CALL_PHONE, 1224);
    }

    @Override
    public void onPermissionGranted(boolean permissionGranted, boolean neverAskAgain, String permission, int requestCode) {
        if( requestCode == 1224 && onSpecificPermissionGranted != null ) {
            onSpecificPermissionGranted.onPermissionGranted(permissionGranted, neverAskAgain, permission, requestCode);
        }
    }

    /**
     * ACTION_CALL places the call without a confirmation step and needs CALL_PHONE, which makeCall
     * requests first. A device with no app to handle the call gets an error message instead of a
     * crash.
     */
    @SuppressLint("MissingPermission")
    public void makeDirectCall(String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (ActivityNotFoundException anfe) {
            showErrorMsg(getString(R.string.no_app_found_for_call_msg));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1000, a cancelled result while the GPS provider is still off shows a
        // toast and closes the activity.
        if( requestCode == 1000 ) {
            if( resultCode == RESULT_CANCELED ) {
                if( !Utils.isGpsProviderEnabled(this) ) {
                    showCustomToast(getString(R.string.turn_on_gps_msg));
                    finish();
                }
            }
        }
    }

    /**
     * Sent on every resume with the device id and the token held in NotificationPrefs, so the
     * server has the current push target.
     */
    private void updateNotificationTokenToServer() {
        UpdateNotificationTokenRequestModel requestModel = new UpdateNotificationTokenRequestModel();
        requestModel.device_id = DeviceUtils.getUniqueDeviceId();
        requestModel.device_token = NotificationPrefs.getInstance(this).getNotificationToken();
        webRequestHelper.updateToken(requestModel, this);
    }

    /**
     * Without a home address, the profile is pushed, a toast is shown and the home-address screen
     * opens; choosing an address there calls this method again with the same request. With an
     * address, the city's UTC offset is added before the request is sent.
     */
    public void enableGoToHomeServer(HomeEnableRequestModel requestModel){
        UserModel userModel = getUserModel();
        if( !isValidObject(userModel) ){
            return;
        }
        if( !isValidObject(userModel.getHome_address())) {
            updateDriverProfile(userModel);
            showCustomToast("Please set Home Address first");
            addHomeAddressFragment(requestModel);
            return;
        }
        requestModel.offset = userModel.getCity().getUtc_offset();
        displayProgressBar(false);
        webRequestHelper.enable_go_to_home(requestModel, this);
    }

    private void addHomeAddressFragment(HomeEnableRequestModel requestModel) {
        HomeAddressFragment homeAddressFragment = new HomeAddressFragment();
        homeAddressFragment.setChooseAddressListener(home_address -> enableGoToHomeServer(requestModel));
        changeFragment(homeAddressFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
    }
}
