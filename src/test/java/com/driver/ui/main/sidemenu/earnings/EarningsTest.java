package com.driver.ui.main.sidemenu.earnings;

import android.view.View;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.earnings.searchpayout.SearchPayoutTabFragment;
import com.driver.ui.main.sidemenu.earnings.today.DayPayoutTabFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static com.driver.AppFixture.json;
import static com.driver.AppFixture.rows;
import static com.driver.AppFixture.text;
import static org.junit.Assert.assertEquals;

/**
 * Earnings from the side menu: today's payout, and the payout between two dates picked on the
 * history tab, as the server totals the driver's trips; a history page that failed is asked again;
 * a from-date after the to-date is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningsTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The tab's view once its totals are shown. */
    private View openTab(int position) {
        MainActivity main = fx.startMain();
        fx.tap(main.findViewById(R.id.ll_earnings));
        return fx.tab(main, position, position == 0 ? DayPayoutTabFragment.class : SearchPayoutTabFragment.class,
                tab -> !text(tab, R.id.tv_total_bookig).isEmpty());
    }

    /** Picks the day {@code daysAgo} in the date picker the card opens. */
    private void pick(View tab, int card, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        fx.pickDate(tab.findViewById(card), day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private void pick(View tab, int card, int daysAgo, String bookings) {
        pick(tab, card, daysAgo);
        fx.waitFor(bookings + " bookings", () -> text(tab, R.id.tv_total_bookig).equals(bookings));
    }

    @Test
    public void todaysPayoutTotalsTodaysTrips() {
        fx.readyDriver();
        double earned = fx.ride("I", "end_trip").get("driver_commission").getAsDouble();
        long cancelled = fx.ride("I", "accept_trip").get("booking_id").getAsLong();
        fx.data(fx.post("cancel_accepted_trip", json("booking_id", cancelled, "reason", "Rider not found")));

        View today = openTab(0);
        assertEquals("1", text(today, R.id.tv_total_bookig));
        assertEquals("₹ " + String.format(Locale.ROOT, "%.2f", earned), text(today, R.id.tv_total_comm));
        assertEquals(2, rows(today)); // the cancelled trip is listed, not counted
    }

    @Test
    public void historyTotalsTheTripsBetweenThePickedDates() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the device is in the driver's city
        fx.readyDriver();
        fx.server.advance(-2 * 86400); // a trip two days ago
        fx.ride("I", "end_trip");
        fx.server.advance(2 * 86400);
        fx.ride("I", "end_trip");

        View history = openTab(1);
        assertEquals("1", text(history, R.id.tv_total_bookig)); // today to today
        pick(history, R.id.cv_from_date, 2, "2");
        assertEquals(2, rows(history));
        pick(history, R.id.cv_to_date, 1, "1");
        assertEquals(1, rows(history));
    }

    @Test
    public void aHistoryPageThatFailedIsAskedAgain() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        fx.readyDriver();
        fx.ride("I", "end_trip");
        MainActivity main = fx.startMain();
        fx.serverDown(true);
        fx.tap(main.findViewById(R.id.ll_earnings));
        fx.tab(main, 1, SearchPayoutTabFragment.class, tab -> true);
        fx.quiet();

        fx.serverDown(false);
        fx.tab(main, 0, DayPayoutTabFragment.class, tab -> true);
        View history = fx.tab(main, 1, SearchPayoutTabFragment.class, tab -> rows(tab) == 1);
        assertEquals("1", text(history, R.id.tv_total_bookig));
    }

    @Test
    public void aFromDateAfterTheToDateIsRefused() {
        fx.readyDriver();
        View history = openTab(1);
        pick(history, R.id.cv_to_date, 1);
        assertEquals("Invalid dates", AppFixture.dialogMessage());
    }
}
