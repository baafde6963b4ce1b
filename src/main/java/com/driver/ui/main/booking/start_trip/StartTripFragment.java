/*
 * Shows the driver one running booking on its way to pickup. It lists the rider's details, draws
 * the route from the current position to the pickup point, and lets the driver mark arrival, start
 * the trip (with an OTP when the rider made the booking), cancel, navigate or call. The booking is
 * never cached: each method looks it up again by the "booking_id" argument in the application's
 * running bookings, so it sees the latest stored model. Web responses, rider-cancel push
 * notifications and booking-status helper updates all store the new state and then call
 * handleBookingStatusUpdate. That method either changes the button text, hands over to the
 * end-trip screen, or removes the booking and leaves. Listeners are registered in onResume and
 * released in onPause.
 */
package com.driver.ui.main.booking.start_trip;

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
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;
import com.driver.model.TravelRouteModel;
import com.driver.model.request_model.DriverArivedRequestModel;
import com.driver.model.request_model.StartBookingRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.dialog.cancelbooking.CancelBookingDialog;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.main.dialog.starttrip_otpdialog.StartTripOtpDialog;
import com.driver.ui.utilities.BookingStatusHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.medy.retrofitwrapper.WebRequest;

import java.util.List;

/**
 * Receives push notifications, booking status updates, location changes and distance-matrix
 * results through the four listener interfaces it implements. Clicks arrive through onClick, which
 * dispatches on the view id.
 */
public class StartTripFragment extends AppBaseFragment implements PushNotificationHelper.PushNotificationHelperListener, BookingStatusHelper.BookingStatusHelperListener, LocationListener, DistanceMatrixHandler.DistanceMatrixListener {

    private static final String TAG = StartTripFragment.class.getSimpleName();
    /**
     * Stays null if the application throws while handing it out, so onResume and onPause check it
     * before adding or removing the listener.
     */
    private PushNotificationHelper pushNotificationHelper;
    /**
     * Created only if the booking can be resolved when the components are initialized. It is never
     * created later, so every use is guarded.
     */
    private BookingStatusHelper bookingStatusHelper;
    private TextView tv_rider_name, tv_rider_phone, tv_booking_id, tv_start_trip, tv_destination_time, tv_distance, tv_address, tv_cancel;
    private ImageView iv_rider_image, iv_current_loc, iv_navigation;
    private ProgressBar pb_image, pb_distance, pb_time;
    private LinearLayout ll_call;

