/*
 * Shows the summary of a finished booking: status stamp, times, addresses, fare breakdown, tolls
 * and a route map. The owner must call setBookCabModel and setFromEndTrip before
 * initializeComponent runs, because that method reads both. It builds the views, fills them from
 * the model, then loads the map. When the booking has no map URL, the fragment asks the server to
 * save one. A successful reply with request id 45 stores the URL and reloads the map. Leaving
 * through the fare-details button or detaching deletes this booking's rows from the local booking
 * and route tables.
 */
package com.driver.ui.main.booking.trip_details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.BookCabModel;
import com.driver.model.FareModel;
import com.driver.model.NightChargeModel;
import com.driver.model.PeakHourChargeModel;
import com.driver.model.PromocodeModel;
import com.driver.model.TotalTaxModel;
import com.driver.model.TotalTollsModel;
import com.driver.model.web_response.BookingRouteImageSavedResponseModel;
import com.driver.ui.main.dialog.rating.RatingDialog;
import com.driver.ui.main.dialog.tollsdetail.TollsDetailDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

public class TripDetailsFragment extends AppBaseFragment {
    /**
     * When this is null, setData fills nothing and loadRouteImage returns at once, so the screen
     * keeps its layout defaults.
     */
    private BookCabModel bookCabModel;
    private TextView tv_booking_id, tv_booking_status, tv_license_plate_no, tv_start_time, tv_fare_details,
            tv_booking_time, tv_end_time, tv_cancel_time, tv_pickup_address, tv_drop_address, tv_travel_time, tv_final_payable_fare,
            tv_total_distances, tv_base_fare, tv_distance, tv_time, tv_booking_fee, tv_peak_charge, tv_night_charge, tv_cancellation_fare,
            tv_ride_fare, tv_minimum_fare, tv_taxes, tv_payable_fare, tv_wallet_money, tv_final_payable_fare_small,
            tv_promocode, tv_tolls_fare, tv_seat_number;
    private RelativeLayout rl_night_charge, rl_promocode, rl_peak_hour, rl_minimum_fare, rl_cancellation_fare,rl_tolls_fare;
    private ImageView iv_status_img, iv_route_image;
    private LinearLayout ll_start_time, ll_booking_time, ll_end_time, ll_cancel_time, ll_wallet, ll_hide_fares;
    private ProgressBar pb_route;
    private RelativeLayout rl_route;
    /**
     * Read only in initView, so setting it after initializeComponent has no effect. When true, the
     * fare-details button is shown, and tapping it leads to rating or back home.
     */
    private boolean isFromEndTrip;

    public void setFromEndTrip(boolean fromEndTrip) {
        isFromEndTrip = fromEndTrip;
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_trip_details;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        // initView must run before setData, because setData writes into the views it looks up. The
        // map loads last, so the fragment is already its own web-request callback if a save
        // request is needed.
        initView();
        setData();
        loadRouteImage();
    }

