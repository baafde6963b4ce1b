package com.driver.ui.utilities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.driver.R;
import com.driver.database.tables.BookingTable;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.BookCabModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.DriverDetailRequestModel;
import com.driver.model.web_response.BookingHistoryResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.utilities.GoogleApiClientHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The home map of MainActivity and the panel under it. It binds the location service, follows the
 * driver's position, draws the markers and the route the trip screens ask for, and chooses the
 * bottom panel (home, start trip or end trip) from the running bookings it syncs with the server.
 */
public class MapHandler implements ServiceConnection, OnMapReadyCallback, LocationListener, WebServiceResponseListener {

    private static final float ZOOM = 16f;
    /**
     * A route is drawn again once the driver is this many metres from where it was drawn from.
     */
    private static final float ROUTE_REFETCH_DISTANCE = 50f;

    private MainActivity mainActivity;
    private View fl_map_layout;
    private MapFragment mapFragment;
    private GoogleMap googleMap;
    private AppBaseLocationservice locationservice;
    private GoogleApiClientHelper googleApiClientHelper;
    private Location currentLocation;
    private Fragment bottomFragment;
    private Map<String, Marker> markers = new HashMap<>();
    private Polyline routeLine;
    private LatLng routeOrigin;
    private int[] mapPadding = new int[4];
    private boolean driverDetailPending;

    /**
     * The second argument is not read: the route is drawn from the coordinates alone.
     */
    public MapHandler(MainActivity mainActivity, String key) {
        this.mainActivity = mainActivity;
        fl_map_layout = mainActivity.findViewById(R.id.fl_map_layout);
        mapFragment = new MapFragment();
        mainActivity.getFm().beginTransaction().replace(R.id.fl_map, mapFragment).commitAllowingStateLoss();
        mapFragment.getMapAsync(this);
        googleApiClientHelper = new GoogleApiClientHelper(mainActivity);
        googleApiClientHelper.addLocationListener(this);
        googleApiClientHelper.connect();
        readLastKnownLocation();
        getMyApplication().startLocationService(this);
        handleBookiing();
        callDriverDetail();
    }

    private MyApplication getMyApplication() {
        return mainActivity.getMyApplication();
    }

    //------------------------------------MAP-------------------------------------------------------------

    public MapFragment getMapFragment() {
        return mapFragment;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setPadding(mapPadding[0], mapPadding[1], mapPadding[2], mapPadding[3]);
        goToRealCurrentLocation();
    }

