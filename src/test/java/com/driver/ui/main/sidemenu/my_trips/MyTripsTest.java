package com.driver.ui.main.sidemenu.my_trips;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.sidemenu.my_trips.cancelled.CancelledTabFragment;
import com.driver.ui.main.sidemenu.my_trips.completed.CompletedTabFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.driver.AppFixture.json;
import static com.driver.AppFixture.row;
import static com.driver.AppFixture.rows;
import static org.junit.Assert.assertEquals;

/**
 * Trip history from the side menu: the completed tab pages through the server's history as it is
 * scrolled, back from a trip's receipt shows it again, the cancelled tab shows the driver's
 * cancellations, a page that failed is asked again, and a driver without trips sees the no-record
 * card on both.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    /** The tab's view once its first page is shown (rows or the no-record card). */
    private View openTab(int position) {
        if (main == null) {
            main = fx.startMain();
            fx.tap(main.findViewById(R.id.ll_my_trips));
        }
        return fx.tab(main, position, position == 0 ? CompletedTabFragment.class : CancelledTabFragment.class,
                tab -> rows(tab) > 0 || tab.findViewById(R.id.cv_no_record_found).getVisibility() == View.VISIBLE);
    }

    private String bookingIdAt(RecyclerView list, int position) {
        return fx.textAt(list, position, R.id.tv_rider_id);
    }

    @Test
    public void tabsPageThroughTheHistory() {
        fx.readyDriver();
        long first = fx.ride("I", "end_trip").get("booking_id").getAsLong();
        for (int i = 0; i < 10; i++) fx.ride("I", "end_trip");
        long cancelled = fx.ride("I", "accept_trip").get("booking_id").getAsLong();
        fx.data(fx.post("cancel_accepted_trip", json("booking_id", cancelled, "reason", "Rider not found")));

        View completedTab = openTab(0);
        RecyclerView completed = completedTab.findViewById(R.id.recycler_view);
        assertEquals(10, rows(completedTab)); // the server's first page, newest first
        assertEquals("Booking ID: " + (first + 10), bookingIdAt(completed, 0));
        bookingIdAt(completed, 9);
        fx.waitFor("the second page", () -> rows(completedTab) == 11);
        assertEquals("Booking ID: " + first, bookingIdAt(completed, 10));

        completed.scrollToPosition(0); // a trip's receipt, and back to the history
        fx.quiet();
        fx.tap(row(completed, 0));
        fx.waitFor("the receipt", () -> main.getLatestFragment() instanceof TripDetailsFragment);
        main.onBackPressed();
        assertEquals(11, rows(openTab(0)));

        View cancelledTab = openTab(1);
        assertEquals(1, rows(cancelledTab));
        assertEquals("Booking ID: " + cancelled, bookingIdAt(cancelledTab.findViewById(R.id.recycler_view), 0));
        assertEquals(View.GONE, cancelledTab.findViewById(R.id.cv_no_record_found).getVisibility());
    }

    @Test
    public void aPageThatFailedIsAskedAgain() {
        fx.readyDriver();
        fx.ride("I", "end_trip");
        long cancelled = fx.ride("I", "accept_trip").get("booking_id").getAsLong();
        fx.data(fx.post("cancel_accepted_trip", json("booking_id", cancelled, "reason", "Rider not found")));
        main = fx.startMain();
        fx.serverDown(true); // each tab's first page fails
        fx.tap(main.findViewById(R.id.ll_my_trips));
        fx.tab(main, 1, CancelledTabFragment.class, tab -> true);
        fx.quiet();

        fx.serverDown(false);
        assertEquals(1, rows(openTab(0)));
        assertEquals(1, rows(openTab(1)));
    }

    @Test
    public void aDriverWithoutTripsSeesNoRecordOnBothTabs() {
        fx.readyDriver();
        for (int position = 0; position < 2; position++) {
            View tab = openTab(position);
            assertEquals(0, rows(tab));
            assertEquals(View.VISIBLE, tab.findViewById(R.id.cv_no_record_found).getVisibility());
        }
    }
}
