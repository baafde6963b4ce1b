/*
 * Builds a street booking in steps. The pickup comes from a reverse-geocoded current address, the
 * drop from place autocomplete, and for sharing the seats from a grid. Check fare and Book both
 * pass isValidTrip and then fill the same trip fields through setTrip. A fare reply reveals Book,
 * and any later change of drop or seats hides it again through resetFare. The book_cab reply opens
 * an OTP dialog; its confirmation stores the booking as the running one, closes this screen, and
 * hands off to the map's start-trip or sharing panel. The running type and seat list must be set
 * before initializeComponent, which builds the seat grid from them once.
 */
package com.driver.ui.main.booking.booktaxi;

import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.addressfetching.AddressFetchModel;
import com.addressfetching.AddressResultReceiver;
import com.addressfetching.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.model.BookCabModel;
import com.driver.model.SeatModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.BookCabRequestModel;
import com.driver.model.request_model.CheckFareRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.model.web_response.CheckFareResponseModel;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.booktaxi.adapter.SeatAadapter;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.dialog.verifybooktaxi.VerifyBookTaxiDialog;
import com.driver.ui.utilities.Validate;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.AutoCompleteAdapter;
import com.utilities.GoogleApiClientHelper;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Street pickup: the driver books a rider who hails the taxi, individually ("I") or on chosen
 * seats ("S"). Pickup is the current place, drop is searched; the fare is checked first, then the
 * booking is made and the rider's OTP confirms it in VerifyBookTaxiDialog.
 */
public class BookTaxiFragment extends AppBaseFragment {

    private TextView tv_pickup_address, tv_drop_address, tv_country_code, tv_fare, tv_check_fare, tv_book;
    private EditText et_drop_address, et_mobile;
    private RecyclerView recycler_view, rv_seats;

    /**
     * Defaults to individual. Only "S" counts as sharing, so "B" or any other value books as an
     * individual trip.
     */
    private String booking_running_type = "I";
    /**
     * Positions in currentSelectedSeats index into this list, so the two must describe the same
     * grid.
     */
    private List<SeatModel> seatList = new ArrayList<>();
    /**
     * Selected seat-grid positions; the seat number of position p is seatList.get(p).getSeat_no().
     */
    private List<Integer> currentSelectedSeats = new ArrayList<>();
    /**
     * Stays null for an individual booking, because initializeSeats returns before creating it.
     */
    private SeatAadapter seatAadapter;

    /**
     * Both stay null until the address fetch and the autocomplete detail result fill them.
     * isValidTrip refuses to send anything until both are set.
     */
    private LocationModelFull.LocationModel pickupLocation, dropLocation;

    public void setBooking_running_type(String booking_running_type) {
        this.booking_running_type = booking_running_type;
    }

    public void setSeatList(List<SeatModel> seatList) {
        this.seatList = seatList;
    }

    /**
     * Leaves exactly one selected position. For example, calling it with 2 when [0, 1] are
     * selected leaves [2].
     */
    public void setCurrentSelectedSeats(int position) {
        currentSelectedSeats.clear();
        currentSelectedSeats.add(position);
    }

