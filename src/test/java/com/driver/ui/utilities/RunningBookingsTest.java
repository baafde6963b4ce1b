package com.driver.ui.utilities;

import com.driver.AppFixture;
import com.driver.model.BookCabModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.driver.AppFixture.LATITUDE;
import static com.driver.AppFixture.LONGITUDE;
import static com.driver.AppFixture.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * After a restart the main screen takes the running bookings from the server, drops the ones it
 * held that the server no longer runs, and opens the trip screen for the booking's step once the
 * location service is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningBookingsTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private long bookingShown(MainActivity main, Class<?> screen) {
        fx.waitFor(screen.getSimpleName(), () -> screen.isInstance(main.getMapHandler().getBottomFragment()));
        return main.getMapHandler().getBottomFragment().getArguments().getLong("booking_id");
    }

    @Test
    public void runningBookingsComeBackFromTheServer() {
        fx.onlineDriver("I");
        long id = fx.rideRequest("I", 1).get("booking_id").getAsLong();
        fx.data(fx.post("accept_trip", json("booking_id", id)));
        BookCabModel stale = new BookCabModel();
        stale.setBooking_id(999);
        stale.setStatus(1);
        fx.app.setRunningBookingModel(stale);
        fx.bindLocationService();
        fx.fix(LATITUDE, LONGITUDE);

        ActivityController<MainActivity> first = start();
        assertEquals(id, bookingShown(first.get(), StartTripFragment.class));
        assertEquals(1, fx.app.getRunningBookings().size());
        assertNotNull(fx.app.getRunningBookingModelById(id));
        first.pause().stop().destroy();

        // the screen comes again in the same process, the booking still held, while the trip has started
        fx.data(fx.post("driver_arrived", json("booking_id", id, "arrived_lat", LATITUDE, "arrived_lng", LONGITUDE)));
        String otp = fx.data(fx.get("/stub/rider_otp/" + id)).getAsJsonObject().get("otp").getAsString();
        fx.data(fx.post("start_booking", json("booking_id", id, "otp", otp, "start_lat", LATITUDE, "start_lng", LONGITUDE)));
        MainActivity second = start().get();
        assertEquals(id, bookingShown(second, EndTripFragment.class));
        assertEquals(4, fx.app.getRunningBookingModelById(id).getStatus());
    }
}
