package com.driver.ui.utilities;

import android.app.Instrumentation;

import com.driver.AppFixture;
import com.driver.model.BookCabModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import static com.driver.AppFixture.LATITUDE;
import static com.driver.AppFixture.LONGITUDE;
import static com.driver.AppFixture.json;
import static org.junit.Assert.assertEquals;

/**
 * After a restart the main screen takes the running bookings from the server, drops the ones it
 * held that the server no longer runs, and opens the trip screen for the booking's step once the
 * location service is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class RunningBookingsTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private long bookingShown(MainActivity main, Class<?> screen) {
        fx.waitFor(screen.getSimpleName(), () -> screen.isInstance(main.getMapHandler().getBottomFragment()));
        return main.getMapHandler().getBottomFragment().getArguments().getLong("booking_id");
    }

    @Test
    public void runningBookingsComeBackFromTheServer() {
        // a fresh start holds nothing: the accepted booking comes from the server
        MainActivity first = fx.acceptedBooking("I", 1);
        assertEquals(fx.bookingId, bookingShown(first, StartTripFragment.class));
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        host.callActivityOnPause(first);
        host.callActivityOnStop(first);
        host.callActivityOnDestroy(first);

        // the screen comes again in the same process, a booking the server no longer runs still held,
        // while the trip has started
        BookCabModel stale = new BookCabModel();
        stale.setBooking_id(999);
        stale.setStatus(1);
        fx.app.setRunningBookingModel(stale);
        fx.data(fx.post("driver_arrived", json("booking_id", fx.bookingId, "arrived_lat", LATITUDE, "arrived_lng", LONGITUDE)));
        fx.data(fx.post("start_booking", json("booking_id", fx.bookingId, "otp", fx.riderOtp(fx.bookingId), "start_lat", LATITUDE, "start_lng", LONGITUDE)));
        MainActivity second = fx.startMain();
        assertEquals(fx.bookingId, bookingShown(second, EndTripFragment.class));
        assertEquals(1, fx.app.getRunningBookings().size());
        assertEquals(4, fx.app.getRunningBookingModelById(fx.bookingId).getStatus());
    }
}
