/*
 * Shows the trip in progress for one running booking and lets the driver end it, send an SOS,
 * navigate to the drop point or recentre the map. The booking is looked up again on each use, by
 * the "booking_id" argument, among the application's running bookings, and most handlers return
 * early when it is gone. Listeners for push notifications, distance matrix results, booking status
 * polling and location updates are registered in onResume and removed in onPause. Ending a trip
 * picks an end point, adds it to the stored route, converts the route to kilometres and posts it.
 * A status change from the server reply or from polling then leads to cleanup for status -1 or to
 * completion for status 5.
 */
package com.driver.ui.main.booking.endtrip;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.addressfetching.AddressFetchModel;
import com.addressfetching.AddressResultReceiver;
import com.addressfetching.LocationModelFull;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.TravelRouteModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.EndTripRequestModel;
import com.driver.model.request_model.SosRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.utilities.BookingStatusHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceBaseResponseModel;

import java.util.List;

public class EndTripFragment extends AppBaseFragment implements PushNotificationHelper.PushNotificationHelperListener, BookingStatusHelper.BookingStatusHelperListener, LocationListener, DistanceMatrixHandler.DistanceMatrixListener {
    private static final String TAG = "EndTripFragment";

    private ImageView iv_rider_image, iv_current_loc;

    private TextView tv_address, tv_rider_name, tv_rider_phone, tv_destination_time, tv_distance, tv_end_trip, tv_booking_id;

    private LinearLayout ll_end_trip;
    private ProgressBar pb_image, pb_distance, pb_time;
    ImageView iv_navigation;
    ImageView iv_sos;