    private void goToRealCurrentLocation() {
        LatLng latLng = getRealCurrentLatLng();
        if (googleMap != null && latLng != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM));
        }
    }

    public void setMapPadding(int left, int top, int right, int bottom) {
        mapPadding = new int[]{left, top, right, bottom};
        if (googleMap != null) {
            googleMap.setPadding(left, top, right, bottom);
        }
    }

    public void clearMap() {
        markers.clear();
        routeLine = null;
        routeOrigin = null;
        if (googleMap != null) {
            googleMap.clear();
        }
    }

    /**
     * A marker is kept under its key, so adding the same key again replaces it. Every caller
     * passes focus false.
     */
    public void addMarker(String key, LatLng latLng, BitmapDescriptor icon, boolean focus, float[] anchor) {
        if (googleMap == null || latLng == null) {
            return;
        }
        Marker old = markers.remove(key);
        if (old != null) {
            old.remove();
        }
        markers.put(key, googleMap.addMarker(new MarkerOptions().position(latLng).icon(icon).anchor(anchor[0], anchor[1])));
    }

    /**
     * Replaces the route with a line from the driver to the target. With animateCameraToBounds the
     * camera fits both ends.
     */
    public void drawRoute(LatLng from, LatLng to, boolean animateCameraToBounds) {
        if (googleMap == null || from == null || to == null) {
            return;
        }
        if (routeLine != null) {
            routeLine.remove();
        }
        routeOrigin = from;
        routeLine = googleMap.addPolyline(new PolylineOptions().add(from, to).width(8f).color(Color.BLUE));
        if (animateCameraToBounds) {
            LatLngBounds bounds = new LatLngBounds.Builder().include(from).include(to).build();
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, Math.round(mainActivity.getResources().getDimension(R.dimen.dp20))));
        }
    }

    public boolean isNeedRouteFatchAgain(LatLng current) {
        if (routeOrigin == null) {
            return true;
        }
        float[] distance = new float[1];
        Location.distanceBetween(routeOrigin.latitude, routeOrigin.longitude, current.latitude, current.longitude, distance);
        return distance[0] > ROUTE_REFETCH_DISTANCE;
    }

    public void showLayout() {
        mainActivity.updateViewVisibitity(fl_map_layout, View.VISIBLE);
    }

    public void hideLayout() {
        mainActivity.updateViewVisibitity(fl_map_layout, View.GONE);
    }

    /**
     * The map fragment; the current-location buttons move its camera to the driver. The map's
     * location updates and its binding of the location service end with it, so the service stops
     * when MainActivity stops it for an offline driver.
     */
    public static class MapFragment extends SupportMapFragment {
        public void goToRealCurrentLocation() {
            ((MainActivity) getActivity()).getMapHandler().goToRealCurrentLocation();
        }

        @Override
        public void onDestroy() {
            MapHandler mapHandler = ((MainActivity) getActivity()).getMapHandler();
            if (mapHandler != null && mapHandler.mapFragment == this) {
                mapHandler.googleApiClientHelper.disconnect();
                try {
                    getActivity().getApplication().unbindService(mapHandler);
                } catch (IllegalArgumentException notBound) {
                }
            }
            super.onDestroy();
        }
    }

    //------------------------------------LOCATION-------------------------------------------------------------

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (!(service instanceof AppBaseLocationservice.LocationBinder)) {
            return;
        }
        locationservice = ((AppBaseLocationservice.LocationBinder) service).getLocationService();
        checkLocationSetting();
        handleBookiing();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        locationservice = null;
    }

    public AppBaseLocationservice getLocationservice() {
        return locationservice;
    }

    public GoogleApiClientHelper getGoogleApiClientHelper() {
        return googleApiClientHelper;
    }

    @Override
    public void onLocationChanged(Location location) {
        boolean first = currentLocation == null;
        currentLocation = location;
        if (first) {
            goToRealCurrentLocation();
        }
    }

    /**
     * The newest fix the framework already holds, so the position is known before the location
     * client reports one.
     */
    @SuppressLint("MissingPermission")
    private void readLastKnownLocation() {
        LocationManager locationManager = (LocationManager) mainActivity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (currentLocation == null || location.getTime() > currentLocation.getTime())) {
                currentLocation = location;
            }
        }
    }

    public Location getRealCurrentLocation() {
        return currentLocation;
    }

    public LatLng getRealCurrentLatLng() {
        return currentLocation == null ? null : new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    /**
     * Distances and times to every running booking come back through
     * MyApplication.triggerDistanceMatrixListener.
     */
    public void getDistanceAndTime() {
        if (locationservice != null && currentLocation != null) {
            locationservice.getDistanceAndTime(currentLocation);
        }
    }

    /**
     * With GPS off the system asks to turn it on; MainActivity finishes when that is refused.
     */
    private void checkLocationSetting() {
        Task<LocationSettingsResponse> task = locationservice == null ? null : locationservice.checkLocationSetting();
        if (task == null) {
            return;
        }
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException && !mainActivity.isFinishing()) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(mainActivity, 1000);
                    } catch (IntentSender.SendIntentException ignore) {
                    }
                }
            }
        });
    }

    public void onResume() {
        if (locationservice == null) {
            getMyApplication().startLocationService(this);
        } else {
            checkLocationSetting();
        }
        readLastKnownLocation();
        mainActivity.getNotificationData();
    }

    //------------------------------------BOTTOM PANEL-------------------------------------------------------------

    public Fragment getBottomFragment() {
        return bottomFragment;
    }

    public void addBottomFragment(Fragment fragment) {
        bottomFragment = fragment;
        mainActivity.getFm().beginTransaction().replace(R.id.fl_bottom_container, fragment).commitAllowingStateLoss();
    }

    public void removeBottonFragment() {
        if (bottomFragment == null) {
            return;
        }
        mainActivity.getFm().beginTransaction().remove(bottomFragment).commitAllowingStateLoss();
        bottomFragment = null;
    }

    public void showStartTripFragment(long bookingId) {
        StartTripFragment fragment = new StartTripFragment();
        fragment.setArguments(getBookingBundle(bookingId));
        addBottomFragment(fragment);
    }

    public void showEndTripFragment(long bookingId) {
        EndTripFragment fragment = new EndTripFragment();
        fragment.setArguments(getBookingBundle(bookingId));
        addBottomFragment(fragment);
    }

    private Bundle getBookingBundle(long bookingId) {
        Bundle bundle = new Bundle();
        bundle.putLong("booking_id", bookingId);
        return bundle;
    }

    /**
     * Online: a running individual booking gets its trip screen (start trip until it has started,
     * then end trip) once the location service is bound, otherwise the home panel. Offline: no
     * panel. A panel already showing the same thing, or the trip screen of a running (sharing)
     * booking opened from the seats, is kept.
     */
    public void handleBookiing() {
        UserModel userModel = getMyApplication().getUserModel();
        if (userModel == null || !userModel.isOnline()) {
            removeBottonFragment();
            return;
        }
        BookCabModel individualBooking = null;
        for (BookCabModel bookCabModel : getMyApplication().getRunningBookings()) {
            if (bookCabModel.isIndividualBooking()) {
                individualBooking = bookCabModel;
                break;
            }
        }
        if (individualBooking != null && locationservice == null) {
            return; // the trip screens use the location service once laid out: they wait for it
        }
        if (individualBooking != null && (individualBooking.isBookingAccepted() || individualBooking.isBookingArrived())) {
            if (!isShowingBooking(StartTripFragment.class, individualBooking)) {
                showStartTripFragment(individualBooking.getBooking_id());
            }
        } else if (individualBooking != null && individualBooking.isBookingStarted()) {
            if (!isShowingBooking(EndTripFragment.class, individualBooking)) {
                showEndTripFragment(individualBooking.getBooking_id());
            }
        } else if (bottomFragment instanceof SharingBookingFragment) {
            if (bottomFragment.getView() != null) {
                ((SharingBookingFragment) bottomFragment).initializeNewbooking();
            }
        } else if (!(bottomFragment instanceof StartTripFragment || bottomFragment instanceof EndTripFragment)
                || getMyApplication().getRunningBookingModelById(bottomFragment.getArguments().getLong("booking_id")) == null) {
            addBottomFragment(new SharingBookingFragment());
        }
    }

    private boolean isShowingBooking(Class<? extends Fragment> fragmentClass, BookCabModel bookCabModel) {
        return fragmentClass.isInstance(bottomFragment)
                && bottomFragment.getArguments().getLong("booking_id") == bookCabModel.getBooking_id();
    }

    /**
     * Back from a trip screen whose booking has ended (cancelled, completed, expired) shows the
     * panel handleBookiing chooses. False otherwise, so the activity closes as from the home screen.
     */
    public boolean onBackPressed() {
        if (!(bottomFragment instanceof StartTripFragment) && !(bottomFragment instanceof EndTripFragment)) {
            return false;
        }
        if (getMyApplication().getRunningBookingModelById(bottomFragment.getArguments().getLong("booking_id")) != null) {
            return false;
        }
        handleBookiing();
        return true;
    }

    //------------------------------------DRIVER DETAIL-------------------------------------------------------------

    /**
     * The home screen is in view again: bring the driver up to date when one is logged in.
     */
    public void callDriverDetail() {
        if (getMyApplication().getUserModel() != null) {
            getDriverDetail();
        }
    }

    /**
     * Asks the server for the driver (43), then for the running bookings (34); one round at a time.
     */
    public void getDriverDetail() {
        if (driverDetailPending) {
            return;
        }
        driverDetailPending = true;
        mainActivity.getWebRequestHelper().getDriverDetail(new DriverDetailRequestModel(), this);
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        mainActivity.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        if (webRequest.getWebRequestId() == 34 || !webRequest.checkSuccess()) {
            driverDetailPending = false;
        }
        if (mainActivity.isFinishing() || mainActivity.checkUnAuthCode(webRequest) || !webRequest.checkSuccess()) {
            return;
        }
        switch (webRequest.getWebRequestId()) {
            case 43:
                handleDriverDetailResponse(webRequest);
                break;
            case 34:
                handleCurrentBookingResponse(webRequest);
                break;
        }
    }

    private void handleDriverDetailResponse(WebRequest webRequest) {
        UserResponseModel responseModel = webRequest.getResponsePojo(UserResponseModel.class);
        UserModel userModel = getMyApplication().getUserModel();
        if (responseModel != null && responseModel.getData() != null && userModel != null) {
            userModel.updateDetail(responseModel.getData());
            mainActivity.updateDriverProfile(userModel);
        }
        mainActivity.getWebRequestHelper().getCurrentBooking(this);
    }

    private void handleCurrentBookingResponse(WebRequest webRequest) {
        BookingHistoryResponseModel responseModel = webRequest.getResponsePojo(BookingHistoryResponseModel.class);
        if (responseModel == null || responseModel.getData() == null) {
            return;
        }
        List<BookCabModel> bookings = responseModel.getData();
        getMyApplication().clearRunningBookingModel();
        for (BookCabModel bookCabModel : bookings) {
            getMyApplication().setRunningBookingModel(bookCabModel);
            BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
        }
        handleBookiing();
    }
}
