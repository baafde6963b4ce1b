package com.driver.ui.main.booking.start_trip;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.customviews.OtpView;
import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.google.gson.JsonObject;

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

    @Rule
    public AppFixture fx = new AppFixture();
    private MainActivity main;
    private TextView button;

    @Before
    public void accepted() {
        main = fx.acceptedBooking();
        button = main.findViewById(R.id.tv_start_trip);
    }

    private JsonObject booking() {
        return fx.data(fx.get("get_bookings_detail/" + fx.bookingId)).getAsJsonObject();
    }

    private void arrive() {
        button.performClick();
        fx.waitFor("the arrival", () -> button.getText().toString().equals(main.getString(R.string.StartTrip)));
    }

    private String riderOtp() {
        return fx.data(fx.get("/stub/rider_otp/" + fx.bookingId)).getAsJsonObject().get("otp").getAsString();
    }

    /** Start Trip, the OTP typed in its dialog and submitted. */
    private void startWith(String otp) {
        button.performClick();
        fx.settle(50);
        DialogFragment dialog = (DialogFragment) main.getMapHandler().getBottomFragment().getChildFragmentManager()
                .findFragmentByTag("StartTripOtpDialog");
        ((OtpView) dialog.getView().findViewById(R.id.otpView)).setOTP(otp);
        dialog.getView().findViewById(R.id.tv_submit).performClick();
    }

    private void waitForToast(String text) {
        fx.waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void arrivedTurnsTheButtonToStartTrip() {
        assertEquals(main.getString(R.string.Arrived), button.getText().toString());
        arrive();
        assertEquals("The rider knows you have arrived", ShadowToast.getTextOfLatestToast());
        assertEquals(3, booking().get("status").getAsInt());
    }

    @Test
    public void theRidersOtpStartsTheTripAndAWrongOneIsRefused() {
        arrive();
        String otp = riderOtp();
        startWith(otp.equals("1234") ? "4321" : "1234");
        waitForToast("The OTP is not correct: ask the rider for the code in their app");
        assertTrue(main.getMapHandler().getBottomFragment() instanceof StartTripFragment);

        startWith(otp);
        fx.waitFor("the end-trip screen", () -> main.getMapHandler().getBottomFragment() instanceof EndTripFragment);
        assertEquals("Trip started", ShadowToast.getTextOfLatestToast());
        assertEquals(4, booking().get("status").getAsInt());
    }

    @Test
    public void cancellingWithAReasonEndsTheBooking() {
        main.findViewById(R.id.tv_cancel).performClick();
        fx.settle(50);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CancelBookingDialog");
        dialog.getView().findViewById(R.id.tv_continue).performClick();
        assertEquals("Enter reson", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.getView().findViewById(R.id.et_reason)).setText("The rider does not answer");
        dialog.getView().findViewById(R.id.tv_continue).performClick();
        fx.waitFor("the home panel", () -> main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);
        assertEquals("Booking #" + fx.bookingId + " cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(main.getMyApplication().getRunningBookingModelById(fx.bookingId));
        assertEquals(7, booking().get("status").getAsInt());
        assertEquals("The rider does not answer", booking().get("cancel_reason").getAsString());
    }

    @Test
    public void aStepOutOfTurnIsRefusedAndShown() {
        // the arrival already reached the server, its answer lost on the way back
        fx.data(fx.post("driver_arrived", AppFixture.json("booking_id", fx.bookingId)));
        button.performClick();
        String refusal = "Booking #" + fx.bookingId + " is at the pickup: it can't be at the pickup now";
        fx.waitFor("the refusal", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && refusal.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        assertEquals(main.getString(R.string.Arrived), button.getText().toString());
    }

    @Test
    public void aBookingGoneClosesTheScreen() {
        arrive();
        // the rider cancels and no push reaches the driver
        fx.data(fx.post("/stub/ride_cancel", AppFixture.json("booking_id", fx.bookingId)));
        startWith(riderOtp());
        waitForToast("Booking #" + fx.bookingId + " is cancelled by the rider: it can't be on its trip now");
        fx.waitFor("the home panel", () -> main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);
        assertNull(main.getMyApplication().getRunningBookingModelById(fx.bookingId));
    }
}
