/*
 * Exercises the three singleton tables that hold running trips (bookings, pending requests, route
 * points) and DaoManager.clearDao under Robolectric. Small factories build models carrying only
 * the fields each lookup reads; each test writes rows through a table's add method, then checks
 * what its lookup or delete leaves behind.
 */
package com.driver.database;

import android.os.Bundle;

import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.database.tables.TravelRouteTable;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.TravelRouteModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The tables behind running trips, over the database MyApplication opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTablesTest {

    /**
     * Only id and status are set; the tests show status 5 as the one getCompletedBooking returns
     * and 4 as one it skips.
     */
    private static BookCabModel booking(long bookingId, int status) {
        BookCabModel bookCabModel = new BookCabModel();
        bookCabModel.setBooking_id(bookingId);
        bookCabModel.setStatus(status);
        return bookCabModel;
    }

    /**
     * Built like a push's data: the booking id goes in as a string, and the test expects
     * AppNotificationModel to hand it back as a Long with the new_booking type recognised.
     */
    private static AppNotificationModel request(long bookingId) {
        Bundle bundle = new Bundle();
        bundle.putString("noti_type", "new_booking");
        bundle.putString("booking_id", String.valueOf(bookingId));
        return new AppNotificationModel(bundle);
    }

    /**
     * Longitude is fixed, so latitude alone tells points apart.
     */
    private static TravelRouteModel point(long bookingId, double latitude) {
        TravelRouteModel travelRouteModel = new TravelRouteModel();
        travelRouteModel.booking_id = bookingId;
        travelRouteModel.latitude = latitude;
        travelRouteModel.longitude = 73.85;
        return travelRouteModel;
    }

    @Test
    public void aBookingKeepsOneRowThatAnUpdateReplaces() {
        // Worked case: 7 at status 5 and 8 at 4 give 7; re-adding 7 at 4 leaves nothing completed,
        // so the second add replaced the row instead of adding one.
        BookingTable table = BookingTable.getInstance();
        table.addOrUpdateBooking(booking(7, 5));
        table.addOrUpdateBooking(booking(8, 4));
        assertEquals(7, table.getCompletedBooking().getBooking_id());

        table.addOrUpdateBooking(booking(7, 4));
        assertNull(table.getCompletedBooking());

        table.addOrUpdateBooking(booking(8, 5));
        assertEquals(8, table.getCompletedBooking().getBooking_id());
        table.deleteBooking(8);
        assertNull(table.getCompletedBooking());
    }

    @Test
    public void requestsComeBackInArrivalOrderAndGoById() {
        BookingRequestTable table = BookingRequestTable.getInstance();
        table.addBookingRequest(request(31));
        table.addBookingRequest(request(12));
        table.addBookingRequest(request(20));
        // Deleting the middle request checks that removal goes by booking id and leaves the rest
        // in arrival order (31 before 20, not sorted by id).
        table.deleteBookingRequest(12L);

        List<AppNotificationModel> requests = table.getBooingRequests();
        assertEquals(2, requests.size());
        assertEquals(Long.valueOf(31), requests.get(0).getBookingId());
        assertTrue(requests.get(0).isNewBookingNotification());
        assertEquals(Long.valueOf(20), requests.get(1).getBookingId());
    }

    /** Points are kept per booking in order: LocationUpdatesTest. */
    @Test
    public void aBookingsRouteGoesAlone() {
        TravelRouteTable table = TravelRouteTable.getInstance();
        table.addToTravelRoutes(point(1, 18.51));
        table.addToTravelRoutes(point(2, 18.60));

        // Booking 2's point must survive the delete of booking 1's route.
        table.deleteRoute(1);
        assertTrue(table.getTravelRoute(1).isEmpty());
        assertEquals(1, table.getTravelRoute(2).size());
    }

    @Test
    public void clearDaoEmptiesEveryTable() {
        BookingTable.getInstance().addOrUpdateBooking(booking(7, 5));
        BookingRequestTable.getInstance().addBookingRequest(request(31));
        TravelRouteTable.getInstance().addToTravelRoutes(point(1, 18.51));

        // Each table was given one row first, so an empty lookup afterwards shows clearDao reached
        // that table.
        DaoManager.getInstance().clearDao();
        assertNull(BookingTable.getInstance().getCompletedBooking());
        assertTrue(BookingRequestTable.getInstance().getBooingRequests().isEmpty());
        assertTrue(TravelRouteTable.getInstance().getTravelRoute(1).isEmpty());
    }
}