    /**
     * Its measured height becomes the bottom map padding, so it is read only after the first
     * layout pass.
     */
    private LinearLayout ll_start_trip;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_start_trip;
    }

    /**
     * Finds the views and binds click handling. Map work waits for the first global layout because
     * it needs measured view sizes.
     */
    @Override
    public void initializeComponent() {
        try {
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // A missing or unknown booking id leaves bookingStatusHelper null, which disables status
        // updates for this screen.
        BookCabModel bookCabModel = getBookingModel();
        if (isValidObject(bookCabModel)) {
            bookingStatusHelper = BookingStatusHelper.getNewInstances(((MainActivity) getActivity()), bookCabModel);
        }

        iv_rider_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
        tv_address = (TextView) getView().findViewById(R.id.tv_address);
        tv_rider_name = (TextView) getView().findViewById(R.id.tv_rider_name);
        tv_rider_phone = (TextView) getView().findViewById(R.id.tv_rider_phone);
        tv_distance = (TextView) getView().findViewById(R.id.tv_distance);
        tv_start_trip = (TextView) getView().findViewById(R.id.tv_start_trip);

        tv_booking_id = (TextView) getView().findViewById(R.id.tv_booking_id);

        ll_start_trip = (LinearLayout) getView().findViewById(R.id.ll_start_trip);

        iv_current_loc = (ImageView) getView().findViewById(R.id.iv_current_loc);


        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);

        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        pb_distance = (ProgressBar) getView().findViewById(R.id.pb_distance);

        iv_navigation = (ImageView)getView(). findViewById(R.id.iv_navigation);
        ll_call = (LinearLayout)getView(). findViewById(R.id.ll_call);

        tv_destination_time = (TextView) getView().findViewById(R.id.tv_destination_time);
        pb_time = (ProgressBar) getView().findViewById(R.id.pb_time);

        // Before layout, ll_start_trip.getHeight() would return 0 and the map footer padding would
        // be lost. The listener removes itself first, so initializeUI runs exactly once.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initializeUI();
            }
        });

        tv_start_trip.setOnClickListener(this);
        iv_current_loc.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_navigation.setOnClickListener(this);
        ll_call.setOnClickListener(this);
    }

    /**
     * Requests distance and time as soon as the view exists. Results reach
     * onDistanceMatrixRequestEnd only while this fragment is registered with the application,
     * which happens from onResume to onPause.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        callDistanceMatrix();
    }

    private void callDistanceMatrix() {
        try {
            getMainActivity().getMapHandler().getDistanceAndTime();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the map, fills the header with the booking id, rider name and pickup address, loads
     * the rider photo, places the pickup marker, draws the route with focus, and pads the map.
     * Nothing happens past clearMap when the booking cannot be resolved.
     */
    private void initializeUI() {
        try {
            getMainActivity().getMapHandler().clearMap();
            BookCabModel bookCabModel = getBookingModel();
            if (isValidObject(bookCabModel)) {

                getMainActivity().getMapHandler().getLocationservice().getTolls();

                tv_booking_id.setText("Booking ID: " + bookCabModel.getBooking_id());
                RiderModel riderModel = bookCabModel.getRider();

                // The image spinner is shown before the load starts. Both Glide callbacks hide it
                // again and return false, so Glide still performs its normal handling of the
                // result or error on iv_rider_image.
                updateViewVisibitity(pb_image,View.VISIBLE);

                if (isValidObject(riderModel)) {
                    tv_rider_name.setText(riderModel.getName());
                    tv_address.setText(bookCabModel.getPickup_address());

                    Glide.with(this)
                            .load(riderModel.getImage())
                            .placeholder(R.drawable.profile)
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    updateViewVisibitity(pb_image,View.GONE);
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    updateViewVisibitity(pb_image,View.GONE);
                                    return false;
                                }
                            })
                            .into(iv_rider_image);
                } else {
                    // With no rider model there is no load to wait for, so the spinner is hidden
                    // at once and the default profile image is shown.
                    updateViewVisibitity(pb_image,View.GONE);
                    iv_rider_image.setImageResource(R.drawable.profile);
                }

                addMarkers();
                // Passing true focuses the first route drawing; later redraws from location
                // updates pass false.
                drawRouteFromCurrentLocationToPickup(true);

                // The top padding is the dp20 dimension converted to pixels and rounded. The
                // bottom padding equals the start-trip panel's height, so the route is not drawn
                // underneath that panel.
                int headerHeight = Math.round(getResources().getDimension(R.dimen.dp20));
                int footerHeight = ll_start_trip.getHeight();
                getMainActivity().getMapHandler().setMapPadding(0, headerHeight, 0, footerHeight);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the notification, distance-matrix and location listeners. It runs
     * handleBookingStatusUpdate before attaching the status listener and starting updates, so a
     * status that changed while paused is applied first; that may close this screen immediately.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        try {
            getMyApplication().addDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (isValidObject(bookingStatusHelper)) {
            handleBookingStatusUpdate();
            bookingStatusHelper.setBookingStatusHelperListener(this);
            bookingStatusHelper.startBookingUpdater();
        }

        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().addLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes the registrations made in onResume and stops the booking updater, so no callback
     * touches this fragment's views while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            getMainActivity().getMapHandler().getGoogleApiClientHelper().removeLocationListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (isValidObject(pushNotificationHelper)) {
            pushNotificationHelper.removeNotificationHelperListener(this);
        }

        try {
            getMyApplication().removeDistanceMatrixListener(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (isValidObject(bookingStatusHelper)) {
            bookingStatusHelper.stopBookingUpdater(true);
        }
    }

    /**
     * Returns null when the fragment has no arguments or the application lookup throws. A missing
     * "booking_id" is read as 0. Every caller checks the result before using it.
     */
    private BookCabModel getBookingModel() {
        Bundle bundle = getArguments();
        if (!isValidObject(bundle)) {
            return null;
        }
        long booking_id = bundle.getLong("booking_id", 0);
        BookCabModel bookCabModel = null;
        try {
            bookCabModel = getMyApplication().getRunningBookingModelById(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return bookCabModel;
    }

    /**
     * Draws the route from the current LatLng to the booking's pickup LatLng. The focus flag is
     * passed through unchanged to the map handler.
     */
    private void drawRouteFromCurrentLocationToPickup(boolean focus) {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }

        try {
            getMainActivity().getMapHandler().drawRoute(getCurrentLatLng(), bookCabModel.getPickupLatLng(), focus);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a single marker under the key "PICKUP" at the pickup position, using the pickup_marker
     * icon and the given float pair.
     */
    private void addMarkers() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }

        try {
            getMainActivity().getMapHandler().addMarker
                    ("PICKUP", bookCabModel.getPickupLatLng(), BitmapDescriptorFactory.fromResource(R.mipmap.pickup_marker), false, new float[]{0.5f, 1f});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the current address asynchronously, then fills the start coordinates and address
     * and submits the start request. The progress bar shown by startTrip stays up on success until
     * onWebRequestResponse dismisses it.
     */
    public void getStartAddress(final StartBookingRequestModel requestModel) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean addressFound, AddressFetchModel fetchModel) {
                    boolean success = false;
                    if (addressFound) {
                        LocationModelFull.LocationModel locationModel = fetchModel.getLocationModel();
                        if (locationModel != null) {
                            requestModel.start_lat = locationModel.getLatitude();
                            requestModel.start_lng = locationModel.getLongitude();
                            requestModel.start_address = locationModel.getFulladdress();
                            success = true;

                            submitToServer(requestModel);
                        }
                    }

                    // success stays false when no address was found or the location model is null.
                    // Only then is the spinner dismissed here, because no web request was sent
                    // that would dismiss it.
                    if (!success) {
                        dismissProgressBar();
                    }
                }
            });
        } catch (IllegalAccessException e) {
            // Dismisses the spinner when getCurrentAddress throws, because no address callback or
            // web request will follow.
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Same flow as getStartAddress, but it fills the arrival fields and sends the driver-arrived
     * request.
     */
    public void getArrivalAddress(final DriverArivedRequestModel requestModel) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean addressFound, AddressFetchModel fetchModel) {
                    boolean success = false;
                    if (addressFound) {
                        LocationModelFull.LocationModel locationModel = fetchModel.getLocationModel();
                        if (locationModel != null) {
                            requestModel.arrived_lat = locationModel.getLatitude();
                            requestModel.arrived_lng = locationModel.getLongitude();
                            requestModel.arrived_address = locationModel.getFulladdress();
                            success = true;

                            driverArrived(requestModel);
                        }
                    }

                    if (!success) {
                        dismissProgressBar();
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Status 1 sends the arrival request; any other status starts the trip. Example: status 3 on a
     * booking made by the rider opens the OTP dialog, and the entered OTP goes to startTrip. A
     * booking not made by the rider starts with an empty OTP.
     */
    private void tripButtonClicked() {
        BookCabModel bookingModel = getBookingModel();
        if (!isValidObject(bookingModel)) {
            return;
        }

        int status = bookingModel.getStatus();
        if (status == 1) {
            arrivedTrip();
        } else {
            if (bookingModel.isBookingFromRider()) {
                showStartTripOtpDialog();
            } else {
                startTrip("");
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

            case R.id.tv_cancel:
                cancelBooking();
                break;

            case R.id.tv_start_trip:
                tripButtonClicked();
                break;

            // Opens navigation to the pickup coordinates and pickup address. It does nothing if
            // the booking cannot be resolved.
            case R.id.iv_navigation:
                BookCabModel bookCabModel = getBookingModel();
                if (isValidObject(bookCabModel)) {
                    openGoogleMapNavigation(bookCabModel.getPickupLatLng(), bookCabModel.getPickup_address());
                }
                break;

            case R.id.ll_call:
                call();
                break;
        }
    }

    /**
     * Returns silently when the booking, its rider or the formatted phone text is missing or
     * invalid.
     */
    private void call() {
        BookCabModel bookingModel = getBookingModel();
        if (bookingModel == null) {
            return;
        }

        RiderModel riderModel = bookingModel.getRider();
        if (riderModel == null) {
            return;
        }

        String phone = riderModel.getFormattedPhoneText();
        if (!isValidString(phone)) {
            return;
        }

        try {
            getMainActivity().makeCall(phone);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the cancel dialog for the current booking. The callback compares the stored status
     * with the status in the returned model. Only when they differ is the returned model stored
     * and the status handled again; for example, a returned status 7 removes the booking and
     * leaves the screen.
     */
    private void cancelBooking() {
        BookCabModel bookCabModel = getBookingModel();
        if (!isValidObject(bookCabModel)) {
            return;
        }

        CancelBookingDialog cancelBookingDialog = new CancelBookingDialog();
        cancelBookingDialog.setBookCabModel(bookCabModel);
        cancelBookingDialog.setListener(new CancelBookingDialog.BokkingCancelListener() {
            @Override
            public void onBookingCanceled(BookCabModel bookCabModel) {
                BookCabModel bookingModel = getBookingModel();
                if (!isValidObject(bookingModel)) {
                    return;
                }

                if (bookingModel.getStatus() != bookCabModel.getStatus()) {
                    try {
                        getMyApplication().setRunningBookingModel(bookCabModel);
                        handleBookingStatusUpdate();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        cancelBookingDialog.show(getFragmentManager(), cancelBookingDialog.getClass().getSimpleName());
    }

    /**
     * Shows the progress bar before any async work. When the driver is near the pickup point, the
     * booking's pickup coordinates and address are sent directly and no geocoding is done;
     * otherwise the current address is fetched first. Each path ends in onWebRequestResponse or in
     * a dismissProgressBar call.
     */
    private void startTrip(String otp) {
        BookCabModel bookingModel = getBookingModel();
        if (!isValidObject(bookingModel)) {
            return;
        }

        StartBookingRequestModel requestModel = new StartBookingRequestModel();
        requestModel.booking_id = bookingModel.getBooking_id();
        requestModel.otp = otp;

        try {
            displayProgressBar(false);

            if (bookingModel.isNearByPickup(getCurrentLocation())) {
                requestModel.start_lat = bookingModel.getLatitude_from();
                requestModel.start_lng = bookingModel.getLongitude_from();
                requestModel.start_address = bookingModel.getPickup_address();

                submitToServer(requestModel);

            } else {
                getStartAddress(requestModel);
            }

        } catch (IllegalAccessException e) {
            // Dismisses the spinner when getCurrentLocation throws, because no request was sent.
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Mirrors startTrip for the arrival request. Near the pickup point it sends the pickup data;
     * elsewhere it sends the geocoded current address.
     */
    private void arrivedTrip() {
        BookCabModel bookingModel = getBookingModel();
        if (!isValidObject(bookingModel)) {
            return;
        }

        DriverArivedRequestModel requestModel = new DriverArivedRequestModel();
        requestModel.booking_id = bookingModel.getBooking_id();

        try {
            displayProgressBar(false);

            if (bookingModel.isNearByPickup(getCurrentLocation())) {
                requestModel.arrived_lat = bookingModel.getLatitude_from();
                requestModel.arrived_lng = bookingModel.getLongitude_from();
                requestModel.arrived_address = bookingModel.getPickup_address();

                driverArrived(requestModel);

            } else {
                getArrivalAddress(requestModel);
            }

        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * The dialog is dismissed before startTrip runs, and it is shown on the child fragment
     * manager.
     */
    private void showStartTripOtpDialog() {
        final StartTripOtpDialog dialog = new StartTripOtpDialog();
        dialog.setListener(new StartTripOtpDialog.OnVerifyOtpConfirmListener() {
            @Override
            public void onVerifyOtpConfirmListener(String otp) {
                dialog.dismiss();
                startTrip(otp);
            }
        });
        dialog.show(getChildFm(), StartTripOtpDialog.class.getSimpleName());
    }

    /**
     * Sends the start request with this fragment as the callback; the reply comes back through
     * onWebRequestResponse.
     */
    private void submitToServer(StartBookingRequestModel requestModel) {
        try {
            getMainActivity().getWebRequestHelper().start_booking(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Sends the driver-arrived request with this fragment as the callback. The spinner is
     * dismissed only if the activity call throws.
     */
    private void driverArrived(DriverArivedRequestModel requestModel) {
        try {
            getMainActivity().getWebRequestHelper().driver_arrived(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * The progress bar is dismissed for every response, success or failure. Successful responses
     * are routed by request id: 25 to the start handler, 26 to the tolls handler, 47 to the
     * arrival handler. Among failures, id 25 gets its own error handling; any other failure shows
     * the server's error message only when it is non-empty.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();

        if (webRequest.isSuccess()) {
            int webRequestId = webRequest.getWebRequestId();

            switch (webRequestId) {
                case 25:
                    handleStartBookingResponse(webRequest);
                    break;

                case 26:
                    handleGetTollsResponse(webRequest);
                    break;

                case 47:
                    handleDriverArrivedResponse(webRequest);
                    break;
            }

        } else {
            if (webRequest.getWebRequestId() == 25) {
                handleStartBookingErrorResponse(webRequest);
                return;
            }

            String errorMessage = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMessage)){
                webRequest.showInvalidResponse(errorMessage);
            }
        }
    }

    /**
     * Shows the server message, then stores the returned booking in the application and in the
     * booking table before re-dispatching. If the returned status is 3, for example, the button
     * text changes to StartTrip.
     */
    private void handleDriverArrivedResponse(WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        try {
            if (isValidObject(responseModel)) {

                showCustomToast(responseModel.getMessage());

                getMyApplication().setRunningBookingModel(responseModel.getData());
                BookingTable.getInstance().addOrUpdateBooking(responseModel.getData());

                handleBookingStatusUpdate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs both the parsed response and the request model stored as the "start_trip" extra. If
     * either is missing, nothing changes. When both are present, it stores the returned booking
     * the same way as the arrival handler.
     */
    private void handleStartBookingResponse(WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        StartBookingRequestModel requestModel = (StartBookingRequestModel) webRequest.getExtraData("start_trip");
        try {
            if (isValidObject(responseModel) && isValidObject(requestModel)) {

                showCustomToast(responseModel.getMessage());

                getMyApplication().setRunningBookingModel(responseModel.getData());
                BookingTable.getInstance().addOrUpdateBooking(responseModel.getData());

                handleBookingStatusUpdate();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Error code 42 removes the booking locally and leaves the screen. Otherwise, a returned
     * booking whose status differs from the running one is applied. For status 5 the status
     * updater is restarted instead of applying the status directly. For any other status, for
     * example 6, the status is copied onto the running model and dispatched.
     */
    private void handleStartBookingErrorResponse(WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        StartBookingRequestModel requestModel = (StartBookingRequestModel) webRequest.getExtraData("start_trip");
        if (!isValidObject(responseModel) || !isValidObject(requestModel)){
            return;
        }

        showCustomToast(responseModel.getMessage());

        int code = responseModel.getCode();
        if (code == 42){

            unAuthBookingUpdateUi(requestModel.booking_id);

        } else {
            BookCabModel bookCabModel = responseModel.getData();
            if (!isValidObject(bookCabModel)) {
                return;
            }

            BookCabModel bookingModel = getBookingModel();
            if (!isValidObject(bookingModel)) {
                return;
            }

            if (bookingModel.getStatus() != bookCabModel.getStatus()) {

                if (bookCabModel.getStatus() == 5) {
                    if (bookingStatusHelper != null)
                        bookingStatusHelper.startBookingUpdater();

                } else {
                    bookingModel.setStatus(bookCabModel.getStatus());
                    handleBookingStatusUpdate();
                }
            }
        }
    }

    /**
     * Clears any route points stored for the booking, then inserts the given point. After this
     * call the stored route for the booking starts at this point.
     */
    public void saveTravelRoute(long booking_id, double latitude, double longitude) {

        TravelRouteTable.getInstance().deleteRoute(booking_id);

        TravelRouteModel travelRouteModel = new TravelRouteModel();
        travelRouteModel.booking_id = booking_id;
        travelRouteModel.latitude = latitude;
        travelRouteModel.longitude = longitude;

        TravelRouteTable.getInstance().addToTravelRoutes(travelRouteModel);
    }

    private void handleGetTollsResponse(WebRequest webRequest) {
    }

    /**
     * Acts only on rider-cancellation notifications that carry booking details for this same
     * booking id and a different status. The new status is copied onto the running model, stored
     * and dispatched; status 6, for example, shows the cancelled message and returns home.
     */
    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {
        AppNotificationModel notificationModel = (AppNotificationModel) notificationModal;
        if (!isValidObject(notificationModel)) {
            return;
        }

        if (notificationModel.isBookingCancelledByRider()) {
            BookCabModel bookCabModel = notificationModel.getBookingDetail();

            if (isValidObject(bookCabModel)) {

                BookCabModel bookingModel = getBookingModel();
                if (!isValidObject(bookingModel)) {
                    return;
                }

                if (!bookingModel.isSameBookingId(bookCabModel)) return;

                if (bookingModel.getStatus() != bookCabModel.getStatus()) {
                    try {
                        bookingModel.setStatus(bookCabModel.getStatus());
                        getMyApplication().setRunningBookingModel(bookingModel);
                        handleBookingStatusUpdate();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reacts to status changes only. An update with the same status is ignored even if other
     * fields differ.
     */
    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {
        if (!isValidObject(bookCabModel)) {
            return;
        }

        BookCabModel bookingModel = getBookingModel();
        if (!isValidObject(bookingModel)) {
            return;
        }

        if (!isValidObject(bookCabModel)) {
            return;
        }

        if (bookingModel.getStatus() != bookCabModel.getStatus()) {
            try {
                getMyApplication().setRunningBookingModel(bookCabModel);
                handleBookingStatusUpdate();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The single place where a booking status turns into UI. Statuses -1 and 0 remove the booking
     * and leave. 6 and 7 follow the cancelled path. 1 and 3 only change the button text. 4 hands
     * over to the end-trip screen. 5 saves the booking, deletes its toll data and goes back. Any
     * other value leaves the screen unchanged.
     */
    private void handleBookingStatusUpdate() {
        BookCabModel bookingModel = getBookingModel();
        if (!isValidObject(bookingModel)) {
            return;
        }

        int status = bookingModel.getStatus();
        switch (status) {

            case -1:
                unAuthBookingUpdateUi(bookingModel.getBooking_id());
                break;

            case 0:
                unAuthBookingUpdateUi(bookingModel.getBooking_id());
                break;

            case 6:
                cancelledBookingUpdateUi(bookingModel);
                break;

            case 7:
                cancelledBookingUpdateUi(bookingModel);
                break;

            case 1:
                tv_start_trip.setText(getResources().getString(R.string.Arrived));
                break;

            case 3:
                tv_start_trip.setText(getResources().getString(R.string.StartTrip));
                break;

            case 4:
                tripStarted(bookingModel);
                break;

            case 5:
                BookingTable.getInstance().addOrUpdateBooking(bookingModel);
                try {

                    getMainActivity().getMapHandler().getLocationservice().deleteToll(bookingModel.getBooking_id());
                    getActivity().onBackPressed();

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Stores the started booking in the application and the booking table, and resets the travel
     * route to the trip's start coordinates. Only then does it ask the map handler to show the
     * end-trip screen for this booking id.
     */
    private void tripStarted(BookCabModel bookingModel) {
        if (!isValidObject(bookingModel)) {
            return;
        }

        try {

            long booking_id = bookingModel.getBooking_id();
            double start_lat = bookingModel.getStart_lat();
            double start_lng = bookingModel.getStart_lng();

            getMyApplication().setRunningBookingModel(bookingModel);
            BookingTable.getInstance().addOrUpdateBooking(bookingModel);

            saveTravelRoute(booking_id, start_lat, start_lng);

            getMainActivity().getMapHandler().showEndTripFragment(booking_id);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rider-cancelled message appears only for status 6, while both 6 and 7 clear local data
     * and go home. The running booking is removed by seat number here, whereas
     * unAuthBookingUpdateUi removes it by booking id.
     */
    private void cancelledBookingUpdateUi(BookCabModel bookingModel) {
        if (!isValidObject(bookingModel)) {
            return;
        }

        try {
            if (bookingModel.getStatus() == 6) {
                showMessageDialog(getString(R.string.app_name), "Booking is cancelled by rider.");
            }

            long bookingId = bookingModel.getBooking_id();
            BookingTable.getInstance().deleteBooking(bookingId);
            getMainActivity().getMapHandler().getLocationservice().deleteToll(bookingId);
            getMyApplication().removeRunningBookingModel(bookingModel.getSeat_no());

            goBackToHome();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog on the activity's fragment manager rather than the child manager, so it can
     * remain after this fragment leaves.
     */
    public void showMessageDialog(String title, String message) {
        MessageDialog messageDialog = MessageDialog.getNewInstance(title, message);
        try {
            messageDialog.show(getMainActivity().getFm(), MessageDialog.class.getSimpleName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void goBackToHome() {
        getActivity().onBackPressed();
    }

    /**
     * Deletes the stored booking and its toll data, removes the running model by id, then leaves
     * the screen.
     */
    private void unAuthBookingUpdateUi(long bookingId){
        try {
            BookingTable.getInstance().deleteBooking(bookingId);
            getMainActivity().getMapHandler().getLocationservice().deleteToll(bookingId);
            getMyApplication().removeRunningBookingModelById(bookingId);

            goBackToHome();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the route without focusing, and only when the map handler reports that the new
     * position requires fetching the route again.
     */
    @Override
    public void onLocationChanged(Location location) {
        try {
            boolean isNeedFatch = getMainActivity().getMapHandler().isNeedRouteFatchAgain(new LatLng(location.getLatitude(), location.getLongitude()));
            if (isNeedFatch){
                drawRouteFromCurrentLocationToPickup(false);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDistanceMatrixRequestStart() {

    }

    /**
     * Uses only the first model and its first destination, and ignores results for a different
     * booking id. The UI update is posted to the UI thread only while the activity is valid and
     * the fragment is visible. The spinners become INVISIBLE rather than GONE, so the layout keeps
     * their space.
     */
    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> models) {

        if (models != null && models.size() > 0) {
            final DistanceMatrixModel model = models.get(0);
            BookCabModel bookCabModel = getBookingModel();
            if (bookCabModel == null) return;
            if (model.getBooking_id() != bookCabModel.getBooking_id()) return;

            List<DistanceMatrixModel.DestinationModel> destinationModels = model.getDestinationModelList();
            if (destinationModels != null && destinationModels.size() > 0) {

                final DistanceMatrixModel.DestinationModel destinationModel = destinationModels.get(0);

                if (isValidActivity() && isVisible())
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

}
