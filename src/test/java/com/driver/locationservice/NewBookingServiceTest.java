package com.driver.locationservice;

import android.app.PendingIntent;
import android.content.Intent;

import com.driver.AppFixture;
import com.driver.database.tables.BookingRequestTable;
import com.driver.ui.splash.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The buttons of a booking request's notification, the app being in the background: reject
 * declines it on the server, accept makes it the driver's running booking and opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBookingServiceTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /** Pushes a rider's request and taps the notification's button; the booking id. */
    private int tap(String button) throws PendingIntent.CanceledException {
        JsonObject request = fx.rideRequest("I", 1);
        int id = request.get("booking_id").getAsInt();
        fx.push(request);
        assertNotNull(shadowOf(fx.notifications()).getNotification(id));
        PendingIntent.getService(fx.app, 0, NewBookingService.createIntent(fx.app).setAction(button),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT).send();
        Intent started = shadowOf(fx.app).getNextStartedService();
        Robolectric.buildIntentService(NewBookingService.class, started).create().handleIntent();
        fx.waitFor("the answer", () -> shadowOf(fx.notifications()).getNotification(id) == null);
        assertTrue(BookingRequestTable.getInstance().getBooingRequests().isEmpty());
        return id;
    }

    @Test
    public void rejectedThenAcceptedFromTheNotification() throws Exception {
        fx.onlineDriver("I");
        fx.background();

        int rejected = tap(NewBookingService.ACTION_REJECT);
        assertEquals(-1, fx.bookingStatus(rejected));
        assertNull(shadowOf(fx.app).getNextStartedActivity());

        int accepted = tap(NewBookingService.ACTION_ACCEPT);
        assertEquals(1, fx.bookingStatus(accepted));
        assertEquals("Booking accepted", ShadowToast.getTextOfLatestToast());
        assertNotNull(fx.app.getRunningBookingModelById(accepted));
        fx.opened(SplashActivity.class);
    }
}
