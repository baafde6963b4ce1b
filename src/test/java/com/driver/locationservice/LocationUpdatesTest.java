package com.driver.locationservice;

import android.os.Looper;

import com.driver.AppFixture;
import com.driver.database.tables.TravelRouteTable;
import com.driver.model.TravelRouteModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.driver.AppFixture.LATITUDE;
import static com.driver.AppFixture.LONGITUDE;
import static com.driver.AppFixture.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The location service on the device's fixes: the server gets the driver's position (every fix
 * while a trip runs, else one in 50 s, with the started bookings' ids), the driver's Pusher
 * channel the live location (3 m to 1 km steps) and each booking's ETA (to the pickup, to the drop
 * once started), the started bookings their route points (5 m to 1 km steps); fixes less accurate
 * than 25 m go nowhere. Positions are metres north of the fixture's point.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUpdatesTest {

    private static final double METRE = 1 / 111195.0;

    @Rule
    public AppFixture fx = new AppFixture();

    private long fixes;

    /** A ready driver online for sharing rides with {@code rides} rides taken up to {@code step}, the service bound and the main screen open on them. */
    private long[] start(String step, int rides) {
        fx.readyDriver();
        long[] ids = new long[rides];
        for (int i = 0; i < rides; i++) ids[i] = fx.ride("S", step).get("booking_id").getAsLong();
        fx.bindLocationService();
        fx.startMain();
        fx.waitFor("the running bookings", () -> fx.app.getRunningBookings().size() == rides);
        return ids;
    }

    private static double lat(double north) {
        return LATITUDE + north * METRE;
    }

    /** A fix 10 s of the device's clock after the last. */
    private void fix(double north, float accuracy) {
        fx.fix(lat(north), LONGITUDE, accuracy, ++fixes * 10_000_000_000L);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a rider's sharing request there is offered to the driver (the server places the driver within 10 km); the offer is declined. */
    private boolean offeredAt(double north) {
        JsonObject reply = fx.post("/stub/ride_request", json("latitude_from", lat(north), "longitude_from", LONGITUDE,
                "pickup_address", "Probe", "name", "Mala", "mobile_code", "+91", "phone", "9000000002",
                "booking_running_type", "S", "seat_no_count", 1));
        if (reply.get("error").getAsBoolean()) return false;
        fx.data(fx.post("decline_trip", json("booking_id", reply.getAsJsonObject("data").get("booking_id").getAsLong())));
        return true;
    }

    private List<JsonObject> events(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : fx.data(fx.get("/pusher/events?channel=private-driver_" + fx.app.getUserModel().getDriver_id())).getAsJsonArray()) {
            if (e.getAsJsonObject().get("event").getAsString().equals(name)) out.add(e.getAsJsonObject().getAsJsonObject("data"));
        }
        return out;
    }

    private static double etaKm(JsonObject eta) {
        String text = eta.getAsJsonObject("eta").getAsJsonArray("destinationModelList").get(0).getAsJsonObject()
                .get("distance_text").getAsString();
        return Double.parseDouble(text.replace(" km", ""));
    }

    private static List<Long> routeNorths(long booking) {
        List<Long> out = new ArrayList<>();
        for (TravelRouteModel point : TravelRouteTable.getInstance().getTravelRoute(booking)) {
            out.add(Math.round((point.latitude - LATITUDE) / METRE));
        }
        return out;
    }

    @Test
    public void aFixReachesTheServerPusherAndTheRidersEta() {
        long booking = start("accept_trip", 1)[0];
        fix(11000, 10);

        fx.waitFor("the driver placed there on the server", () -> offeredAt(11000));
        fx.waitFor("the live location", () -> events("client-driver_location").size() == 1);
        assertEquals(lat(11000), events("client-driver_location").get(0).get("latitude").getAsDouble(), 1e-9);
        fx.waitFor("the pickup ETA", () -> events("client-driver_etapickup").size() == 1);
        JsonObject eta = events("client-driver_etapickup").get(0);
        assertEquals(booking, eta.get("booking_id").getAsLong());
        assertEquals(10.9, etaKm(eta), 0.2); // to the pickup, 150 m from the fixture's point
    }

    @Test
    public void withoutAStartedTripASecondFixWithin50sStaysOnTheDevice() {
        long booking = start("accept_trip", 1)[0];
        fix(11000, 10);
        fix(-11000, 10);

        fx.waitFor("the first fix on the server", () -> offeredAt(11000));
        assertFalse(offeredAt(-11000));
        assertTrue(routeNorths(booking).isEmpty()); // no route before the start
    }

    @Test
    public void startedTripsGetEveryAccurateFixTheirRoutePointsAndTheDropEta() {
        long[] bookings = start("start_booking", 2);
        fix(11000, 10);
        fx.waitFor("the first fix on the server", () -> offeredAt(11000));
        fix(11300, 40); // a step the route and Pusher would take, but too inaccurate for anything
        fix(-11000, 10); // sent at once while trips run; a step too long for the route and Pusher
        fx.waitFor("the second fix on the server", () -> offeredAt(-11000));
        for (long booking : bookings) {
            // start, 11 km north, 22 km south, and back to the start: each started booking got both fixes
            JsonObject ended = fx.data(fx.post("end_trip", json("booking_id", booking, "end_lat", LATITUDE, "end_lng", LONGITUDE))).getAsJsonObject();
            assertEquals(44.0, ended.get("total_distance").getAsDouble(), 0.3);
        }
        fix(11002, 10); // a step under 5 m for the route, under 3 m for Pusher
        fix(11100, 10);
        fx.waitFor("the last live location", () -> events("client-driver_location").size() == 2);
        fx.waitFor("the drop ETAs", () -> events("client-driver_etadrop").size() >= 8);

        List<JsonObject> live = events("client-driver_location");
        assertEquals(lat(11100), live.get(1).get("latitude").getAsDouble(), 1e-9);
        for (long booking : bookings) {
            assertEquals("[11000, 11100]", routeNorths(booking).toString());
        }
        assertTrue(events("client-driver_etapickup").isEmpty());
        List<JsonObject> drops = events("client-driver_etadrop");
        assertEquals(8, drops.size()); // four accurate fixes, two bookings
        assertEquals(8.0, etaKm(drops.get(0)), 0.3); // from 11 km north to the drop
    }
}
