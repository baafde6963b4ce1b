/*
 * Drives one accepted booking through the start-trip panel against the fixture's server. It covers
 * reporting arrival, starting with the rider's OTP after a wrong one, and cancelling with a
 * reason. It also covers a step the server refuses because it already holds that state, and a
 * booking cancelled on the server with no push. Each test gets a fresh MainActivity and button
 * from the @Before method, and the rule's fixture. Results are read both from the UI (button text,
 * toasts, dialogs, bottom fragment) and from the server's copy of the booking.
 */
package com.driver.ui.main.booking.start_trip;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start-trip screen of an accepted booking: arrived, the trip started with the rider's OTP,
 * the booking cancelled with a reason; a step the server refuses is shown, and a booking gone
 * closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTripTest {

    /**
     * The fixture rule gives each test its own server and app state, so the booking and its id
     * differ between tests.
     */
    @Rule
    public AppFixture fx = new AppFixture();
    private MainActivity main;
    private TextView button;

    @Before
    public void accepted() {
        // Runs before every test, so each test starts with the booking already accepted and the
        // start-trip panel showing.
        main = fx.acceptedBooking("I", 1);
        // The same TextView serves as the arrived button and then the start-trip button; its text
        // tells which step it performs.
        button = main.findViewById(R.id.tv_start_trip);
    }

    /**
     * Toasts come from server answers that arrive asynchronously, so the latest toast is polled
     * until it matches instead of being read once.
     */
    private void waitForToast(String text) {
        fx.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void arrivedTurnsTheButtonToStartTrip() {
        // Before any action, the button offers the arrival step.
        assertEquals(main.getString(R.string.Arrived), button.getText().toString());
        fx.arrive(main);
        assertEquals("The rider knows you have arrived", ShadowToast.getTextOfLatestToast());
        // The server's status is read back directly; the test expects 3 once arrival is reported.
        assertEquals(3, fx.bookingStatus(fx.bookingId));
    }

    @Test
    public void theRidersOtpStartsTheTripAndAWrongOneIsRefused() {
        fx.arrive(main);
        String otp = fx.riderOtp(fx.bookingId);
        // Chooses an OTP that surely differs from the rider's. If the rider's code is "1234" it
        // sends "4321", otherwise "1234".
        fx.startTripWith(main, otp.equals("1234") ? "4321" : "1234");
        waitForToast("The OTP is not correct: ask the rider for the code in their app");
        // After a wrong code the panel stays on the start-trip screen rather than moving on.
        assertTrue(main.getMapHandler().getBottomFragment() instanceof StartTripFragment);

        fx.startTripWith(main, otp);
        // Only the real OTP moves the bottom panel to the end-trip screen; the test waits for that
        // swap.
        fx.waitFor("the end-trip screen", () -> main.getMapHandler().getBottomFragment() instanceof EndTripFragment);
        assertEquals("Trip started", ShadowToast.getTextOfLatestToast());
        // The server's status is expected to be 4 after the trip starts.
        assertEquals(4, fx.bookingStatus(fx.bookingId));
    }

    @Test
    public void cancellingWithAReasonEndsTheBooking() {
        // Opens the cancel dialog; it is then found by its fragment tag, not through a view
        // reference.
        fx.tap(main.findViewById(R.id.tv_cancel));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CancelBookingDialog");
        // Continuing with an empty reason is refused locally with a toast, and the booking is left
        // as it was.
        dialog.getView().findViewById(R.id.tv_continue).performClick();
        assertEquals("Enter reson", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.et_reason)).setText("The rider does not answer");
        dialog.getView().findViewById(R.id.tv_continue).performClick();
        // A successful cancel brings the home panel back as the bottom fragment.
        fx.waitFor("the home panel", () -> main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);
        assertEquals("Booking #" + fx.bookingId + " cancelled", ShadowToast.getTextOfLatestToast());
        // The app drops the booking from its running bookings, so the lookup by id returns null.
        assertNull(main.getMyApplication().getRunningBookingModelById(fx.bookingId));
        assertEquals(7, fx.bookingStatus(fx.bookingId));
        // The reason typed in the dialog is stored on the server's booking exactly as entered.
        assertEquals("The rider does not answer", fx.booking(fx.bookingId).get("cancel_reason").getAsString());
    }

    @Test
    public void aStepOutOfTurnIsRefusedAndShown() {
        // the arrival already reached the server, its answer lost on the way back
        fx.data(fx.post("driver_arrived", AppFixture.json("booking_id", fx.bookingId)));
        // The button still reads Arrived, so this click sends arrival a second time, and the
        // server refuses it.
        button.performClick();
        String refusal = "Booking #" + fx.bookingId + " is at the pickup: it can't be at the pickup now";
        // Scans every dialog shown so far for an AlertDialog with exactly this message.
        // String.valueOf turns a missing message into "null", which never matches.
        fx.waitFor("the refusal", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && refusal.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        // After the refusal the button keeps its arrived label, so the panel has not advanced.
        assertEquals(main.getString(R.string.Arrived), button.getText().toString());
    }

    @Test
    public void aBookingGoneClosesTheScreen() {
        fx.arrive(main);
        // the rider cancels and no push reaches the driver
        fx.data(fx.post("/stub/ride_cancel", AppFixture.json("booking_id", fx.bookingId)));
        // The OTP here is correct, so the refusal that follows comes from the booking's cancelled
        // state, not from the code.
        fx.startTripWith(main, fx.riderOtp(fx.bookingId));
        waitForToast("Booking #" + fx.bookingId + " is cancelled by the rider: it can't be on its trip now");
        fx.waitFor("the home panel", () -> main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);
        // As with a cancel made from the app, the booking leaves the running list and the home
        // panel returns.
        assertNull(main.getMyApplication().getRunningBookingModelById(fx.bookingId));
    }
}
