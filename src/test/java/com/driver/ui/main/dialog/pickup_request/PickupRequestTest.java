/*
 * Pushes ride requests to an online driver and follows the pickup dialog they open. The dialog is
 * declined, accepted, cancelled by the rider or left to expire. A request pushed while the app is
 * in the background is stored and notified, and then shown when MainActivity starts. Each test
 * shares the online state from the @Before method, and the dialog is always found by its fragment
 * tag. Outcomes are checked on the server's booking status, the app's running bookings and the
 * bottom panel.
 */
package com.driver.ui.main.dialog.pickup_request;

import android.view.View;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.driver.AppFixture.LATITUDE;
import static com.driver.AppFixture.LONGITUDE;
import static com.driver.AppFixture.json;
import static com.driver.AppFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rider's request pushed to an online driver opens the pickup dialog: declined, the offer is
 * gone; accepted, the booking runs and its trip screen opens; cancelled by the rider or unanswered,
 * it closes. A request pushed while the app was away shows when the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupRequestTest {

    @Rule
    public AppFixture fx = new AppFixture();

    @Before
    public void online() {
        // The driver must be online with a bound location service and a fix before a push can open
        // the pickup dialog.
        fx.onlineDriver("I");
        fx.bindLocationService();
        fx.fix(LATITUDE, LONGITUDE);
    }

    /**
     * Returns null whenever no pickup dialog is showing, which is how the tests detect that it
     * closed.
     */
    private static PickupRequestDialog dialog(MainActivity main) {
        return (PickupRequestDialog) main.getFm().findFragmentByTag(PickupRequestDialog.class.getName());
    }

    /**
     * The dialog is added asynchronously after the push, so the helper waits for it before
     * returning it.
     */
    private PickupRequestDialog pushed(MainActivity main, JsonObject request) {
        fx.push(request);
        fx.waitFor("the pickup request", () -> dialog(main) != null);
        return dialog(main);
    }

    @Test
    public void declinedThenAcceptedFromTheDialog() {
        MainActivity main = fx.startMain();
        JsonObject first = fx.rideRequest("I", 1);
        long declined = first.get("booking_id").getAsLong();
        PickupRequestDialog dialog = pushed(main, first);
        assertEquals("MG Road", text(dialog.getView(), R.id.tv_pickup_address));
        assertTrue(BookingRequestTable.getInstance().getBooingRequests().isEmpty()); // open: neither stored
        // While the dialog is open in the foreground, the request is neither stored in the table
        // nor notified.
        assertTrue(shadowOf(fx.notifications()).getAllNotifications().isEmpty()); // nor notified

        dialog.getView().findViewById(R.id.tv_reject).performClick();
        fx.waitFor("the decline", () -> dialog(main) == null);
        assertEquals("Booking declined", ShadowToast.getTextOfLatestToast());
        // The server is expected to record -1 for a declined booking.
        assertEquals(-1, fx.bookingStatus(declined));

        JsonObject second = fx.rideRequest("I", 1);
        long accepted = second.get("booking_id").getAsLong();
        dialog = pushed(main, second);
        dialog.getView().findViewById(R.id.tv_accept).performClick();
        View waiting = dialog.getView().findViewById(R.id.ll_pickup_status);
        // After accepting, the dialog first shows its waiting panel; the server status is expected
        // to be 1 by then.
        fx.waitFor("the acceptance", () -> waiting.getVisibility() == View.VISIBLE);
        assertEquals(1, fx.bookingStatus(accepted));
        // Runs the main-looper tasks due within one second; the dialog closes and the trip screen
        // opens only after this.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertNull(dialog(main));
        assertNotNull(main.getMyApplication().getRunningBookingModelById(accepted));
        StartTripFragment trip = (StartTripFragment) main.getMapHandler().getBottomFragment();
        // The start-trip fragment carries the accepted booking's id in its arguments.
        assertEquals(accepted, trip.getArguments().getLong("booking_id"));
    }

    @Test
    public void requestCancelledByTheRiderOrUnansweredCloses() {
        MainActivity main = fx.startMain();
        JsonObject cancelled = fx.rideRequest("I", 1);
        pushed(main, cancelled);
        // The stub's cancel answer is pushed to the device as if it were the rider's cancel
        // message.
        fx.push(fx.data(fx.post("/stub/ride_cancel", json("booking_id", cancelled.get("booking_id")))).getAsJsonObject());
        fx.waitFor("the rider's cancel", () -> dialog(main) == null);
        // The rider's cancel closes the pickup dialog and opens a message dialog, tagged by its
        // simple class name.
        MessageDialog message = (MessageDialog) main.getFm().findFragmentByTag(MessageDialog.class.getSimpleName());
        assertEquals("Booking is cancelled by rider.", text(message.getView(), R.id.tv_message));

        JsonObject request = fx.rideRequest("I", 1);
        pushed(main, request);
        // Moves the server clock 31 seconds on, so the pending request is past its time when next
        // polled.
        fx.server.advance(31);
        fx.waitFor("the expiry", () -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the status polls and the countdown go on
            return dialog(main) == null;
        });
        assertTrue(ShadowToast.getTextOfLatestToast().contains("expired"));
        // An expired request ends with status -1 on the server, and no booking is left running in
        // the app.
        assertEquals(-1, fx.bookingStatus(request.get("booking_id").getAsLong()));
        assertTrue(main.getMyApplication().getRunningBookings().isEmpty());
    }

    @Test
    public void requestStoredInTheBackgroundShowsWhenTheAppOpens() {
        // The app goes to the background before the push, so the request is stored and a
        // notification is posted instead of a dialog.
        fx.background();
        JsonObject request = fx.rideRequest("I", 1);
        int id = request.get("booking_id").getAsInt();
        fx.push(request);
        // The notification is posted under the booking id.
        assertNotNull(shadowOf(fx.notifications()).getNotification(id));

        MainActivity main = fx.startMain();
        // Opening the app shows the stored request at once, empties the table and removes the
        // notification.
        assertNotNull(dialog(main));
        assertTrue(BookingRequestTable.getInstance().getBooingRequests().isEmpty());
        assertNull(shadowOf(fx.notifications()).getNotification(id));
    }
}
