/*
 * Each test builds models with Gson from small JSON snippets, then checks the models' answers
 * against the fields given. Booking fields are wrapped in the server's response envelope and read
 * back from the data object. The taxi test also round-trips the model through Gson, to check that
 * the chosen running type survives serialization and equality.
 */
package com.driver.model;

import com.driver.model.web_response.BookCabResponseModel;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Booking status predicates and taxi running types, on models parsed from the server's JSON.
 */
public class BookingRulesTest {

    /**
     * Takes JSON members without the surrounding braces and wraps them in an envelope with error
     * false and code 0. The result is whatever BookCabResponseModel.getData parses from the data
     * object, so any field left out is simply absent from the JSON.
     */
    private static BookCabModel booking(String fields) {
        String json = "{\"error\":false,\"code\":0,\"message\":\"ok\",\"data\":{" + fields + "}}";
        return new Gson().fromJson(json, BookCabResponseModel.class).getData();
    }

    @Test
    public void statusPredicatesFollowTheStatusCodes() {
        // The codes cover each predicate's own code and others around it. Each predicate must be
        // true for exactly one code: for example, status 3 gives arrived true and pending,
        // accepted and started false.
        int[] statuses = {-1, 0, 1, 3, 4, 5, 6, 7};
        for (int status : statuses) {
            BookCabModel model = booking("\"booking_id\":5,\"status\":" + status);
            assertEquals(status == 0, model.isBookingPending());
            assertEquals(status == 1, model.isBookingAccepted());
            assertEquals(status == 3, model.isBookingArrived());
            assertEquals(status == 4, model.isBookingStarted());
        }
        // isSameBookingId compares the ids of two parsed models: 5 against 5 matches and 5 against
        // 6 does not. A null argument gives false rather than an exception.
        BookCabModel five = booking("\"booking_id\":5");
        assertTrue(five.isSameBookingId(booking("\"booking_id\":5")));
        assertFalse(five.isSameBookingId(booking("\"booking_id\":6")));
        assertFalse(five.isSameBookingId(null));
    }

    @Test
    public void bookingKindDriverAndDrop() {
        // A sharing booking from a rider, assigned to driver 7, with both drop coordinates and a
        // drop address, so every check here comes out true except isIndividualBooking and
        // isMyBooking(8).
        BookCabModel sharing = booking("\"booking_running_type\":\"S\",\"seat_no\":\"1,2\",\"is_from_rider\":\"Y\","
                + "\"driver\":{\"driver_id\":7},\"latitude_to\":12.9,\"longitude_to\":77.6,\"drop_address\":\"MG Road\"");
        assertTrue(sharing.isSharingBooking());
        assertFalse(sharing.isIndividualBooking());
        assertTrue(sharing.isBookingFromRider());
        assertTrue(sharing.isMyBooking(7));
        assertFalse(sharing.isMyBooking(8));
        assertTrue(sharing.hasDropAddress());
        assertEquals(77.6, sharing.getDropLatLng().longitude, 0);

        // Only latitude_to is set, with no longitude or address, so hasDropAddress is false and
        // getDropLatLng returns null. There is no driver object, so isMyBooking(7) is false.
        BookCabModel street = booking("\"booking_running_type\":\"I\",\"latitude_to\":12.9");
        assertTrue(street.isIndividualBooking());
        assertFalse(street.isBookingFromRider());
        assertFalse(street.isMyBooking(7));
        assertFalse(street.hasDropAddress());
        assertNull(street.getDropLatLng());
    }

    @Test
    public void taxiRunsAsTheChosenRunningType() {
        Gson gson = new Gson();
        // The taxi lists three running types but none is selected yet, so both running checks
        // start false.
        TaxiModel taxi = gson.fromJson("{\"taxi_id\":3,\"is_verified\":\"Y\",\"vehicle_running_types\":"
                + "[{\"type\":\"I\",\"name\":\"Individual\"},{\"type\":\"S\",\"name\":\"Sharing\"},"
                + "{\"type\":\"B\",\"name\":\"Both\"}]}", TaxiModel.class);
        assertTrue(taxi.isTaxiVerified());
        assertFalse(taxi.isIndividualRunning());
        assertFalse(taxi.isBothRunning());

        List<VehicleRunningTypes> types = taxi.getVehicle_running_types();
        boolean[][] expected = {{true, false}, {false, false}, {false, true}};
        for (int i = 0; i < types.size(); i++) {
            taxi.selected_vehicle_running_type = types.get(i);
            // as kept in the driver's preferences and read back
            TaxiModel reloaded = gson.fromJson(gson.toJson(taxi), TaxiModel.class);
            assertEquals(expected[i][0], reloaded.isIndividualRunning());
            assertEquals(expected[i][1], reloaded.isBothRunning());
            // The reloaded selection is a new object, so indexOf finding it at i relies on
            // VehicleRunningTypes equality. The final assertion likewise relies on TaxiModel
            // equality after the round trip.
            assertEquals(i, types.indexOf(reloaded.selected_vehicle_running_type));
            assertEquals(taxi, reloaded);
        }
    }
}