    private void initView() {
        tv_fare_details = (TextView) getView().findViewById(R.id.tv_fare_details);
        ll_hide_fares = (LinearLayout) getView().findViewById(R.id.ll_hide_fares);
        tv_booking_id = (TextView) getView().findViewById(R.id.tv_booking_id);
        tv_booking_status = (TextView) getView().findViewById(R.id.tv_booking_status);
        tv_license_plate_no = (TextView) getView().findViewById(R.id.tv_license_plate_no);
        ll_start_time = (LinearLayout) getView().findViewById(R.id.ll_start_time);
        tv_start_time = (TextView) getView().findViewById(R.id.tv_destination_time);
        ll_booking_time = (LinearLayout) getView().findViewById(R.id.ll_booking_time);
        tv_booking_time = (TextView) getView().findViewById(R.id.tv_booking_time);
        tv_pickup_address = (TextView) getView().findViewById(R.id.tv_pickup_address);
        ll_end_time = (LinearLayout) getView().findViewById(R.id.ll_end_time);
        tv_end_time = (TextView) getView().findViewById(R.id.tv_end_time);
        ll_cancel_time = (LinearLayout) getView().findViewById(R.id.ll_cancel_time);
        tv_cancel_time = (TextView) getView().findViewById(R.id.tv_cancel_time);
        tv_drop_address = (TextView) getView().findViewById(R.id.tv_drop_address);
        tv_travel_time = (TextView) getView().findViewById(R.id.tv_travel_time);
        tv_final_payable_fare = (TextView) getView().findViewById(R.id.tv_final_payable_fare);
        tv_total_distances = (TextView) getView().findViewById(R.id.tv_total_distances);
        tv_seat_number = (TextView) getView().findViewById(R.id.tv_seat_number);
        tv_base_fare = (TextView) getView().findViewById(R.id.tv_base_fare);
        tv_distance = (TextView) getView().findViewById(R.id.tv_distance);
        tv_time = (TextView) getView().findViewById(R.id.tv_time);
        tv_booking_fee = (TextView) getView().findViewById(R.id.tv_booking_fee);
        rl_peak_hour = (RelativeLayout) getView().findViewById(R.id.rl_peak_hour);
        tv_peak_charge = (TextView) getView().findViewById(R.id.tv_peak_charge);
        rl_night_charge = (RelativeLayout) getView().findViewById(R.id.rl_night_charge);
        tv_night_charge = (TextView) getView().findViewById(R.id.tv_night_charge);
        tv_ride_fare = (TextView) getView().findViewById(R.id.tv_ride_fare);
        rl_minimum_fare = (RelativeLayout) getView().findViewById(R.id.rl_minimum_fare);
        tv_minimum_fare = (TextView) getView().findViewById(R.id.tv_minimum_fare);
        tv_taxes = (TextView) getView().findViewById(R.id.tv_taxes);
        tv_payable_fare = (TextView) getView().findViewById(R.id.tv_payable_fare);
        ll_wallet = (LinearLayout) getView().findViewById(R.id.ll_wallet);
        tv_wallet_money = (TextView) getView().findViewById(R.id.tv_wallet_money);
        tv_final_payable_fare_small = (TextView) getView().findViewById(R.id.tv_final_payable_fare_small);
        rl_cancellation_fare = (RelativeLayout) getView().findViewById(R.id.rl_cancellation_fare);
        tv_cancellation_fare = (TextView) getView().findViewById(R.id.tv_cancellation_fare);
        iv_route_image = (ImageView) getView().findViewById(R.id.iv_route_image);
        pb_route = (ProgressBar) getView().findViewById(R.id.pb_route);
        rl_promocode = (RelativeLayout) getView().findViewById(R.id.rl_promocode);
        tv_promocode = (TextView) getView().findViewById(R.id.tv_promocode);
        rl_route = (RelativeLayout) getView().findViewById(R.id.rl_route);
        rl_tolls_fare=(RelativeLayout)getView().findViewById(R.id.rl_tolls_fare);
        tv_tolls_fare=(TextView)getView().findViewById(R.id.tv_tolls_fare);
        iv_status_img = (ImageView) getView().findViewById(R.id.iv_status_img);
        // Optional fare rows start hidden. setData shows each one only when the model has the
        // matching charge, wallet money, promocode or tolls.
        updateViewVisibitity(rl_minimum_fare, View.GONE);
        updateViewVisibitity(ll_wallet, View.GONE);
        updateViewVisibitity(rl_peak_hour, View.GONE);
        updateViewVisibitity(rl_night_charge, View.GONE);
        updateViewVisibitity(rl_promocode, View.GONE);
        updateViewVisibitity(tv_fare_details, View.GONE);
        updateViewVisibitity(rl_tolls_fare, View.GONE);
        if (isFromEndTrip) {
            updateViewVisibitity(tv_fare_details,View.VISIBLE);
            tv_fare_details.setOnClickListener(this);
        }
        // The route area is fixed at 30% of the screen height. Its parent must be a LinearLayout
        // for this cast to work.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_route.getLayoutParams();
        params.height = DeviceScreenModel.getInstance().getHeight(0.3f);
        rl_route.setLayoutParams(params);

        // Taps on the tolls row go to onClick. showTollsDetail opens a dialog only when there are
        // toll entries, so other taps do nothing.
        rl_tolls_fare.setOnClickListener(this);
    }

