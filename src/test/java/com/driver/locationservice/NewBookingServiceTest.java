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
 * declines that request on the server, accept makes it the driver's running booking and opens
 * the app; another request's notification stays.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBookingServiceTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /** Pushes a rider's request; its booking id. */
    private int push() {
        JsonObject request = fx.rideRequest("I", 1);
        int id = request.get("booking_id").getAsInt();
        fx.push(request);
        assertNotNull(shadowOf(fx.notifications()).getNotification(id));
        return id;
    }

    /** Taps the button of booking {@code id}'s notification and lets the service answer. */
    private void tap(String button, int id) throws PendingIntent.CanceledException {
        PendingIntent.getService(fx.app, id, NewBookingService.createIntent(fx.app).setAction(button),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_ONE_SHOT).send();
        Intent started = shadowOf(fx.app).getNextStartedService();
        Robolectric.buildIntentService(NewBookingService.class, started).create().handleIntent();
        fx.waitFor("the answer", () -> shadowOf(fx.notifications()).getNotification(id) == null);
    }

    @Test
    public void eachNotificationAnswersItsOwnRequest() throws Exception {
        fx.onlineDriver("I");
        fx.background();
        fx.push(AppFixture.json("noti_type", "new_booking", "booking_id", "999", "pickupaddress", "Hebbal")); // shown before

        int rejected = push();
        tap(NewBookingService.ACTION_REJECT, rejected);
        assertEquals(-1, fx.bookingStatus(rejected));
        assertNull(shadowOf(fx.app).getNextStartedActivity());

        int accepted = push();
        tap(NewBookingService.ACTION_ACCEPT, accepted);
        assertEquals(1, fx.bookingStatus(accepted));
        assertEquals("Booking accepted", ShadowToast.getTextOfLatestToast());
        assertNotNull(fx.app.getRunningBookingModelById(accepted));
        assertEquals(1, BookingRequestTable.getInstance().getBooingRequests().size()); // the one shown before waits
        assertNotNull(shadowOf(fx.notifications()).getNotification(999));
        fx.opened(SplashActivity.class);
    }
}
