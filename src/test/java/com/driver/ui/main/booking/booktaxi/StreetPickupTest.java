/*
 * Walks a street pickup on an individual taxi through MainActivity, from the home panel's book
 * button to a running booking. BookTaxiFragment fills in the pickup itself, takes a drop from the
 * place results, and then shows the fare and the book button. Booking opens VerifyBookTaxiDialog,
 * whose booking id is used to read the OTP the rider received. A code that differs from it is
 * refused and leaves status 0; the real one sets status 1 and puts StartTripFragment for that
 * booking in the bottom slot.
 */
package com.driver.ui.main.booking.booktaxi;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.driver.ui.main.dialog.verifybooktaxi.VerifyBookTaxiDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A street pickup on an individual taxi: from the home panel the driver searches the drop, checks
 * the fare, books for the rider's number and enters the OTP the rider got; a wrong code is refused,
 * the right one makes it a running booking with its trip screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StreetPickupTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /**
     * Types the result as TextView so callers can read its text and length or click it.
     */
    private static TextView text(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    @Test
    public void bookedAndConfirmedWithTheRidersOtp() {
        MainActivity main = fx.onlineMain("I");
        Fragment board = main.getMapHandler().getBottomFragment();
        // On an individual taxi the seat list is hidden, and the book button sits in the child
        // fragment held in fl_child_container.
        assertEquals(View.GONE, board.getView().findViewById(R.id.recycler_view).getVisibility());
        Fragment select = board.getChildFragmentManager().findFragmentById(R.id.fl_child_container);
        fx.tap(text(select, R.id.tv_book_taxi));

        BookTaxiFragment book = (BookTaxiFragment) main.getLatestFragment();
        // The pickup is filled in asynchronously, so the drop is typed only once it shows.
        fx.waitFor("the pickup address", () -> text(book, R.id.tv_pickup_address).length() > 0);
        ((EditText) book.getView().findViewById(R.id.et_drop_address)).setText("Forum Mall");
        RecyclerView places = book.getView().findViewById(R.id.recycler_view);
        // Typing the drop starts a place search; its results are polled before the first one is
        // tapped.
        fx.waitFor("the places", () -> places.getChildCount() > 0);
        fx.tap(places.getChildAt(0));
        fx.waitFor("the drop", () -> text(book, R.id.tv_drop_address).getText().toString().contains("Koramangala"));
        text(book, R.id.tv_check_fare).performClick();
        // The book button becomes visible only after the fare comes back, which is what this wait
        // keys on.
        fx.waitFor("the fare", () -> text(book, R.id.tv_book).getVisibility() == View.VISIBLE);
        assertTrue(text(book, R.id.tv_fare).getText().toString().startsWith("₹"));
        ((EditText) book.getView().findViewById(R.id.et_mobile)).setText("9000000002");
        text(book, R.id.tv_book).performClick();
        String tag = VerifyBookTaxiDialog.class.getSimpleName();
        fx.waitFor("the OTP dialog", () -> main.getFm().findFragmentByTag(tag) != null);

        VerifyBookTaxiDialog verify = (VerifyBookTaxiDialog) main.getFm().findFragmentByTag(tag);
        // The booking already exists on the server when the dialog opens, so its id is enough to
        // look up the rider's OTP.
        long id = verify.getBookCabModel().getBooking_id();
        String otp = fx.riderOtp(id);
        // Picks a code sure to differ from the real one: 2222 when the OTP is 1111, otherwise
        // 1111.
        AppFixture.submitOtp(verify.getView(), otp.equals("1111") ? "2222" : "1111");
        fx.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "The OTP is not correct".equals(AppFixture.alertMessage()));
        // The refused code leaves the status at 0; only the right code below moves it to 1.
        assertEquals(0, fx.bookingStatus(id));

        AppFixture.submitOtp(verify.getView(), otp);
        fx.waitFor("the trip screen", () -> main.getMapHandler().getBottomFragment() instanceof StartTripFragment);
        assertEquals(id, main.getMapHandler().getBottomFragment().getArguments().getLong("booking_id"));
        // The booking screen has left the stack, and the booking is now among the app's running
        // ones.
        assertNull(main.getLatestFragment());
        assertNotNull(fx.app.getRunningBookingModelById(id));
        assertEquals(1, fx.bookingStatus(id));
    }
}
