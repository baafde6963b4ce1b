/*
 * Each test begins from a started trip and reads its booking back from the server by id. Two fixes
 * inside one toll's area add that toll to total_tolls once, with its fare. Driving five steps to
 * the drop and tapping end trip sets status 5, stores a distance within 0.05 km of the summed
 * steps, opens TripDetailsFragment and leaves no running bookings. SOS posts a notification naming
 * the booking and the current position.
 */
package com.driver.ui.main.booking.endtrip;

import android.location.Location;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.driver.AppFixture.LATITUDE;
import static com.driver.AppFixture.LONGITUDE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A started trip: a toll crossed on the way is charged, ending it sends the travelled route and
 * opens the receipt, and SOS sends the driver's position.
 */
@RunWith(RobolectricTestRunner.class)
public class EndTripTest {

    @Rule
    public AppFixture fx = new AppFixture();
    private MainActivity main;

    @Before
    public void started() {
        // Runs before each test, so every test gets its own started trip in main.
        main = fx.startedTrip();
    }

    @Test
    public void aTollCrossedOnTheWayIsChargedOnce() {
        // two fixes inside the Electronic City toll's area (stubs/server/data/tolls.json)
        fx.drive(12.8450, 77.6600);
        // A second fix inside the same area must not charge the toll again, which the single entry
        // checks.
        fx.drive(12.8455, 77.6605);
        JsonObject tolls = fx.booking(fx.bookingId).getAsJsonObject("total_tolls");
        JsonArray paid = tolls.getAsJsonArray("tolls");
        assertEquals(1, paid.size());
        assertEquals("Electronic City Toll", paid.get(0).getAsJsonObject().get("name").getAsString());
        // A delta of 0 requires the fare to match exactly.
        assertEquals(25, tolls.get("toll_fare").getAsDouble(), 0);
    }

    @Test
    public void endingTheTripSendsTheRouteAndOpensTheReceipt() {
        // from the pickup to the drop in five steps, the last at the drop
        double lat = LATITUDE + 0.001, lng = LONGITUDE + 0.001, km = 0;
        // distanceBetween writes the metres into step[0], and the one array is reused for every
        // leg.
        float[] step = new float[1];
        for (int i = 1; i <= 5; i++) {
            // Step i lies i fifths of the way, 0.029 in latitude and 0.019 in longitude, from the
            // pickup; at i = 5 it reaches LATITUDE + 0.030 and LONGITUDE + 0.020.
            double nextLat = LATITUDE + 0.001 + 0.029 * i / 5, nextLng = LONGITUDE + 0.001 + 0.019 * i / 5;
            Location.distanceBetween(lat, lng, nextLat, nextLng, step);
            // Each leg is added in kilometres, the unit total_distance is compared in.
            km += step[0] / 1000;
            // Assigning inside the call makes this fix the start of the next leg.
            fx.drive(lat = nextLat, lng = nextLng);
        }
        main.findViewById(R.id.tv_end_trip).performClick();
        fx.waitFor("the receipt", () -> main.getLatestFragment() instanceof TripDetailsFragment);

        JsonObject booking = fx.booking(fx.bookingId);
        assertEquals(5, booking.get("status").getAsInt());
        // The 0.05 km tolerance allows the app's own measure to differ slightly from this sum.
        assertEquals(km, booking.get("total_distance").getAsDouble(), 0.05);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Trip completed"));
        assertTrue(main.getMyApplication().getRunningBookings().isEmpty());
    }

    @Test
    public void sosSendsTheDriversPosition() {
        main.findViewById(R.id.iv_sos).performClick();
        fx.waitFor("the answer", () -> "Your SOS was sent: help is on the way".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first entry of the notifications listed under get_notification/0.
        JsonObject note = fx.data(fx.get("get_notification/0")).getAsJsonArray().get(0).getAsJsonObject();
        // No fix was driven in this test, so the position sent is the base one the trip started
        // at.
        assertEquals("SOS for booking #" + fx.bookingId + " at " + LATITUDE + ", " + LONGITUDE, note.get("message").getAsString());
    }
}
