/*
 * Application singleton that holds the driver app's process-wide state: running bookings keyed by
 * seat number, distance-matrix listeners, the cached logged-in user, the push, city and toll
 * helpers, and the places autocomplete filter. onCreate sets the static instance, sets up
 * notifications, Pusher and Crashlytics, loads the user from UserPrefs and registers for its
 * change callbacks, prepares the database tables, then tries to start the location service. The
 * cached userModel follows UserPrefs through the listener callbacks. An unauthorized server
 * response clears the user and sends the app to the login screen in a fresh task.
 */
package com.driver.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.addressfetching.LocationModelFull;
import com.crashlytics.android.Crashlytics;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.database.DaoManager;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.BookCabModel;
import com.driver.model.UserModel;
import com.driver.preferences.UserPrefs;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.utilities.CityHelper;
import com.driver.ui.utilities.TollHelper;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.medy.retrofitwrapper.WebServiceBaseResponseModel;
import com.permissions.PermissionHelperNew;
import com.pusher.PusherConfig;
import com.utilities.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends MultiDexApplication implements UserPrefs.UserPrefsListener {
    private static final String TAG = "MyApplication";
    /**
     * Running bookings keyed by seat number, so a second booking on the same seat replaces the
     * first.
     */
    private Map<String, BookCabModel> runningBookingModel = new HashMap<>();
    private LatLngBounds autoCompleteBound;

    /**
     * Matches by substring of the key, not equality: seatNo "1" matches both key "1" and key "12",
     * and the first key in HashMap iteration order wins. An empty seatNo matches any key, and null
     * is returned when nothing matches.
     */
    @Nullable
    public BookCabModel getRunningBookingModel(String seatNo) {
        for (String key : runningBookingModel.keySet()) {
            if (key.contains(seatNo)) {
                return runningBookingModel.get(key);
            }
        }
        return null;
    }

    /**
     * Linear scan of the running bookings by booking id, returning null when none has that id.
     */
    @Nullable
    public BookCabModel getRunningBookingModelById(long id) {
        Collection<BookCabModel> bookingModelList = getRunningBookings();
        for (BookCabModel model : bookingModelList) {
            if (model.getBooking_id() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * True once any running booking is a sharing booking, and false for an empty map.
     */
    public boolean isAnySharingBooking() {
        Collection<BookCabModel> bookingModelList = getRunningBookings();
        for (BookCabModel model : bookingModelList) {
            if (model.isSharingBooking()) {
                return true;
            }
        }
        return false;
    }

    public boolean isAnyIndividualBooking() {
        Collection<BookCabModel> bookingModelList = getRunningBookings();
        for (BookCabModel model : bookingModelList) {
            if (model.isIndividualBooking()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the map's live values view, so callers see later puts and removals, and removing
     * through the view removes from the map.
     */
    @NonNull
    public Collection<BookCabModel> getRunningBookings() {
        return runningBookingModel.values();
    }

    /**
     * True if any running booking has status 4, and false when there are no bookings.
     */
    public boolean isAnyRunningBookingStart() {
        Collection<BookCabModel> bookingModelList = getRunningBookings();
        for (BookCabModel model : bookingModelList) {
            if (model.getStatus() == 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the booking under its own seat number and replaces any booking already on that seat;
     * a null model fails at getSeat_no.
     */
    public void setRunningBookingModel(BookCabModel runningBookingModel) {
        String seatNo = runningBookingModel.getSeat_no();
        // A booking without a seat number is stored under the empty key: getSeat_no gives "".
        this.runningBookingModel.put(seatNo, runningBookingModel);
    }

    public void removeRunningBookingModel(String seatNo) {
        if (runningBookingModel.containsKey(seatNo)) {
            runningBookingModel.remove(seatNo);
        }
    }

    public void clearRunningBookingModel() {
        this.runningBookingModel.clear();
    }

    /**
     * Returns right after the first removal, so the entry iterator is never advanced over the
     * changed map; only the first booking with that id is removed.
     */
    public void removeRunningBookingModelById(long id) {
        for (Map.Entry<String, BookCabModel> entry : runningBookingModel.entrySet()) {
            if (id == entry.getValue().getBooking_id()) {
                runningBookingModel.remove(entry.getKey());
                return;
            }
        }
    }

    /**
     * Uses the same substring key match as getRunningBookingModel. A pending booking gives the
     * select colour, an arrived or accepted one the booked colour, any other state the started
     * colour, and a seat with no booking white.
     */
    @ColorInt
    public int getSeatColor(String seatNo) {
        for (String key : runningBookingModel.keySet()) {
            if (key.contains(seatNo)) {
                BookCabModel bookCabModel = runningBookingModel.get(key);
                if (bookCabModel.isBookingPending()) {
                    return getResources().getColor(R.color.selectSeatColor);
                } else if (bookCabModel.isBookingArrived() || bookCabModel.isBookingAccepted()) {
                    return getResources().getColor(R.color.bookedSeatColor);
                } else {
                    return getResources().getColor(R.color.startedSeatColor);
                }
            }
        }

        return Color.WHITE;
    }


    //------------------------------------DISTANCE MATRIX HANDLER-------------------------------------------------------------
    private List<DistanceMatrixHandler.DistanceMatrixListener> distanceMatrixListeners;

    /**
     * The list is created on the first add. Null is ignored, and a listener already present by
     * equals is not added twice.
     */
    public void addDistanceMatrixListener(DistanceMatrixHandler.DistanceMatrixListener listener) {
        if (listener == null) return;
        if (distanceMatrixListeners == null) {
            distanceMatrixListeners = new ArrayList<>();
        }
        if (!distanceMatrixListeners.contains(listener)) {
            distanceMatrixListeners.add(listener);
        }
    }

    public void removeDistanceMatrixListener(DistanceMatrixHandler.DistanceMatrixListener listener) {
        if (listener == null) return;
        if (distanceMatrixListeners == null) return;
        if (distanceMatrixListeners.contains(listener)) {
            distanceMatrixListeners.remove(listener);
        }
    }

    public void clearDistanceMatrixListener() {
        if (distanceMatrixListeners == null) return;
        distanceMatrixListeners.clear();
    }

    /**
     * Calls every registered listener synchronously on the caller's thread, in the order they were
     * added; it does nothing if none were ever added.
     */
    public void triggerDistanceMatrixListener(List<DistanceMatrixModel> distanceMatrixModelList) {
        if (distanceMatrixListeners == null) return;
        if (distanceMatrixListeners.size() == 0) return;

        for (DistanceMatrixHandler.DistanceMatrixListener listener : distanceMatrixListeners) {
            listener.onDistanceMatrixRequestEnd(distanceMatrixModelList);
        }
    }
    //------------------------------------DISTANCE MATRIX HANDLER-------------------------------------------------------------

    //------------------------------------USER-------------------------------------------------------------
    private UserPrefs userPrefs;

    public UserPrefs getUserPrefs() {
        return userPrefs;
    }

    private UserModel userModel;

    public UserModel getUserModel() {
        return userModel;
    }
    //------------------------------------USER-------------------------------------------------------------

    //------------------------------------INSTANCE-------------------------------------------------------------
    private static MyApplication instance;

    /**
     * Null until onCreate has run.
     */
    public static MyApplication getInstance() {
        return instance;
    }
    //------------------------------------INSTANCE-------------------------------------------------------------

    //------------------------------------PUSH NOTIFICATION HELPER-------------------------------------------------------------

    private PushNotificationHelper pushNotificationHelper;

    public PushNotificationHelper getPushNotificationHelper() {
        return pushNotificationHelper;
    }
    //------------------------------------PUSH NOTIFICATION HELPER-------------------------------------------------------------


    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so code reached from the steps below can already use getInstance.
        instance = this;

        AppNotificationMessagingService.createNotificationChannel(this);
        pushNotificationHelper = new PushNotificationHelper(this);
        PusherConfig.getInstance().setupPusher("YOUR_PUSHER_API_KEY",
                "http://api.example/driver/v1/pusher_auth_private");

        Fabric.with(this, new Crashlytics());

        // UserPrefs must exist before startLocationService at the end, because that method reads
        // getUserPrefs to check for a logged-in user.
        userPrefs = new UserPrefs(this);
        // Registering as listener keeps userModel in step with login, profile updates and logout
        // in UserPrefs.
        userPrefs.addListener(this);
        userModel = userPrefs.getLoggedInUser();
        setUpDao();

        cityHelper = CityHelper.getNewInstances(this);
        tollHelper = TollHelper.getNewInstances(this);

        // A null connection makes startLocationService start the service rather than bind to it.
        startLocationService(null);
    }


    private CityHelper cityHelper;

    public CityHelper getCityHelper() {
        return cityHelper;
    }

    private TollHelper tollHelper;

    public TollHelper getTollHelper() {
        return tollHelper;
    }

    /**
     * Clears the stored user, drops the cached model here as well, then opens the login screen
     * carrying the response.
     */
    public void unAuthorizedResponse(WebServiceBaseResponseModel response) {
        getUserPrefs().clearLoggedInUser();
        loggedInUserClear();
        moveToLoginActivity(response);
    }

    /**
     * A non-null response is serialized with Gson and passed as JSON under the "unAuth" extra; a
     * null response sends no extras.
     */
    public void moveToLoginActivity(WebServiceBaseResponseModel response) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        if (response != null) {
            Bundle bundle = new Bundle();
            Gson gson = new Gson();
            String resJson = gson.toJson(response);
            bundle.putString("unAuth", resJson);
            intent.putExtras(bundle);
        }

        // NEW_TASK is needed to start an activity from the application context. Together with
        // CLEAR_TASK it wipes the existing task, so the login screen becomes its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Returns without doing anything unless Google Play services report SUCCESS, a user is logged
     * in and location permission is granted. With no logged-in user it also stops any running
     * service.
     */
    public void startLocationService(ServiceConnection mConnection) {
        if (Utils.getGooglePlayServicesAvailableStatus(this) != ConnectionResult.SUCCESS)
            return;

        if (getUserPrefs().getLoggedInUser() == null) {
            stopLocationService();
            return;
        }

        if (!PermissionHelperNew.hasLocationPermission(this)) return;

        Intent intent = new Intent(this, AppBaseLocationservice.class);
        // When the service is not running it is started, or bound with auto-create if a connection
        // is given. When it is already running it is only bound, and only for a non-null
        // connection.
        if (!AppBaseLocationservice.isRunning(this)) {
            // startService can throw IllegalStateException when the system does not let the app
            // start a background service; the request is then dropped without a retry.
            try {
                if (mConnection == null)
                    startService(intent);
                else
                    bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

            } catch (IllegalStateException ignore) {
            }
        } else {
            if (mConnection != null)
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public void stopLocationService() {
        try {
            stopService(new Intent(this, AppBaseLocationservice.class));
        } catch (IllegalStateException ignore) {

        }
    }

    /**
     * Each table singleton is created before DaoManager loads the DAO.
     */
    private void setUpDao() {
        TravelRouteTable.getInstance();
        BookingTable.getInstance();
        BookingRequestTable.getInstance();
        DaoManager.getInstance().loadDao();
    }

    @Override
    public void userLoggedIn(UserModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public void loggedInUserClear() {
        this.userModel = null;
    }

    private AutocompleteFilter autocompleteFilter;

    /**
     * The bound is cleared when there is no location or no coordinates. Otherwise it is taken from
     * the area around the location.
     */
    private void setAutoCompleteBound(LocationModelFull.LocationModel locationModel) {
        if (locationModel == null || locationModel.getLatLng() == null) {
            autoCompleteBound = null;
        } else {
            autoCompleteBound = locationModel.getBoundArround();
        }
    }

    @Nullable
    public AutocompleteFilter getAutocompleteFilter() {
        return autocompleteFilter;
    }

    public LatLngBounds getAutoCompleteBound() {
        return autoCompleteBound;
    }

    /**
     * Updates the bound first, then builds a country-restricted filter from the location's country
     * code. A null or blank code leaves getAutocompleteFilter returning null.
     */
    public void setAutocompleteFilter(LocationModelFull.LocationModel locationModel) {
        setAutoCompleteBound(locationModel);
        String countryCode = locationModel.getCountry();
        if (countryCode == null || countryCode.trim().isEmpty()) {
            autocompleteFilter = null;
            return;
        }
        AutocompleteFilter.Builder builder = new AutocompleteFilter.Builder();
        builder.setCountry(countryCode);

        autocompleteFilter = builder.build();
    }

    /**
     * Does nothing unless a user is cached and the new model is non-null. The update goes through
     * UserPrefs instead of assigning userModel here.
     */
    public void updateDriverProfile(UserModel userModel) {
        if (this.userModel == null) return;
        if (userModel == null) return;
        userPrefs.updateLoggedInUser(userModel);
    }
}
