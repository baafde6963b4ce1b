/*
 * Runs a booking screen where each seat of the online taxi is a grid cell, with an optional
 * embedded SelectBookingFragment and wallet, earnings, profile and go-home controls. One
 * BookingStatusHelper is kept for each running booking held by the application. The helpers start
 * in onResume, stop in onPause, and report back through onBookingUpdate, which stores a changed
 * booking and passes its id to handleBookingStatusUpdate. A booking whose status is one of four
 * listed values is removed from the application, the booking table and the location service, and
 * then the grid is refreshed. Tapping a seat opens booking for an empty seat, or shows the
 * start-trip or end-trip panel for the booking in it.
 */
package com.driver.ui.main.booking.selectsharingbooking;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.database.tables.BookingTable;
import com.driver.model.BookCabModel;
import com.driver.model.SeatModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.HomeEnableRequestModel;
import com.driver.preferences.UserPrefs;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.selectbooking.SelectBookingFragment;
import com.driver.ui.main.booking.selectsharingbooking.adapter.SharingBookingAdapter;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.utilities.BookingStatusHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SharingBookingFragment extends AppBaseFragment implements PushNotificationHelper.PushNotificationHelperListener,
       BookingStatusHelper.BookingStatusHelperListener, UserPrefs.UserPrefsListener{
    private RecyclerView recycler_view;
    private SharingBookingAdapter adapter;
    private FrameLayout fl_child_container;
    private ImageView iv_current_loc;
    private LinearLayout ll_view;
    private LinearLayout ll_wallet, ll_earnings, ll_profile;
    /**
     * Holds one helper for each running booking, rebuilt by setUpBookings; onResume, onPause and
     * initializeNewbooking walk it to start or stop every updater.
     */
    private List<BookingStatusHelper> bookingStatusHelpers = new ArrayList<>();
    /**
     * Stays null if the application lookup throws, which is why onResume and onPause check it
     * before adding or removing this listener.
     */
    private PushNotificationHelper pushNotificationHelper;

    private SwitchButton sw_home_status;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_sharing_booking;
    }

    @Override
    public void initializeComponent() {
        try {
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Builds the helpers before any view lookup because it reads only application state;
        // starting them is left to onResume or initializeNewbooking.
        setUpBookings();
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        fl_child_container = (FrameLayout) getView().findViewById(R.id.fl_child_container);
        iv_current_loc = (ImageView) getView().findViewById(R.id.iv_current_loc);
        ll_view = (LinearLayout)getView().findViewById(R.id.ll_view);
        ll_wallet = (LinearLayout) getView().findViewById(R.id.ll_wallet);
        ll_earnings = (LinearLayout) getView().findViewById(R.id.ll_earnings);
        ll_profile = (LinearLayout) getView().findViewById(R.id.ll_profile);
         sw_home_status = (SwitchButton) getView().findViewById(R.id.sw_home_status);

        iv_current_loc.setOnClickListener(this);
        ll_wallet.setOnClickListener(this);
        ll_earnings.setOnClickListener(this);
        ll_profile.setOnClickListener(this);


        // The map padding needs ll_view's measured height, which is only known after the first
        // layout pass.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Unregisters itself first, so the padding, the completed-receipt check and the
                // driver-detail request run once, not on every later relayout.
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                intializeHeight();

                try {
                    getMainActivity().getMapHandler().getDriverDetail();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
        // Creates the adapter and may add the child fragment, so it must run after
        // fl_child_container and recycler_view are looked up.
        initializeRecyclerView();
        setUpToggleButton();
    }

    private void addIndividualFragment(){
        SelectBookingFragment selectBookingFragment = new SelectBookingFragment();
        // Goes into fl_child_container, the id getFragmentContainerResourceId returns for any
        // child fragment.
        changeChildFragment(selectBookingFragment, false, true, 0, false);
    }


    private void setUpBookings(){
        // Stops the old helpers before the list is cleared, so no updater from an earlier set
        // keeps polling with nothing holding it. A null or invalid collection leaves the list
        // empty.
        stopAllBookingHelpers();
        bookingStatusHelpers.clear();
        Collection<BookCabModel> bookCabModelCollection = getBookingModels();
        if(isValidObject(bookCabModelCollection)){
            for(BookCabModel bookCabModel : bookCabModelCollection){
                BookingStatusHelper bookingStatusHelper = BookingStatusHelper.getNewInstances((MainActivity)getActivity(),bookCabModel);
                bookingStatusHelpers.add(bookingStatusHelper);
            }
        }
    }

    /**
     * Rebuilds the helpers from the current running bookings, starts them, and refreshes the grid.
     * Call it after the application's running bookings change.
     */
    public void initializeNewbooking(){
        setUpBookings();
        startAllBookingHelpers();
        updateAdapter();
    }

    private Collection<BookCabModel> getBookingModels(){
        try {
            return getMyApplication().getRunningBookings();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    private void startAllBookingHelpers(){
        if(isValidObject(bookingStatusHelpers)){
            for(BookingStatusHelper bookingStatusHelper : bookingStatusHelpers){
                // Checks the stored status before polling starts, so a booking already in a
                // removable status is dropped at once instead of waiting for an update.
                handleBookingStatusUpdate(bookingStatusHelper.bookCabModel.getBooking_id());
                bookingStatusHelper.setBookingStatusHelperListener(this);
                bookingStatusHelper.startBookingUpdater();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isValidObject(pushNotificationHelper)){
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        startAllBookingHelpers();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isValidObject(pushNotificationHelper)){
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        stopAllBookingHelpers();
    }

    private void stopAllBookingHelpers(){
        if(isValidObject(bookingStatusHelpers)){
            for(BookingStatusHelper bookingStatusHelper : bookingStatusHelpers){
                // Every helper gets the same true flag, whether called from onPause or from
                // setUpBookings.
                bookingStatusHelper.stopBookingUpdater(true);
            }
        }
    }

    /**
     * Opens the trip details of a completed booking from the local table, if there is one, marked
     * as coming from the end of a trip. It runs from the one-shot layout callback through
     * intializeHeight.
     */
    private void openCompletedRecipt(){
        BookCabModel bookCabModel = BookingTable.getInstance().getCompletedBooking();
        if(bookCabModel != null) {
            TripDetailsFragment fragment = new TripDetailsFragment();
            fragment.setBookCabModel(bookCabModel);
            fragment.setFromEndTrip(true);
            try {

                getMainActivity().changeFragment(fragment,true, true,	0, R.anim.right_in, 0, 0, R.anim.left_out, false);
            } catch (IllegalAccessException e) {

                e.printStackTrace();
            }
        }

    }


    /**
     * Hides the embedded single-booking panel once at least one booking is running and the
     * application reports a sharing booking. Nothing in this class makes the container visible
     * again.
     */
    private void handleIndividualBooking(){
        try {
            if(getMyApplication().getRunningBookings().size()> 0 && getMyApplication().isAnySharingBooking()){
                fl_child_container.setVisibility(View.GONE);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initializeRecyclerView(){
        try {
            UserModel userModel = getMyApplication().getUserModel();
            if(!isValidObject(userModel)){
                return;
            }
            TaxiModel taxiModel = userModel.getOnlineTaxi();
            if(!isValidObject(taxiModel)){
                return;
            }
            // Adds the single-booking panel when the taxi runs both kinds or only single bookings;
            // only the single-only case hides the seat grid and returns before an adapter exists,
            // so adapter can stay null.
            if(taxiModel.isBothRunning() || taxiModel.isIndividualRunning()){
                addIndividualFragment();
            }
            if(taxiModel.isIndividualRunning()){
                recycler_view.setVisibility(View.GONE);
                return;
            }
            handleIndividualBooking();
            recycler_view.setVisibility(View.VISIBLE);
            int seating_capacity = taxiModel.getSeating_capacity();
            int columnSize = 1;

            // Worked examples: capacity 3 gives 3 columns, capacity 4 gives 2, and capacity 6
            // gives 3.
            if(seating_capacity < 4){
                columnSize = seating_capacity;
            }else  if((seating_capacity >= 5)){
                columnSize = 3;
            }else{
                columnSize = 2;
            }

            adapter = new SharingBookingAdapter(seating_capacity);
            recycler_view.setLayoutManager(getGridLayoutManager(columnSize));
            recycler_view.setAdapter(adapter);

            // Grid positions are zero-based and seat numbers start at 1, so position 0 looks up
            // the booking for seat "1".
            ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    String seat_no = String.valueOf((position+1));
                    BookCabModel bookCabModel = MyApplication.getInstance().getRunningBookingModel(seat_no);
                    if(!isValidObject(bookCabModel)){
                        addBookTaxiFragment(position);
                    }else{

                        // An arrived or accepted booking opens the start-trip panel and a started
                        // one opens the end-trip panel; any other status does nothing on tap.
                        if((bookCabModel.isBookingArrived()) || (bookCabModel.isBookingAccepted())){
                            try {
                                getMainActivity().getMapHandler().showStartTripFragment(bookCabModel.getBooking_id());
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        } else if(bookCabModel.isBookingStarted()){
                            try {
                                getMainActivity().getMapHandler().showEndTripFragment(bookCabModel.getBooking_id());
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens booking for a free seat with running type "S", the full seat list, and the tapped
     * zero-based grid position.
     */
    private void addBookTaxiFragment(int position){
        BookTaxiFragment bookTaxiFragment = new BookTaxiFragment();
        bookTaxiFragment.setBooking_running_type("S");
        bookTaxiFragment.setSeatList(getSeatList());
        bookTaxiFragment.setCurrentSelectedSeats(position);
        try {
            getMainActivity().changeFragment(bookTaxiFragment,true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Numbers the seats from 1 to the online taxi's capacity; capacity 3 gives seats 1, 2 and 3.
     * Without a taxi, or when the lookup throws, it returns an empty list.
     */
    private List<SeatModel> getSeatList(){
        List<SeatModel> seatList = new ArrayList<>();
        try {
            TaxiModel taxiModel = getMyApplication().getUserModel().getOnlineTaxi();
            if(taxiModel != null){
                int size = taxiModel.getSeating_capacity();
                for(int i=0;i<size;i++){
                    SeatModel seatModel = new SeatModel();
                    seatModel.setSeat_no((i+1));
                    seatList.add(seatModel);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return seatList;
    }

    private void goToRealCurrentLocation(){
        try{
            getMainActivity().zoomToCurrentLocation();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }


    /**
     * Unlike the single-booking panel's version, this one also checks for a completed receipt
     * after setting the padding.
     */
    private void intializeHeight(){
        try{
            getMainActivity().getMapHandler().clearMap();
            getMainActivity().getMapHandler().setMapPadding(0,0, Math.round(getResources().getDimension(R.dimen.dp20)), ll_view.getHeight());
        }catch (IllegalAccessException ex){
            ex.printStackTrace();
        }
        openCompletedRecipt();
    }

    /**
     * The four controls registered in initializeComponent are told apart by id; the last three
     * open side-menu screens through the main activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_current_loc:{
                goToRealCurrentLocation();
            }break;

            case R.id.ll_wallet:{
                try {
                    getMainActivity().getSideMenuHelper().addWalletFragment();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }break;

            case R.id.ll_earnings:{
                try {
                    getMainActivity().getSideMenuHelper().addEarningsFragment();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }break;

            case R.id.ll_profile:{
                try {
                    getMainActivity().getSideMenuHelper().addProfileFragment();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }break;
        }
    }


    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {

    }

    /**
     * Ignores updates for bookings the application no longer holds and updates whose status is
     * unchanged. Otherwise the fresh model replaces the stored one and is checked for removal.
     */
    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {
        if(isValidObject(bookCabModel)){
            try {
                BookCabModel storedBookingModel = getMyApplication().getRunningBookingModelById(bookCabModel.getBooking_id());
                if(!isValidObject(storedBookingModel)){
                    return;
                }
                if(storedBookingModel.getStatus() != bookCabModel.getStatus()){
                    // Copies the stored seat number onto the new model before storing it, so the
                    // booking keeps its grid cell after the replacement.
                    bookCabModel.setSeat_no(storedBookingModel.getSeat_no());
                    getMyApplication().setRunningBookingModel(bookCabModel);
                    handleBookingStatusUpdate(bookCabModel.getBooking_id());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Does nothing when the booking is not found; for any status other than the four listed it
     * leaves the booking in place.
     */
    private void handleBookingStatusUpdate(long booking_id){
        BookCabModel bookCabModel = null;
        try {
            bookCabModel = getMyApplication().getRunningBookingModelById(booking_id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        if(isValidObject(bookCabModel)){
            int status = bookCabModel.getStatus();
            // finished or dropped bookings are removed from the running list
            if(status == -1 || status == 6
                    || status == 7 || status == 5){
                removeBooking(bookCabModel.getBooking_id());

                return;
            }
        }
    }

    /**
     * Removes the booking from the application, the local table and the location service's toll
     * records, then refreshes the grid and the child container's visibility.
     */
    private void removeBooking(long booking_id){
        try {
            getMyApplication().removeRunningBookingModelById(booking_id);

            BookingTable.getInstance().deleteBooking(booking_id);

            getMainActivity().getMapHandler().getLocationservice().deleteToll(booking_id);
            updateAdapter();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Skips the grid refresh when no adapter was created, but still re-checks the child container.
     */
    private void updateAdapter(){
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        handleIndividualBooking();
    }


    /**
     * Turns the switch state into "Y" or "N" and sends it to the server through the main activity
     * on each user toggle.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            HomeEnableRequestModel homeEnableRequestModel = new HomeEnableRequestModel();
            if(isChecked){
                homeEnableRequestModel.home_enable = "Y";
            }else{
                homeEnableRequestModel.home_enable = "N";
            }
            try {
                getMainActivity().enableGoToHomeServer(homeEnableRequestModel);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    };


    public void setUpToggleButton(){
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if(userModel == null){
                return;
            }
            // Detaches the listener while the checked state is set from the user model, so syncing
            // the switch does not send a request to the server; it is reattached afterwards.
            sw_home_status.setOnCheckedChangeListener(null);
            if(userModel.isHomeEnabled()){
                sw_home_status.setChecked(true);
            }else{
                sw_home_status.setChecked(false);
            }
            sw_home_status.setOnCheckedChangeListener(onCheckedChangeListener);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void userLoggedIn(UserModel userModel) {

    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        // Called when the logged-in user changes, to sync the switch with the new home setting.
        setUpToggleButton();
    }

    @Override
    public void loggedInUserClear() {

    }

    /**
     * Returns early when there is no user, the user is offline, or there is no online taxi. It
     * unchecks the toolbar switch when either the taxi or the user is not verified, and otherwise
     * changes nothing.
     */
    public void handleOnlineTaxiStatus(){
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if(!isValidObject(userModel)){
                return;
            }
            if(!userModel.isOnline()){
                return;
            }
            TaxiModel taxiModel = userModel.getOnlineTaxi();
            if(!isValidObject(taxiModel)){
                return;
            }
            if(!taxiModel.isTaxiVerified() || !userModel.isVerified()){
                getMainActivity().getToolBarHelper().updateSwitchCheckedState(false);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the same child container id whatever fragment is passed.
     */
    @Override
    public int getFragmentContainerResourceId(Fragment fragment) {
        return R.id.fl_child_container;
    }
}