    private void loadRouteImage() {
        if (!isValidObject(bookCabModel)) {
            return;
        }
        // The map is skipped when the fragment is not attached or not visible. Both Glide and the
        // web request need a live host.
        if (getActivity() == null || !isVisible()) {
            return;
        }

        String imgUrl = bookCabModel.getTravel_route_map();
        // With no map URL, this asks the server to save the route image for the booking and
        // returns. The reply comes back through onWebRequestResponse, which calls this method
        // again once the URL is set. An IllegalAccessException from getMainActivity is only
        // printed, and no map is shown.
        if (!isValidString(imgUrl)) {
            try {
                getMainActivity().getWebRequestHelper().bookingRouteImageSave(bookCabModel.getBooking_id(), this);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return;
        }

        // The grid background stays as a placeholder until the image arrives. The progress bar is
        // hidden on both success and failure. Returning false from the listener lets Glide still
        // set the image or the error itself. With DiskCacheStrategy.ALL, Glide caches both the
        // source and the resized image.
        Glide.with(this).load(imgUrl)
                .placeholder(R.drawable.map_grid_bg).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                updateViewVisibitity(pb_route, View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                           boolean isFirstResource) {
                updateViewVisibitity(pb_route, View.GONE);
                return false;
            }
        }).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_route_image);
    }

    private void setData() {
        if (bookCabModel == null) {
            return;
        }
        tv_booking_id.setText("Booking ID-" + bookCabModel.getBooking_id());
        // The seat line appears only for sharing bookings, so a reused layout never shows a stale
        // seat number.
        if (bookCabModel.isSharingBooking()) {
            tv_seat_number.setVisibility(View.VISIBLE);
            tv_seat_number.setText("Seat No : " + bookCabModel.getSeat_no());
        } else {
            tv_seat_number.setVisibility(View.GONE);
        }
        // status 5: completed trip
        if (bookCabModel.getStatus() == 5) {
            // A completed trip shows the fare breakdown, start and end times, and the start and
            // end addresses. Every other status takes the cancelled branch, with booking and
            // cancel times, the pickup and drop addresses, and the cancellation fare instead.
            iv_status_img.setImageResource(R.mipmap.stamp_completed);
            iv_status_img.setColorFilter(getResources().getColor(R.color.color_green));
            updateViewVisibitity(ll_hide_fares, View.VISIBLE);
            updateViewVisibitity(rl_cancellation_fare, View.GONE);
            updateViewVisibitity(ll_start_time, View.VISIBLE);
            updateViewVisibitity(ll_end_time, View.VISIBLE);
            updateViewVisibitity(ll_booking_time, View.GONE);
            updateViewVisibitity(ll_cancel_time, View.GONE);
            updateViewVisibitity(tv_license_plate_no, View.VISIBLE);
            if (bookCabModel.getRider() != null) {
                tv_booking_status.setText(bookCabModel.getRider().getName());
            }
            if (bookCabModel.getTaxi() != null) {
                tv_license_plate_no.setText(bookCabModel.getTaxi().getLicense_plate_no());
            }
            tv_start_time.setText(bookCabModel.getFormattedBookingStartTime(2));
            tv_end_time.setText(bookCabModel.getFormattedBookingEndTime(2));
            tv_pickup_address.setText(bookCabModel.getStart_address());
            tv_drop_address.setText(bookCabModel.getEnd_address());
        } else {
            iv_status_img.setImageResource(R.mipmap.stamp_cancelled);
            iv_status_img.setColorFilter(getResources().getColor(R.color.red));

            // The plate is hidden only when no driver is assigned. Otherwise it keeps its layout
            // visibility and takes the taxi's plate when a taxi exists.
            if (bookCabModel.getDriver() == null) {
                updateViewVisibitity(tv_license_plate_no, View.GONE);
            }
            updateViewVisibitity(ll_hide_fares, View.GONE);
            updateViewVisibitity(rl_cancellation_fare, View.VISIBLE);
            updateViewVisibitity(ll_start_time, View.GONE);
            updateViewVisibitity(ll_end_time, View.GONE);
            updateViewVisibitity(ll_booking_time, View.VISIBLE);
            updateViewVisibitity(ll_cancel_time, View.VISIBLE);
            if (bookCabModel.getTaxi() != null) {
                tv_license_plate_no.setText(bookCabModel.getTaxi().getLicense_plate_no());
            }

            tv_booking_time.setText(bookCabModel.getFormattedBookingTime(2));
            tv_cancel_time.setText(bookCabModel.getFormattedBookingCancelTime(2));
            tv_pickup_address.setText(bookCabModel.getPickup_address());
            tv_drop_address.setText(bookCabModel.getDrop_address());
            // status 6: cancelled by the rider
            if (bookCabModel.getStatus() == 6) {
                tv_booking_status.setText(getString(R.string.cancel_by_rider));
            } else {
                tv_booking_status.setText(getString(R.string.cancel_by_driver));
            }
        }

        tv_travel_time.setText(bookCabModel.getTotal_travel_timeText());
        tv_total_distances.setText(bookCabModel.getTotal_distanceText());

        FareModel fareModel = bookCabModel.getFare();
        if (fareModel != null) {
            // The minimum-fare row appears only when the trip fare fell below the fare actually
            // applied. For example, a trip fare of 40 with an applied fare of 60 shows the minimum
            // charge for the booking's seat count.
            if (fareModel.getTrip_fare() < fareModel.getApplied_fare()) {
                updateViewVisibitity(rl_minimum_fare, View.VISIBLE);
                String minimum_charge = currency_symbol + fareModel.getMinimum_chargeText(bookCabModel.getSeat_no_count());
                tv_minimum_fare.setText(minimum_charge);
            } else {
                updateViewVisibitity(rl_minimum_fare, View.GONE);
            }
            tv_cancellation_fare.setText(currency_symbol + fareModel.getCancellation_fareText());
            tv_final_payable_fare.setText(currency_symbol + fareModel.getFinal_payble_fareText());
            tv_base_fare.setText(currency_symbol + fareModel.getBase_fareText(bookCabModel.getSeat_no_count()));
            tv_distance.setText(currency_symbol + fareModel.getKm_chargesText());
            tv_time.setText(currency_symbol + fareModel.getTime_chargesText());
            tv_booking_fee.setText(currency_symbol + fareModel.getBooking_feeText());
            PeakHourChargeModel peakHourChargeModel = fareModel.getPeak_hour_charge();
            if (peakHourChargeModel != null) {
                updateViewVisibitity(rl_peak_hour, View.VISIBLE);
                tv_peak_charge.setText(currency_symbol + peakHourChargeModel.getPeak_hour_charge_amountText());
            } else {
                updateViewVisibitity(rl_peak_hour, View.GONE);
            }
            NightChargeModel nightChargeModel = fareModel.getNight_charge();
            if (nightChargeModel != null) {
                updateViewVisibitity(rl_night_charge, View.VISIBLE);
                tv_night_charge.setText(currency_symbol + nightChargeModel.getNight_charge_amountText());
            } else {
                updateViewVisibitity(rl_night_charge, View.GONE);
            }
            tv_ride_fare.setText(currency_symbol + fareModel.getTrip_fareText());
            tv_minimum_fare.setText(currency_symbol + fareModel.getMinimum_chargeText(bookCabModel.getSeat_no_count()));
        }

        TotalTaxModel taxModel = bookCabModel.getTotal_tax();
        if (taxModel != null) {
            // With no tax model, the taxes text keeps whatever the layout holds.
            tv_taxes.setText(currency_symbol + taxModel.getTax_amountText());
        }
        if (fareModel != null) {
            tv_payable_fare.setText(currency_symbol + fareModel.getPayble_fare());
            // The wallet row is shown only for a positive amount, so zero or a negative value
            // hides it.
            if (fareModel.getWallet_money() > 0) {
                updateViewVisibitity(ll_wallet, View.VISIBLE);
                tv_wallet_money.setText(currency_symbol + fareModel.getWallet_moneyText());
            } else {
                updateViewVisibitity(ll_wallet, View.GONE);
            }
            tv_final_payable_fare_small.setText(currency_symbol + fareModel.getFinal_payble_fareText());
        }

        PromocodeModel promocodeModel = bookCabModel.getPromocode();
        if (promocodeModel != null) {
            updateViewVisibitity(rl_promocode, View.VISIBLE);
            tv_promocode.setText(currency_symbol + promocodeModel.getPromocode_amount());
        } else {
            updateViewVisibitity(rl_promocode, View.GONE);
        }

        TotalTollsModel tollsModel = bookCabModel.getTotal_tolls();


        // The tolls row needs a tolls model with a positive total. showTollsDetail checks the same
        // thing and also needs a non-empty toll list, so a visible row can still open nothing.
        if (isValidObject(tollsModel)&& tollsModel.getToll_fare()>0) {
            updateViewVisibitity(rl_tolls_fare,View.VISIBLE);
            tv_tolls_fare.setText(currency_symbol + tollsModel.getToll_fareText());

        } else {
            updateViewVisibitity(rl_tolls_fare, View.GONE);
        }



    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the tolls row and the fare-details button have this fragment as their listener. The
        // fare-details button exists only in the end-of-trip mode.
        if (id == R.id.rl_tolls_fare) {
            showTollsDetail();
        } else if (id == R.id.tv_fare_details) {
            // A rider with a positive id gets the rating dialog, which returns home after rating.
            // Without one, the screen returns home at once.
            if (bookCabModel.getRider() != null && bookCabModel.getRider().getRider_id() > 0) {
                showRatingDialog();
            } else {
                goBackHome();
            }
        }

    }

    private void showTollsDetail() {
        TotalTollsModel totalTollsModel = bookCabModel.getTotal_tolls();
        if (isValidObject(totalTollsModel) && totalTollsModel.getToll_fare() > 0 && isValidObject(totalTollsModel.getTolls()) && totalTollsModel.getTolls().size() > 0) {
            TollsDetailDialog tollsDetailDialog = new TollsDetailDialog();
            tollsDetailDialog.setTotalTollsModel(totalTollsModel);
            try {
                // If getMainActivity throws IllegalAccessException, the trace is printed and no
                // dialog appears.
                tollsDetailDialog.show(getMainActivity().getFm(), tollsDetailDialog.getClass().getSimpleName());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void showRatingDialog() {
        RatingDialog ratingDialog = new RatingDialog();
        ratingDialog.setBookCabModel(bookCabModel);
        ratingDialog.setRatingListener(new RatingDialog.RatingListener() {
            @Override
            public void onRatingListener() {
                ratingDialog.dismiss();
                goBackHome();
            }
        });

        // The dialog is shown through the child fragment manager. Its listener dismisses it and
        // then leaves through goBackHome, so rating always ends on the previous screen.
        ratingDialog.show(getChildFm(), RatingDialog.class.getSimpleName());
    }

    private void goBackHome() {
        if (bookCabModel != null) {
            // Deletes this booking's local booking and route rows, then pops the screen with a
            // back press. onDetach repeats the same deletions by booking id, so the rows are
            // removed however the fragment is left.
            BookingTable.getInstance().deleteBooking(bookCabModel.getBooking_id());
            TravelRouteTable.getInstance().deleteRoute(bookCabModel.getBooking_id());
        }
        getActivity().onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (bookCabModel != null) {
            BookingTable.getInstance().deleteBooking(bookCabModel.getBooking_id());
            TravelRouteTable.getInstance().deleteRoute(bookCabModel.getBooking_id());
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Failed requests are ignored here after the base class has seen them, and unmatched
        // request ids fall through the switch.
        if (webRequest.checkSuccess()) {
            int req_id = webRequest.getWebRequestId();
            switch (req_id) {
                // route image save request
                case 45:
                    handleSaveRouteImageResponse(webRequest);
                    break;
            }
        }
    }

    private void handleSaveRouteImageResponse(WebRequest webRequest) {
        BookingRouteImageSavedResponseModel responsePojo = webRequest.getResponsePojo(BookingRouteImageSavedResponseModel.class);
        // The saved map URL is written back into the model before loadRouteImage runs again, so
        // that call takes the Glide branch when the URL is valid.
        if (isValidObject(responsePojo) && bookCabModel != null) {
            bookCabModel.setTravel_route_map(responsePojo.getData());
            loadRouteImage();
        }
    }
}