    private boolean isSharing() {
        // The constant comes first, so a null type counts as not sharing instead of throwing.
        return "S".equals(booking_running_type);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_book_taxi;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        tv_pickup_address = (TextView) getView().findViewById(R.id.tv_pickup_address);
        tv_drop_address = (TextView) getView().findViewById(R.id.tv_drop_address);
        tv_country_code = (TextView) getView().findViewById(R.id.tv_country_code);
        tv_fare = (TextView) getView().findViewById(R.id.tv_fare);
        tv_check_fare = (TextView) getView().findViewById(R.id.tv_check_fare);
        tv_book = (TextView) getView().findViewById(R.id.tv_book);
        et_drop_address = (EditText) getView().findViewById(R.id.et_drop_address);
        et_mobile = (EditText) getView().findViewById(R.id.et_mobile);
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        rv_seats = (RecyclerView) getView().findViewById(R.id.rv_seats);

        tv_check_fare.setOnClickListener(this);
        tv_book.setOnClickListener(this);
        // Book stays hidden until a fare reply arrives, so the driver is shown a fare before
        // booking.
        updateViewVisibitity(tv_book, View.GONE);

        try {
            // The rider's number is taken with the driver's own country code.
            UserModel userModel = getMainActivity().getUserModel();
            if (isValidObject(userModel)) {
                tv_country_code.setText(userModel.getMobile_code());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The pickup fetch is asynchronous and fills pickupLocation later. Until it does, both
        // buttons stop at the pickup message.
        initializeSeats();
        initializeDropSearch();
        fetchPickupAddress();
    }

    private void initializeSeats() {
        if (!isSharing()) {
            updateViewVisibitity(rv_seats, View.GONE);
            return;
        }
        seatAadapter = new SeatAadapter(currentSelectedSeats, seatList);
        // The column count follows the seat count, capped at four and never below one. For
        // example, 3 seats give 3 columns, 7 seats give 4, and an empty list still gives a valid
        // span of 1.
        rv_seats.setLayoutManager(getGridLayoutManager(Math.max(1, Math.min(seatList.size(), 4))));
        rv_seats.setAdapter(seatAadapter);
        ItemClickSupport.addTo(rv_seats).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // A seat that already has a running booking cannot be chosen.
                String seatNo = String.valueOf(seatList.get(position).getSeat_no());
                // Only seats the app colours white are free. Any other colour for that seat number
                // leaves the selection and the fare as they are.
                if (MyApplication.getInstance().getSeatColor(seatNo) != Color.WHITE) {
                    return;
                }
                // The adapter changes the selection it holds; after that, the fare shown before no
                // longer matches the seats.
                seatAadapter.setSelectedSet(position);
                resetFare();
            }
        });
    }

    private void initializeDropSearch() {
        GoogleApiClientHelper googleApiClientHelper = null;
        try {
            googleApiClientHelper = getMainActivity().getMapHandler().getGoogleApiClientHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Without a Google API client no place search is wired up, so dropLocation can never be
        // set on this screen.
        if (googleApiClientHelper == null) {
            return;
        }
        AutoCompleteAdapter autoCompleteAdapter = new AutoCompleteAdapter(getActivity(), et_drop_address, recycler_view, googleApiClientHelper);
        autoCompleteAdapter.setAutoCompleteListener(new AutoCompleteAdapter.AutoCompleteListener() {
            // Typing and prediction lists are handled inside the adapter. Only the detail lookup
            // and its result change this screen's state.
            @Override
            public void getPrediction(String query) {
            }

            @Override
            public void onPredictionResult(List<LocationModelFull.LocationModel> list) {
            }

            @Override
            public void getPredicationDetail(LocationModelFull.LocationModel locationModel) {
                // The progress bar covers the detail lookup. onPredicationDetailResult dismisses
                // it, even when the lookup yields no place.
                displayProgressBar(false);
            }

            @Override
            public void onPredicationDetailResult(LocationModelFull.LocationModel locationModel) {
                dismissProgressBar();
                if (!isValidObject(locationModel)) {
                    return;
                }
                dropLocation = locationModel;
                tv_drop_address.setText(locationModel.getFulladdress());
                // The search box is emptied once a place is picked; the chosen address stays in
                // tv_drop_address.
                et_drop_address.setText("");
                hideKeyboard();
                // A new drop makes any fare already shown stale, so Book is hidden again.
                resetFare();
            }
        });
        recycler_view.setAdapter(autoCompleteAdapter);
    }

    private void fetchPickupAddress() {
        try {
            getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean success, AddressFetchModel addressFetchModel) {
                    // The result can arrive after the fragment stops being visible. It is then
                    // dropped, so the views of a screen no longer shown are left alone.
                    if (!success || addressFetchModel == null || addressFetchModel.getLocationModel() == null || !isVisible()) {
                        return;
                    }
                    pickupLocation = addressFetchModel.getLocationModel();
                    tv_pickup_address.setText(pickupLocation.getFulladdress());
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any change of the drop or the seats asks for a new fare before booking.
     */
    private void resetFare() {
        tv_fare.setText("");
        updateViewVisibitity(tv_book, View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_fare:
                hideKeyboard();
                checkFare();
                break;
            case R.id.tv_book:
                hideKeyboard();
                bookCab();
                break;
        }
    }

    /**
     * Returns false, after showing why, while the trip is not complete yet.
     */
    private boolean isValidTrip() {
        if (pickupLocation == null) {
            showErrorMsg(getString(R.string.pickup_location_not_found_msg));
            return false;
        }
        if (dropLocation == null) {
            showErrorMsg(getString(R.string.select_drop_location_msg));
            return false;
        }
        // Only sharing needs seats; an individual trip passes with none selected.
        if (isSharing() && currentSelectedSeats.isEmpty()) {
            showErrorMsg(getString(R.string.select_seat_msg));
            return false;
        }
        return true;
    }

    private void checkFare() {
        if (!isValidTrip()) {
            return;
        }
        // BookCabRequestModel extends this class, so setTrip can fill either request.
        CheckFareRequestModel requestModel = new CheckFareRequestModel();
        setTrip(requestModel);
        try {
            // onWebRequestResponse dismisses the progress bar. It is dismissed right away here
            // when the activity cannot be reached.
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().check_fare(requestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void bookCab() {
        try {
            Validate validate = getValidate();
            // A null Validate ends the booking silently. Otherwise the trip checks run before the
            // phone check, so a missing drop is reported before a bad number.
            if (validate == null || !isValidTrip() || !validate.validMobileNumber(et_mobile)) {
                return;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        BookCabRequestModel requestModel = new BookCabRequestModel();
        setTrip(requestModel);
        // isValidTrip has just confirmed that both locations are non-null.
        requestModel.pickup_address = pickupLocation.getFulladdress();
        requestModel.drop_address = dropLocation.getFulladdress();
        // This is the driver's own code, set in initializeComponent, trimmed of spaces.
        requestModel.mobile_code = tv_country_code.getText().toString().trim();
        requestModel.mobileno = et_mobile.getText().toString().trim();
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().book_cab(requestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * The trip check_fare and book_cab both send.
     */
    private void setTrip(CheckFareRequestModel requestModel) {
        requestModel.booking_running_type = booking_running_type;
        // For sharing, for example, positions [3, 1] over seats numbered 4 and 2 give "2,4"; for
        // an individual trip this is "".
        requestModel.seat_no = getSelectedSeatNumbers();
        requestModel.latitude_from = pickupLocation.getLatitude();
        requestModel.longitude_from = pickupLocation.getLongitude();
        requestModel.latitude_to = dropLocation.getLatitude();
        requestModel.longitude_to = dropLocation.getLongitude();
    }

    /**
     * The chosen seat numbers in order, comma-joined ("2,3"); "" for an individual booking.
     */
    private String getSelectedSeatNumbers() {
        if (!isSharing()) {
            return "";
        }
        // Sorting a copy leaves the live selection list untouched while seats are sent in grid
        // order. For example, positions [2, 0], with seat number 5 at 0 and 7 at 2, give "5,7".
        List<Integer> positions = new ArrayList<>(currentSelectedSeats);
        Collections.sort(positions);
        StringBuilder seats = new StringBuilder();
        for (Integer position : positions) {
            if (seats.length() > 0) {
                seats.append(",");
            }
            seats.append(seatList.get(position).getSeat_no());
        }
        return seats.toString();
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // The base class sees every response first. The progress bar is then dismissed even when
        // the fragment is no longer visible, before the visibility check drops the rest.
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (!isVisible()) {
            return;
        }
        // Any other successful request id is ignored on this screen.
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // check fare
                case 21:
                    handleCheckFareResponse(webRequest);
                    break;
                // book cab
                case 22:
                    handleBookCabResponse(webRequest);
                    break;
            }
        } else {
            // A failure shows the server's message only when it carries one; otherwise nothing is
            // shown here.
            String errorMsg = webRequest.getErrorMessageFromResponse();
            if (isValidString(errorMsg)) {
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    private void handleCheckFareResponse(WebRequest webRequest) {
        CheckFareResponseModel responseModel = webRequest.getResponsePojo(CheckFareResponseModel.class);
        // A reply without data leaves Book hidden, so the driver has to check the fare again.
        if (!isValidObject(responseModel) || !isValidObject(responseModel.getData())) {
            return;
        }
        // currency_symbol comes from the base fragment, and the formatted payable fare is appended
        // to it.
        tv_fare.setText(currency_symbol + responseModel.getData().getFinal_payble_fareText());
        updateViewVisibitity(tv_book, View.VISIBLE);
    }

    private void handleBookCabResponse(WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (!isValidObject(responseModel) || !isValidObject(responseModel.getData())) {
            return;
        }
        // The server's message tells that the OTP went to the rider.
        showCustomToast(responseModel.getMessage());
        // Declared final so the listener can dismiss this same dialog once the OTP is confirmed.
        final VerifyBookTaxiDialog verifyBookTaxiDialog = new VerifyBookTaxiDialog();
        verifyBookTaxiDialog.setBookCabModel(responseModel.getData());
        verifyBookTaxiDialog.setListener(new VerifyBookTaxiDialog.OnVerifyOtpConfirmListener() {
            @Override
            public void onVerifyOtpConfirmListener(BookCabModel bookCabModel) {
                // The dialog is dismissed before onBookingConfirmed, which then pops this screen.
                verifyBookTaxiDialog.dismiss();
                onBookingConfirmed(bookCabModel);
            }
        });
        try {
            verifyBookTaxiDialog.show(getMainActivity().getFm(), VerifyBookTaxiDialog.class.getSimpleName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * The confirmed booking runs from now on: this screen closes, an individual booking opens its
     * start-trip panel and a sharing booking refreshes the seat grid.
     */
    private void onBookingConfirmed(BookCabModel bookCabModel) {
        try {
            // Held before going back, since this fragment is detached by then.
            MainActivity mainActivity = getMainActivity();
            ((MyApplication) mainActivity.getApplication()).setRunningBookingModel(bookCabModel);
            // Written to the local booking table before this screen is popped.
            BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
            mainActivity.onBackPressed();
            // isSharing reads this fragment's own field, which keeps its value after the fragment
            // is detached.
            if (isSharing()) {
                Fragment bottomFragment = mainActivity.getMapHandler().getBottomFragment();
                // The sharing panel is refreshed only when it is the bottom fragment now shown;
                // otherwise nothing is refreshed.
                if (bottomFragment instanceof SharingBookingFragment) {
                    ((SharingBookingFragment) bottomFragment).initializeNewbooking();
                }
            } else {
                // An individual booking goes straight to the start-trip panel for its booking id.
                mainActivity.getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
