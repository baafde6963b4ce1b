/*
 * Shows a panel for starting a single booking, with a book-taxi control and a current-location
 * control that both route to this fragment's onClick. Tapping book taxi builds a BookTaxiFragment
 * marked with running type "I" and asks the main activity to show it with fade animations. The
 * location control asks the main activity to zoom to the current location. Each call through
 * getMainActivity catches IllegalAccessException and only prints it, so a failed call leaves the
 * screen as it was.
 */
package com.driver.ui.main.booking.selectbooking;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;

public class SelectBookingFragment extends AppBaseFragment {

    private static final String TAG = "SelectBookingFragment";
    private TextView tv_book_taxi;
    private ImageView iv_current_loc;
    private LinearLayout ll_view;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_select_booking;
    }

    @Override
    public void initializeComponent() {
        tv_book_taxi = (TextView) getView().findViewById(R.id.tv_book_taxi);
        iv_current_loc = (ImageView) getView().findViewById(R.id.iv_current_loc);
        ll_view = (LinearLayout)getView().findViewById(R.id.ll_view);

        // Both controls use this fragment as their listener, and onClick tells them apart by view
        // id.
        tv_book_taxi.setOnClickListener(this);
        iv_current_loc.setOnClickListener(this);
    }

    /**
     * Pads the map by the height of ll_view, so it only gives a useful value after layout; before
     * that, getHeight returns zero.
     */
    private void intializeHeight(){
        try{
            getMainActivity().getMapHandler().clearMap();
            getMainActivity().getMapHandler().setMapPadding(0,0, Math.round(getResources().getDimension(R.dimen.dp20)), ll_view.getHeight());

        }catch (IllegalAccessException ex){
            ex.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_book_taxi:{
                addBookTaxiFragment();
            }break;

            case R.id.iv_current_loc:{
                goToRealCurrentLocation();
            }break;
        }
    }


    private void goToRealCurrentLocation(){
        try{
            getMainActivity().zoomToCurrentLocation();
        }catch (IllegalAccessException e){
            e.printStackTrace();
        }
    }

    private void addBookTaxiFragment(){
        BookTaxiFragment bookTaxiFragment = new BookTaxiFragment();
        bookTaxiFragment.setBooking_running_type("I");
        try {
            getMainActivity().changeFragment(bookTaxiFragment,true, true, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Puts StartTripFragment in the map handler's bottom slot instead of replacing the whole
     * screen as addBookTaxiFragment does.
     */
    public void addStartTripFragment(){
        StartTripFragment startTripFragment = new StartTripFragment();
        try {
            getMainActivity().getMapHandler().addBottomFragment(startTripFragment);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }



}
