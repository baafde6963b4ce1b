/*
 * Starts online on a sharing taxi with an accepted booking and checks SharingBookingFragment's
 * seat grid and what taps on it open. The grid has four seats in two columns, with
 * fl_child_container hidden. The first two seats carry the booked colour filter and the others
 * carry none. Tapping free seat 2 opens BookTaxiFragment with seat 2 marked in its own picker;
 * tapping seat 0 puts the booking's StartTripFragment in the bottom slot.
 */
package com.driver.ui.main.booking.selectsharingbooking;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.booktaxi.BookTaxiFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.driver.AppFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A sharing taxi's home panel: a grid of its seats, those of running bookings in the booked colour;
 * an empty seat books a street pickup on it, a booked one opens its booking's trip screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingBoardTest {

    @Rule
    public AppFixture fx = new AppFixture();

    @Test
    public void seatsShowTheRunningSharingBookings() {
        MainActivity main = fx.acceptedBooking("S", 2);

        SharingBookingFragment board = (SharingBookingFragment) main.getMapHandler().getBottomFragment();
        RecyclerView seats = board.getView().findViewById(R.id.recycler_view);
        assertEquals(4, seats.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) seats.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, board.getView().findViewById(R.id.fl_child_container).getVisibility());
        // The expected filter is built from the same colour and SRC_ATOP mode, so assertEquals
        // compares by colour and mode.
        PorterDuffColorFilter booked = new PorterDuffColorFilter(main.getResources().getColor(R.color.bookedSeatColor), PorterDuff.Mode.SRC_ATOP);
        for (int position = 0; position < 4; position++) {
            ImageView seat = row(seats, position).findViewById(R.id.iv_seat);
            // Only positions 0 and 1 are booked; an empty seat has no filter at all.
            if (position < 2) assertEquals(booked, seat.getColorFilter());
            else assertNull(seat.getColorFilter());
        }

        fx.tap(row(seats, 2));
        assertTrue(main.getLatestFragment() instanceof BookTaxiFragment);
        RecyclerView picker = main.getLatestFragment().getView().findViewById(R.id.rv_seats);
        ImageView chosen = row(picker, 2).findViewById(R.id.iv_seat);
        // The seat tapped on the board arrives already chosen in the picker, in the select colour.
        assertEquals(new PorterDuffColorFilter(main.getResources().getColor(R.color.selectSeatColor), PorterDuff.Mode.SRC_ATOP), chosen.getColorFilter());
        main.onBackPressed();
        // Back pops BookTaxiFragment, and idling finishes that before the board is tapped again.
        ShadowLooper.idleMainLooper();

        fx.tap(row(seats, 0));
        StartTripFragment trip = (StartTripFragment) main.getMapHandler().getBottomFragment();
        // Seat 0 belongs to the accepted booking, whose id the trip screen receives as its
        // argument.
        assertEquals(fx.bookingId, trip.getArguments().getLong("booking_id"));
    }
}
