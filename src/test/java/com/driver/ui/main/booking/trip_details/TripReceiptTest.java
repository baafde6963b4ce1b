/*
 * Ends a started trip after driving through a toll and to the drop, then checks the receipt the
 * app opens. It checks the booking id, the payable fare, the toll amount, the tolls dialog and the
 * saved route-map URL. It then rates the rider from the receipt and follows the app back home. The
 * @Before method leaves the receipt fragment in a field, and the tests read it from there.
 */
package com.driver.ui.main.booking.trip_details;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The receipt of a trip just ended that crossed a toll: its fare lines, the tolls in detail and
 * the route map saved; then the rider rated from it.
 */
@RunWith(RobolectricTestRunner.class)
public class TripReceiptTest {

    @Rule
    public AppFixture fx = new AppFixture();
    private MainActivity main;
    private TripDetailsFragment receipt;

    @Before
    public void tripEnded() {
        // Each test starts from a trip already under way, so ending it is the first step that
        // touches the receipt.
        main = fx.startedTrip();
        fx.drive(12.8450, 77.6600); // through the Electronic City toll
        fx.drive(AppFixture.LATITUDE + 0.03, AppFixture.LONGITUDE + 0.02); // at the drop
        // The end-trip click sends the driven route to the server; the receipt is the fragment
        // that then opens on top.
        main.findViewById(R.id.tv_end_trip).performClick();
        fx.waitFor("the receipt", () -> main.getLatestFragment() instanceof TripDetailsFragment);
        receipt = (TripDetailsFragment) main.getLatestFragment();
    }

    /**
     * Reads a TextView's text from the receipt's own view, so ids are looked up only inside the
     * receipt.
     */
    private String text(int id) {
        return AppFixture.text(receipt.getView(), id);
    }

    @Test
    public void theReceiptShowsTheFareAndTheTollsAndSavesTheRouteMap() {
        JsonObject fare = fx.booking(fx.bookingId).getAsJsonObject("fare");
        assertEquals("Booking ID-" + fx.bookingId, text(R.id.tv_booking_id));
        // The expected text is built from the server's fare with two decimals in English digits.
        // For example, 312.5 becomes "₹ 312.50".
        assertEquals("₹ " + String.format(Locale.ENGLISH, "%.2f", fare.get("final_payble_fare").getAsDouble()),
                text(R.id.tv_final_payable_fare));
        // A single toll crossing on this route is expected to add 25.00.
        assertEquals("₹ 25.00", text(R.id.tv_tolls_fare));

        fx.tap(receipt.getView().findViewById(R.id.rl_tolls_fare));
        // The tolls breakdown opens as a dialog fragment found by its tag.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("TollsDetailDialog"));

        // The route image is saved after the receipt shows, so the test waits until the server's
        // booking has the field.
        fx.waitFor("the route map", () -> fx.booking(fx.bookingId).has("travel_route_map"));
        // The map URL is made of the server's address, the route_images path and the booking id
        // with a .png suffix.
        assertEquals(fx.server.url() + "/route_images/" + fx.bookingId + ".png", fx.booking(fx.bookingId).get("travel_route_map").getAsString());
    }

    @Test
    public void ratingTheRiderSendsItAndGoesHome() {
        fx.tap(receipt.getView().findViewById(R.id.tv_fare_details));
        // The rating dialog is a child fragment of the receipt, so it is looked up in the
        // receipt's child manager.
        DialogFragment rating = (DialogFragment) receipt.getChildFragmentManager().findFragmentByTag("RatingDialog");
        View view = rating.getView();
        ((RatingBar) view.findViewById(R.id.rider_RatingBar)).setRating(4);
        RecyclerView suggestions = view.findViewById(R.id.recycler_view);
        // A RecyclerView lays out no children until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        suggestions.measure(0, 0);
        suggestions.layout(0, 0, 1000, 1000);
        // The second suggestion is chosen; the assertion below shows its text is the
        // on_time_pickup string.
        suggestions.getChildAt(1).performClick();
        ((EditText) view.findViewById(R.id.et_coment)).setText("Ready at the gate");
        view.findViewById(R.id.tv_submit).performClick();

        // A null latest fragment means the receipt and its stack were popped back to the home map.
        fx.waitFor("home", () -> main.getLatestFragment() == null);
        assertEquals("Thanks for rating Asha", ShadowToast.getTextOfLatestToast());
        JsonObject given = fx.booking(fx.bookingId).getAsJsonObject("rider_rating");
        assertEquals(4, given.get("rating").getAsDouble(), 0);
        // The chosen suggestion and the typed comment reach the server joined by a comma and a
        // space.
        assertEquals(main.getString(R.string.on_time_pickup) + ", Ready at the gate", given.get("reviews").getAsString());
        // The receipt fragment is detached once home is shown.
        assertNull(receipt.getActivity());
    }
}