    /**
     * Taken from the application. It stays null if the getter throws, so onResume and onPause
     * check it before use.
     */
    private PushNotificationHelper pushNotificationHelper;
    /**
     * Created only if a booking exists when the fragment is initialized, so the lifecycle methods
     * guard it with isValidObject.
     */
    private BookingStatusHelper bookingStatusHelper;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_end_trip;
    }

    @Override
    public void initializeComponent() {
        //-----------Push Notification Helper-----------------
        try {
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //-----------Booking Status Helper----------------
        BookCabModel bookCabModel = getBookingModel();
        if (isValidObject(bookCabModel)) {
            bookingStatusHelper = BookingStatusHelper.getNewInstances((MainActivity) getActivity(), bookCabModel);
        }
        //--------------UI Componrnts----------------
        iv_rider_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
        tv_address = (TextView) getView().findViewById(R.id.tv_address);
        tv_rider_name = (TextView) getView().findViewById(R.id.tv_rider_name);
        tv_rider_phone = (TextView) getView().findViewById(R.id.tv_rider_phone);
        tv_destination_time = (TextView) getView().findViewById(R.id.tv_destination_time);
        tv_distance = (TextView) getView().findViewById(R.id.tv_distance);
        tv_end_trip = (TextView) getView().findViewById(R.id.tv_end_trip);
        tv_booking_id = (TextView) getView().findViewById(R.id.tv_booking_id);
        iv_current_loc = (ImageView) getView().findViewById(R.id.iv_current_loc);
        ll_end_trip = (LinearLayout) getView().findViewById(R.id.ll_end_trip);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        pb_distance = (ProgressBar) getView().findViewById(R.id.pb_distance);
        pb_time = (ProgressBar) getView().findViewById(R.id.pb_time);
        iv_sos = getView().findViewById(R.id.iv_sos);
        iv_navigation = getView().findViewById(R.id.iv_navigation);

        //--------Event Listeners----------------
        iv_current_loc.setOnClickListener(this);
        tv_end_trip.setOnClickListener(this);
        iv_sos.setOnClickListener(this);
        iv_navigation.setOnClickListener(this);

        // Defers initializeUI until the view has been laid out, because the map padding needs the
        // measured height of ll_end_trip, which is 0 before layout. The listener removes itself
        // first, so it runs only once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initializeUI();
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for distance and time to the drop point. The result reaches
        // onDistanceMatrixRequestEnd only while this fragment is registered through
        // addDistanceMatrixListener in onResume.
        callDistanceMatrix();
    }

    private void callDistanceMatrix() {
        try {
            getMainActivity().getMapHandler().getDistanceAndTime();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //-----------Push Notification Helper-----------------
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        //--------------Distance Matrix Handler-----------------------
        try {
            getMyApplication().addDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //-----------Booking Status Helper---------------
        if (isValidObject(bookingStatusHelper)) {
            bookingStatusHelper.setBookingStatusHelperListener(this);
            // Starts polling for booking status. Each result arrives in onBookingUpdate, and
            // onPause stops the polling with stopBookingUpdater(true).
            bookingStatusHelper.startBookingUpdater();
        }
        //-----------Current Location Listener-----------
        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().addLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        BookCabModel bookingModel = getBookingModel();
        // Leaves the screen if the running booking for this argument no longer exists. The
        // listeners registered above are still removed in onPause.
        if (bookingModel == null) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().removeLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //-----------Push Notification Helper-----------------
        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        //--------------Distance Matrix Handler-----------------------
        try {
            getMyApplication().removeDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        //-----------Booking Status Helper---------------
        if (isValidObject(bookingStatusHelper)) {
            bookingStatusHelper.stopBookingUpdater(true);
        }
    }

    /**
     * Clears the map, fills in the rider and booking fields, then pads the map so the route is not
     * hidden behind the bottom panel. It finishes by adding the drop marker and drawing the route
     * with a camera animation. An exception anywhere in the sequence stops the remaining steps.
     */
    private void initializeUI() {
        try {
            getMainActivity().getMapHandler().clearMap();
            // The phone view is hidden here even though its text is still filled in below.
            tv_rider_phone.setVisibility(View.GONE);
            BookCabModel bookCabModel = getBookingModel();
            if (!isValidObject(bookCabModel)) {
                return;
            }
            //--------Trigger getting toll from current location-----------------------------------
            getMainActivity().getMapHandler().getLocationservice().getTolls();
            //-----RIDER-------------------------------
            RiderModel riderModel = bookCabModel.getRider();
            tv_booking_id.setText("Booking ID: " + bookCabModel.getBooking_id());
            tv_destination_time.setText(bookCabModel.getFormattedBookingStartTime(4));

            // The spinner is shown before the image load. Both Glide callbacks hide it and return
            // false, so Glide still places the loaded image or the placeholder itself.
            updateViewVisibitity(pb_image, View.VISIBLE);
            if (isValidObject(riderModel)) {
                tv_rider_phone.setText(riderModel.getPhone());
                tv_rider_name.setText(riderModel.getName());
                Glide.with(this)
                        .load(riderModel.getImage())
                        .placeholder(R.drawable.profile)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                updateViewVisibitity(pb_image, View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                updateViewVisibitity(pb_image, View.GONE);
                                return false;
                            }
                        })
                        .into(iv_rider_image);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
                iv_rider_image.setImageResource(R.drawable.profile);
            }
            //---------ADDRESS--------------------------
            tv_address.setText(bookCabModel.getDrop_address());
            // Without a drop address both fields stay "N/A" and the spinners are hidden. With one,
            // the fields are blanked and the spinners stay visible until
            // onDistanceMatrixRequestEnd fills in the text.
            tv_distance.setText("N/A");
            tv_destination_time.setText("N/A");
            //----------------------------------------------------------------------------------------
            if (!bookCabModel.hasDropAddress()) {
                updateViewVisibitity(pb_distance, View.INVISIBLE);
                updateViewVisibitity(pb_time, View.INVISIBLE);
            } else {
                tv_distance.setText("");
                tv_destination_time.setText("");
                updateViewVisibitity(pb_distance, View.VISIBLE);
                updateViewVisibitity(pb_time, View.VISIBLE);
            }

            // Top padding is the dp20 dimension and bottom padding is the measured panel height,
            // which is why this runs after layout.
            getMainActivity().getMapHandler().setMapPadding(0,
                    Math.round(getResources().getDimension(R.dimen.dp20)),
                    0,
                    ll_end_trip.getHeight());

            //-------------------------------------------------------------------------------------------
            addMarkers();
            drawRouteFromCurrentLocationToDrop(true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the route from the current position to the drop point, and does nothing without a drop
     * address. The animate flag is true for the first draw and false for redraws caused by
     * location changes, so the camera does not jump on every update.
     */
    private void drawRouteFromCurrentLocationToDrop(boolean animateCameraToBounds) {
        BookCabModel bookCabModel = getBookingModel();
        if (isValidObject(bookCabModel) && bookCabModel.hasDropAddress()) {
            try {
                getMainActivity().getMapHandler().drawRoute(getCurrentLatLng(), bookCabModel.getDropLatLng(), animateCameraToBounds);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The anchor {0.5, 1.0} puts the bottom centre of the icon on the drop coordinates. The marker
     * is keyed "DROP".
     */
    private void addMarkers() {
        BookCabModel bookCabModel = getBookingModel();
        if (isValidObject(bookCabModel) && bookCabModel.hasDropAddress()) {

            try {
                //--------------ADDING DROP MARKER-----------------------------------------------------------

                getMainActivity().getMapHandler().addMarker("DROP",
                        bookCabModel.getDropLatLng(),
                        BitmapDescriptorFactory.fromResource(R.mipmap.drop_marker),
                        false,
                        new float[]{0.5f, 1.0f});


            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_current_loc:
                try {
                    getMainActivity().zoomToCurrentLocation();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_end_trip:
                endTrip();
                break;
            case R.id.iv_navigation:

                // Navigation needs the running booking, because it targets that booking's drop
                // coordinates and address.
                BookCabModel bookCabModel = getBookingModel();

                if(isValidObject(bookCabModel)) {
                    openGoogleMapNavigation(bookCabModel.getDropLatLng(), bookCabModel.getDrop_address());
                }

                break;
            case R.id.iv_sos: {
                sos();
            }
            break;
        }
    }

    /**
     * Sends an SOS with the booking id and current coordinates. If the web helper, booking or
     * location is missing, it returns before showing progress. The reply is handled in
     * onWebRequestResponse under id 46.
     */
    private void sos() {
        try {
            WebRequestHelper webRequestHelper = getMainActivity().getWebRequestHelper();
            if (!isValidObject(webRequestHelper)) {
                return;
            }
            BookCabModel bookingModel = getBookingModel();
            if (!isValidObject(bookingModel)) {
                return;
            }

            LatLng latLng = getCurrentLatLng();
            if (!isValidObject(latLng)) {
                return;
            }

            SosRequestModel requestModel = new SosRequestModel();
            requestModel.booking_id = bookingModel.getBooking_id();
            requestModel.lat = latLng.latitude;
            requestModel.lng = latLng.longitude;
            // The progress bar shown here is dismissed in onWebRequestResponse, which runs for
            // every reply.
            displayProgressBar(false);
            webRequestHelper.sos(requestModel, this);
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Builds the end trip request. When the driver is near the drop point, the booked drop
     * coordinates and address become the end point and the request is sent at once. Otherwise the
     * current address is looked up asynchronously first. Progress is shown before branching, and
     * each failure path dismisses it.
     */
    private void endTrip() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }
        EndTripRequestModel requestModel = new EndTripRequestModel();

        requestModel.booking_id = bookCabModel.getBooking_id();
        requestModel.travel_distance = 1.0f;
        try {
            displayProgressBar(false);
            if (bookCabModel.isNearByDrop(getCurrentLocation())) {
                requestModel.end_lat = bookCabModel.getLatitude_to();
                requestModel.end_lng = bookCabModel.getLongitude_to();
                requestModel.end_address = bookCabModel.getDrop_address();
                submitToServer(requestModel);
            } else {
                getEndAddress(requestModel);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }


    }

    /**
     * Fills the end point from the looked-up current address and submits. If the lookup fails or
     * returns no location model, it only dismisses progress, so the trip is not ended and the
     * driver can tap again.
     */
    public void getEndAddress(final EndTripRequestModel requestModel) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean success, AddressFetchModel addressFetchModel) {
                    if (success) {
                        LocationModelFull.LocationModel locationModel = addressFetchModel.getLocationModel();
                        if (locationModel != null) {
                            requestModel.end_lat = locationModel.getLatitude();
                            requestModel.end_lng = locationModel.getLongitude();
                            requestModel.end_address = locationModel.getFulladdress();
                            submitToServer(requestModel);
                            return;
                        }
                    }
                    dismissProgressBar();
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * saveTravelRoute must run before the route is read back, so the end point becomes the last
     * route point and is counted in the distance.
     */
    private void submitToServer(EndTripRequestModel requestModel) {
        try {
            BookCabModel bookCabModel = getBookingModel();
            if (bookCabModel != null) {
                saveTravelRoute(requestModel);
                List<TravelRouteModel> travelRouteModels = TravelRouteTable.getInstance().getTravelRoute(bookCabModel.getBooking_id());
                requestModel.travel_route = travelRouteModels;
                float distance = getTravelDistance(travelRouteModels);
                // This replaces the 1.0f set in endTrip with the distance from the stored route.
                requestModel.travel_distance = distance;
                getMainActivity().getWebRequestHelper().end_trip(requestModel, this);
            } else {
                // No request is sent if the running booking is gone.
                dismissProgressBar();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Adds up the straight-line distance in metres between each pair of consecutive route points
     * using Location.distanceTo. A null, empty or single-point list totals 0. Totals of 100 m or
     * less are reported as 0. Larger totals are divided by 1000, so legs of 60 m and 90 m give 150
     * m, which becomes 0.15, while 80 m in total becomes 0.0.
     */
    private float getTravelDistance(List<TravelRouteModel> routeModels) {
        // assuming it is distance in meter && calculating distance in Km
        float distance = 0.0f;
        if (routeModels != null) {
            for (int i = 0; i < routeModels.size() - 1; i++) {
                final double lat1 = routeModels.get(i).latitude;
                final double lng1 = routeModels.get(i).longitude;
                Location locationA = new Location("src");
                locationA.setLatitude(lat1);
                locationA.setLongitude(lng1);
                final double lat2 = routeModels.get(i + 1).latitude;
                final double lng2 = routeModels.get(i + 1).longitude;
                Location locationB = new Location("des");
                locationB.setLatitude(lat2);
                locationB.setLongitude(lng2);
                final float distanceInMeter = locationA.distanceTo(locationB);
                distance = distance + distanceInMeter;
            }
        }
        // change distance to Km from meter if distance more than 100 meter,
        distance = distance > 100.0f ? (distance / 1000) : 0.0f;
        // The value is passed through getValidDecimalFormat and parsed back into a float.
        return Float.parseFloat(getValidDecimalFormat(distance));
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Progress is dismissed for every reply, success or failure, before the reply is
        // dispatched by request id.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // end trip
                case 31:
                    handleEndTripResponse(webRequest);
                    break;
                // sos
                case 46: {
                    handleSosResponse(webRequest);
                }
                break;
            }

        } else {
            String message = webRequest.getErrorMessageFromResponse();
            // On failure, the server message is shown only when it is a non-empty string.
            if (isValidString(message))
                webRequest.showInvalidResponse(message);
        }
    }

    private void handleSosResponse(WebRequest webRequest) {
        if (!isValidObject(webRequest)) {
            return;
        }
        WebServiceBaseResponseModel responsePojo = webRequest.getBaseResponsePojo();
        if (!isValidObject(responsePojo)) {
            return;
        }
        showCustomToast(responsePojo.getMessage());
    }

    /**
     * Reads the reply data and the request model attached under "end_trip". Nothing happens unless
     * the running booking, the reply and the request model all exist. The reply's booking replaces
     * the running model only when its status differs, and only then is the status change handled.
     */
    private void handleEndTripResponse(WebRequest webRequest) {
        BookCabResponseModel responsePojo = webRequest.getResponsePojo(BookCabResponseModel.class);
        EndTripRequestModel requestModel = (EndTripRequestModel) webRequest.getExtraData("end_trip");

        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }

        if (isValidObject(responsePojo) && isValidObject(requestModel)) {
            showCustomToast(responsePojo.getMessage());
            try {
                BookCabModel statusModel = responsePojo.getData();
                if (statusModel.getStatus() != bookCabModel.getStatus()) {
                    getMyApplication().setRunningBookingModel(responsePojo.getData());
                    handleBookingStatusUpdate();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBookingUpdate(BookCabModel bookingUpdateModel) {
        // Polling reports the booking repeatedly. Only a status that differs from the stored one
        // replaces the running model and is handled, so repeated reports with the same status do
        // nothing.
        if (isValidObject(bookingUpdateModel)) {
            BookCabModel bookingModel = getBookingModel();
            if (!isValidObject(bookingModel)) {
                return;
            }

            if (bookingModel.getStatus() != bookingUpdateModel.getStatus()) {
                try {
                    getMyApplication().setRunningBookingModel(bookingUpdateModel);
                    handleBookingStatusUpdate();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    private void handleBookingStatusUpdate() {
        BookCabModel bookCabModel = getBookingModel();

        if (isValidObject(bookCabModel)) {
            int status = bookCabModel.getStatus();
            // Status -1 goes to unAuthBookingUpdateUi and status 5 goes to tripCompleted. Any
            // other status leaves the screen unchanged.
            if (status == -1) {
                unAuthBookingUpdateUi(bookCabModel.getBooking_id());
            } else if (status == 5) {
                tripCompleted(bookCabModel);
            }
        }
    }

    /**
     * Deletes the local booking row, its tolls and the running model, then replaces the bottom
     * panel with SharingBookingFragment.
     */
    private void unAuthBookingUpdateUi(long booking_id) {
        try {
            BookingTable.getInstance().deleteBooking(booking_id);
            //---------Remove Toll------------------------------------
            getMainActivity().getMapHandler().getLocationservice().deleteToll(booking_id);
            getMyApplication().removeRunningBookingModelById(booking_id);
            getMainActivity().getMapHandler().addBottomFragment(new SharingBookingFragment());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Saves the finished booking locally, removes the running model by seat number and deletes the
     * booking's tolls. An online driver simply goes back. Otherwise the map and bottom panel are
     * cleared and the receipt screen opens.
     */
    private void tripCompleted(BookCabModel bookCabModel) {
        BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
        try {
            getMyApplication().removeRunningBookingModel(bookCabModel.getSeat_no());
            //---------Remove Toll------------------------------------
            getMainActivity().getMapHandler().getLocationservice().deleteToll(bookCabModel.getBooking_id());
            UserModel userModel = getMyApplication().getUserModel();
            if (isValidObject(userModel) && userModel.isOnline()) {
                getActivity().onBackPressed();
            } else {
                getMainActivity().getMapHandler().clearMap();
                getMainActivity().getMapHandler().removeBottonFragment();
                openCompletedRecipt();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void openCompletedRecipt() {
        // The receipt uses whatever getCompletedBooking returns from the table, not the model
        // passed to tripCompleted. If that is null, no screen opens.
        BookCabModel bookCabModel = BookingTable.getInstance().getCompletedBooking();
        if (bookCabModel != null) {
            TripDetailsFragment fragment = new TripDetailsFragment();
            fragment.setBookCabModel(bookCabModel);
            fragment.setFromEndTrip(true);

            try {
                getMainActivity().changeFragment(fragment, true, true, 0, R.anim.right_in, 0, 0, R.anim.left_out, false);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            // The route is redrawn only when the map handler reports that the new position needs a
            // fresh route. Passing false avoids animating the camera each time.
            if (getMainActivity().getMapHandler().isNeedRouteFatchAgain(new LatLng(location.getLatitude(), location.getLongitude()))) {
                drawRouteFromCurrentLocationToDrop(false);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDistanceMatrixRequestStart() {

    }

    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> modelList) {
        // Uses only the first result and its first destination, and only when the result's booking
        // id matches the running booking. The views are updated on the UI thread, and only while
        // the activity is valid and the fragment is visible.
        if (modelList != null && modelList.size() > 0) {
            DistanceMatrixModel distanceMatrixModel = modelList.get(0);
            BookCabModel bookCabModel = getBookingModel();
            if (bookCabModel == null) {
                return;
            }
            if (distanceMatrixModel == null || distanceMatrixModel.getBooking_id() != bookCabModel.getBooking_id()) {
                return;
            }
            List<DistanceMatrixModel.DestinationModel> destinationlist = distanceMatrixModel.getDestinationModelList();
            if (!isValidObject(destinationlist) || destinationlist.size() <= 0) {
                return;
            }
            final DistanceMatrixModel.DestinationModel destinationModel = destinationlist.get(0);
            if (isValidActivity() && isVisible()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateViewVisibitity(pb_distance, View.INVISIBLE);
                        updateViewVisibitity(pb_time, View.INVISIBLE);
                        tv_distance.setText(destinationModel.getDistance_text());
                        tv_destination_time.setText(destinationModel.getDuration_text());
                    }
                });
            }

        }
    }

    /**
     * Adds the request's end coordinates to the stored route as a point tagged with the booking
     * id.
     */
    public void saveTravelRoute(EndTripRequestModel requestModel) {
        BookCabModel bookCabModel = getBookingModel();
        if (isValidObject(bookCabModel)) {
            TravelRouteModel travelRouteModel = new TravelRouteModel();
            travelRouteModel.booking_id = bookCabModel.getBooking_id();
            travelRouteModel.latitude = requestModel.end_lat;
            travelRouteModel.longitude = requestModel.end_lng;
            TravelRouteTable.getInstance().addToTravelRoutes(travelRouteModel);
        }

    }

    /**
     * Reads "booking_id" from the arguments, defaulting to 0, and looks it up on every call, so
     * each caller sees the latest model set by setRunningBookingModel. It returns null when there
     * are no arguments or the lookup throws; in the second case it also dismisses the progress
     * bar.
     */
    private BookCabModel getBookingModel() {
        Bundle bundle = getArguments();
        if (!isValidObject(bundle)) {
            return null;
        }
        long booking_id = bundle.getLong("booking_id", 0);
        try {
            return getMyApplication().getRunningBookingModelById(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
        return null;
    }

    /**
     * Push notifications are subscribed to in onResume, but received ones are ignored here.
     */
    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {

    }
}
