/*
 * Runs as a bound location service that turns each location fix into four outputs: travel-route
 * points for bookings with status 4, a live position on the driver's Pusher channel, a throttled
 * driver-location request to the server, and per-booking distance and ETA lookups that are
 * published on Pusher and passed to the application. onLocationChanged drives all four steps in
 * that order. Each step applies its own accuracy and distance filters and keeps its own
 * last-location field, so one step skipping a fix does not stop the others. Pusher is connected
 * and the channel subscribed in onCreate, and torn down in onDestroy. Server replies arrive
 * through the WebServiceResponseListener methods: a 401 or 412 stops the location service, and
 * request id 28 syncs the home-enable flag.
 */
package com.driver.locationservice;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Binder;
import android.os.IBinder;

import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.BookCabModel;
import com.driver.model.TaxiModel;
import com.driver.model.TollModel;
import com.driver.model.TravelRouteModel;
import com.driver.model.UserModel;
import com.driver.model.pusher.PusherEtaModel;
import com.driver.model.pusher.PusherLocationModel;
import com.driver.model.request_model.DriverLocationRequestModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.locationservice.LocationService;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.pusher.PusherHandler;
import com.utilities.DeviceUtils;
import com.utilities.GoogleApiClientHelper;
import com.utilities.Utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppBaseLocationservice extends LocationService implements WebServiceResponseListener, WebRequestConstants {

    private static final String TAG = "AppBaseLocationservice";
    /**
     * Returned from every onBind; its getLocationService hands bound clients this instance so they
     * can call the public methods directly.
     */
    private IBinder mBinder = new LocationBinder();
    private WebRequestHelper webRequestHelper;
    private Location lastUpdatedLocation;
    /**
     * Wall-clock millis of the last location request, set when the request is issued rather than
     * when it answers. A value of 0 means none has been sent yet and forces the next fix through.
     */
    private long                                lastLocationUpdateTimeOnServer;
    /**
     * Last fix written to the travel route; the distance from it decides whether a new fix is
     * saved.
     */
    private Location                            lastRouteLocation;
    /**
     * Last fix published on Pusher, used as the reference for the 3 m minimum move.
     */
    private Location                            lastPusherLocation;
    /**
     * One distance-matrix handler per booking id, created lazily in getDistanceAndTime and reused
     * for later fixes of the same booking.
     */
    private Map<Long, DistanceMatrixHandler>    distanceMatrixHandlers;

    @Override
    public IBinder onBind(Intent intent) {
        Utils.printLog(this, TAG, "onBind: ");
        return mBinder;
    }



    @Override
    public boolean onUnbind(Intent intent) {
        Utils.printLog(this, TAG, "onUnbind: ");
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Connects before subscribeMyPusherChannel runs, and webRequestHelper is created here
        // because updateLocationToServer uses it on every fix that is sent.
        PusherHandler.getInstance().connectPusher();
        webRequestHelper = new WebRequestHelper(this);
        subscribeMyPusherChannel();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribes only while a user is still set, then destroys the Pusher connection either
        // way.
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if(userModel!=null) {
            PusherHandler.getInstance().unSubscribePrivateChannel(userModel.getPusherChannelName());
        }
        PusherHandler.getInstance().destroyPusher();
        Utils.printLog(this, TAG, "onDestroy: ");
    }





    /**
     * Does nothing when no user is logged in; otherwise subscribes to the channel and location
     * event that updateOnPusher publishes to.
     */
    public void subscribeMyPusherChannel() {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if(userModel == null){
            return;
        }

        PusherHandler.getInstance().subscribePrivateChannelWithEvent(userModel.getPusherChannelName(),userModel.getPusherLocationEventName());
    }

    //this is to check that our service is already running or not
    public static boolean isRunning(Context context) {
        // Scans every running service for one whose package and class both match this service;
        // passing Integer.MAX_VALUE asks for all of them.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if(context.getPackageName().equals(service.service.getPackageName())){
                if (AppBaseLocationservice.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Delegates to the application's toll helper; no state is kept here.
     */
    public  void getTolls() {
        ((MyApplication)getApplication()).getTollHelper().getTollsFromServer();
    }

    public  void deleteToll(long tollId) {
        ((MyApplication)getApplication()).getTollHelper().deleteToll(tollId);
    }




    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // Every request from this service carries these headers. Basic auth is added only when a
        // user is set, with mobile code and phone joined without a separator as the user name.
        webRequest.addHeader("lang", "1");
        webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());

        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            webRequest.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
        }
    }



    @Override
    public void onWebRequestResponse(WebRequest webRequest) {

        // Auth failures return before the success check, so no handler runs for them.
        boolean isAuthFail = checkUnAuthCode(webRequest);
        if (isAuthFail) return;

        if (webRequest.checkSuccess()) {

            switch (webRequest.getWebRequestId()) {

                // Only request id 28 is handled; other successful responses are ignored.
                case 28:
                    handleDriverLocationResponse(webRequest);
                    break;
            }
        }
    }

    /**
     * A 401 or 412 stops the location service through the application and returns true so the
     * caller skips further handling; any other code returns false.
     */
    public boolean checkUnAuthCode(WebRequest webRequest) {
        if (webRequest.getResponseCode() == 401 || webRequest.getResponseCode() == 412) {
            webRequest.getBaseResponsePojo();
            ((MyApplication)getApplication()). stopLocationService();
            return true;
        }
        return false;
    }

    private void handleDriverLocationResponse(WebRequest webRequest) {
        UserResponseModel userResponseModel = webRequest.getResponsePojo(UserResponseModel.class);
        // A missing body or missing data leaves the local profile unchanged.
        if (userResponseModel == null || userResponseModel.getData() == null) {
            return;
        }
        UserModel serverModel = userResponseModel.getData();


        //sync the home-enable state from the server into the local profile when it differs
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            // equals is called on the local value, so it must be non-null here; the created value
            // is copied along with the flag before the profile is saved.
            if (!userModel.getHome_enable().equals(serverModel.getHome_enable())) {
                userModel.setHome_enable(serverModel.getHome_enable());
                userModel.setHome_enable_created(serverModel.getHome_enable_created());
                ((MyApplication) getApplication()).updateDriverProfile(userModel);
            }
        }


    }









    //----------------------------Update Location---------------------------------





    public void updateLocationToServer(Location location) {
        // A fix with no accuracy passes the check below. A fix with accuracy below 0 or above 25
        // metres is dropped, and so is any fix while no user is set.
        if (location == null) {
            return;
        }
        if (location.hasAccuracy()) {
            if (location.getAccuracy() < 0 || location.getAccuracy() > 25.0F) {
                return;
            }
        }
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null) {
            return;
        }

        // Builds a comma-separated list of started bookings only, so started ids 12 and 15 give
        // "12,15".
        Collection<BookCabModel> bookings = ((MyApplication) getApplication()).getRunningBookings();
        StringBuilder runningBookingIds = new StringBuilder();
        for (BookCabModel bookCabModel : bookings) {
            if (bookCabModel.isBookingStarted()) {
                if(runningBookingIds.length()==0){
                    runningBookingIds.append(bookCabModel.getBooking_id());
                }
                else {
                    runningBookingIds.append(",");
                    runningBookingIds.append(bookCabModel.getBooking_id());
                }
            }
        }
        TollModel tollModel = null;
        // The toll lookup happens only while some booking is started.
        if (runningBookingIds.length() > 0) {
            tollModel = ((MyApplication) getApplication()).getTollHelper().getTollModelFromLocation(location);
        }

        DriverLocationRequestModel model = new DriverLocationRequestModel();
        model.latitude = location.getLatitude();
        model.longitude = location.getLongitude();

        // With no started booking the server gets "0" and paid_toll_id 0, because tollModel stays
        // null.
        model.booking_id = runningBookingIds.length() == 0 ? "0" : runningBookingIds.toString();
        model.paid_toll_id = tollModel != null ? tollModel.getId() : 0;

        TaxiModel onlineTaxiModel = userModel.getOnlineTaxi();
        // vehicle_type_id is 0 when the user has no online taxi.
        model.vehicle_type_id = onlineTaxiModel == null ? 0 : onlineTaxiModel.getVehicle_type_id();

        webRequestHelper.updateDriverLocation(model, this);
        // The timestamp is set right after the request is issued, whatever its later outcome,
        // which starts the 50 s window checked in needLocationUpdateToServer.
        lastLocationUpdateTimeOnServer = System.currentTimeMillis();
    }



    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // Each of the calls below filters the fix on its own, so a fix can be saved on the route
        // yet skipped on Pusher, or the other way round.
        lastUpdatedLocation = location;
        saveTravelRoute(location);
        updateOnPusher(location);

        if (needLocationUpdateToServer(location)) {
            updateLocationToServer(location);
        }

        getDistanceAndTime(location);
    }


    private boolean needLocationUpdateToServer(Location location) {
        // The first fix after start always goes to the server.
        if (lastLocationUpdateTimeOnServer == 0) {
            return true;
        }

        // Without a started booking, updates are limited to one per 50000 ms: a fix 30 s after the
        // last send returns false, and one at 50 s returns true. With a started booking every fix
        // that reaches here is sent.
        if (!((MyApplication) getApplication()).isAnyRunningBookingStart()) {
            long duration = System.currentTimeMillis() - lastLocationUpdateTimeOnServer;
            if (duration < 50000L) {
                return false;
            }
        }
        return true;
    }

    private void saveTravelRoute(Location location) {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null) {
            return;
        }
        Collection<BookCabModel> bookings = ((MyApplication) getApplication()).getRunningBookings();
        // Read once before the loop, so every status-4 booking in this call is compared with the
        // same earlier point.
        Location lastSavedLocation = lastRouteLocation;
        for (BookCabModel bookCabModel : bookings) {
            if (bookCabModel == null) {
                continue;
            }
            // Only bookings with status 4 record route points; all others are skipped.
            if (bookCabModel.getStatus() == 4) {
                if (lastSavedLocation != null) {
                    float distance = lastSavedLocation.distanceTo(location);
                    // A move under 5 m or of 1000 m or more ends the whole method, so later
                    // bookings in the loop get no point for this fix.
                    if (distance < 5.0F || distance >= 1000.0F) {
                        return;
                    }
                }
                if (location.hasAccuracy()) {
                    if (location.getAccuracy() < 0 || location.getAccuracy() > 25.0F) {
                        return;
                    }
                }
                // Only fixes saved to the route advance lastRouteLocation, so the next fix is
                // measured from the last saved point.
                lastRouteLocation = location;
                // Each saved point carries the booking id, so the route table holds a separate
                // trail per booking.
                TravelRouteModel travelRouteModel = new TravelRouteModel();
                travelRouteModel.booking_id = bookCabModel.getBooking_id();
                travelRouteModel.latitude = location.getLatitude();
                travelRouteModel.longitude = location.getLongitude();
                TravelRouteTable.getInstance().addToTravelRoutes(travelRouteModel);
            }
        }

    }

    private void updateOnPusher(Location location) {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null) {
            return;
        }

        // Same pattern as the route, with a 3 m minimum: a fix 2 m from the last published one is
        // logged and dropped, while one 10 m away is sent. The first fix after start has no
        // reference and skips this check.
        if (lastPusherLocation != null) {
            float distance = lastPusherLocation.distanceTo(location);
            if (distance < 3.0F || distance >= 1000.0F) {
                printLog("updateOnPusher distance: "+distance);
                return;
            }
        }
        if (location.hasAccuracy()) {
            if (location.getAccuracy() < 0 || location.getAccuracy() > 25.0F) {
                printLog("updateOnPusher: accuracy: "+location.getAccuracy());
                return;
            }
        }

        // Only published fixes move the reference point, so small moves add up until together they
        // pass 3 m.
        lastPusherLocation = location;
        PusherLocationModel pusherLocationModel = new PusherLocationModel();
        pusherLocationModel.latitude = location.getLatitude();
        pusherLocationModel.longitude = location.getLongitude();
        pusherLocationModel.accuracy = location.getAccuracy();
        pusherLocationModel.user_id = userModel.getDriver_id();

        // Publishes on the same channel and event name that subscribeMyPusherChannel subscribes
        // to.
        PusherHandler.getInstance().publishMessageOnPrivateChannel(userModel.getPusherChannelName(),userModel.getPusherLocationEventName(), pusherLocationModel);
    }


    /**
     * Returns null when there is no Google API client helper or it is not connected, so callers
     * must check for null. Otherwise it checks the settings against the helper's current
     * LocationRequest.
     */
    public Task<LocationSettingsResponse> checkLocationSetting() {
        GoogleApiClientHelper googleApiClientHelper = getGoogleApiClientHelper();
        if (googleApiClientHelper == null) return null;
        if (!googleApiClientHelper.isConnected()) {
            return null;
        }
        LocationRequest mLocationRequest = googleApiClientHelper.getmLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);
        SettingsClient client = LocationServices.getSettingsClient(this);
        return client.checkLocationSettings(builder.build());
    }


    public void getDistanceAndTime(Location location) {
        // Same 25 m accuracy filter as the other steps.
        if (location.hasAccuracy()) {
            if (location.getAccuracy() < 0 || location.getAccuracy() > 25.0F) {
                return;
            }
        }
        if (distanceMatrixHandlers == null) {
            distanceMatrixHandlers = new HashMap<>();
        }
        Collection<BookCabModel> bookings = ((MyApplication) getApplication()).getRunningBookings();

        // The driver's fix is the single origin used for every booking.
        final LatLng[] driverLatlngs = {new LatLng(location.getLatitude(), location.getLongitude())};
        for (final BookCabModel bookCabModel : bookings) {

            LatLng[] destination = null;
            // Started bookings target the drop point and others target the pickup point; a started
            // booking without a drop address leaves destination null.
            if (bookCabModel.isBookingStarted()) {
                if (bookCabModel.hasDropAddress()) {
                    destination = new LatLng[]{bookCabModel.getDropLatLng()};
                }
            } else {
                destination = new LatLng[]{bookCabModel.getPickupLatLng()};
            }
            DistanceMatrixHandler distanceMatrixHandler = distanceMatrixHandlers.get(bookCabModel.getBooking_id());
            if (distanceMatrixHandler == null) {
                distanceMatrixHandler = new DistanceMatrixHandler(this);
                distanceMatrixHandlers.put(bookCabModel.getBooking_id(), distanceMatrixHandler);
            }
            // cancelPreviousRequest is called on the booking's handler before each new lookup, so
            // there is one lookup per booking per fix.
            distanceMatrixHandler.cancelPreviousRequest();
            try {
                // An IllegalArgumentException from the handler is caught, so the loop still goes
                // on to the remaining bookings.
                distanceMatrixHandler.getDistanceAndTime(driverLatlngs, destination, new DistanceMatrixHandler.DistanceMatrixListener() {
                    @Override
                    public void onDistanceMatrixRequestStart() {

                    }

                    @Override
                    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModels) {
                        // Only the first result is published on Pusher. It is tagged with the
                        // booking id after publishing, and then the whole list goes to the
                        // application's distance-matrix listener.
                        if (distanceMatrixModels != null && distanceMatrixModels.size() > 0) {
                            DistanceMatrixModel distanceMatrixModel = distanceMatrixModels.get(0);
                            updateEtaOnPusher(distanceMatrixModel, bookCabModel);
                            distanceMatrixModel.setBooking_id(bookCabModel.getBooking_id());
                            ((MyApplication)getApplication()).triggerDistanceMatrixListener(distanceMatrixModels);
                        }
                    }
                });
            } catch (IllegalArgumentException e) {

            }
        }
    }
    /**
     * Returns without publishing when no user is set or the booking is null. The position comes
     * from the distance-matrix result's LatLng, and the event name is chosen by whether the
     * booking has started.
     */
    private void updateEtaOnPusher(DistanceMatrixModel distanceMatrixModel, BookCabModel bookCabModel) {
        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel == null || bookCabModel==null) {
            return;
        }
        PusherEtaModel pusherEtaModel = new PusherEtaModel();
        pusherEtaModel.latitude = distanceMatrixModel.getLatLng().latitude;
        pusherEtaModel.longitude = distanceMatrixModel.getLatLng().longitude;
        pusherEtaModel.user_id = userModel.getDriver_id();
        pusherEtaModel.booking_id = bookCabModel.getBooking_id();
        pusherEtaModel.eta = distanceMatrixModel;

        String eventName = userModel.getPusherEtaEventName(bookCabModel.isBookingStarted());
        PusherHandler.getInstance().publishMessageOnPrivateChannel(userModel.getPusherChannelName(),eventName, pusherEtaModel);
    }




    //===================================LocationBinder======================================
    public class LocationBinder extends Binder {
        /**
         * Returns the enclosing service instance, not a copy.
         */
        public AppBaseLocationservice getLocationService(){
            return AppBaseLocationservice.this;
        }
    }

}
