package com.driver.ui.main.sidemenu.my_trips;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.my_trips.cancelled.CancelledTabFragment;
import com.driver.ui.main.sidemenu.my_trips.completed.CompletedTabFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.driver.AppFixture.json;
import static org.junit.Assert.assertEquals;

/**
 * Trip history from the side menu: the completed tab pages through the server's history as it is
 * scrolled until an empty page, the cancelled tab shows the driver's cancellations, and a driver
 * without trips sees the no-record card on both.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    private View openTab(int position) {
        if (main == null) {
            main = fx.startMain();
            main.findViewById(R.id.ll_my_trips).performClick();
        }
        fx.settle(300);
        TabLayout tabs = main.getLatestFragment().getView().findViewById(R.id.tab_layout);
        tabs.getTabAt(position).select();
        fx.settle(300);
        Class<?> tab = position == 0 ? CompletedTabFragment.class : CancelledTabFragment.class;
        for (Fragment f : main.getLatestFragment().getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no tab " + tab);
    }

    private static String bookingIdAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(0, 0);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_rider_id)).getText().toString();
    }

    @Test
    public void tabsPageThroughTheHistoryUntilAnEmptyPage() {
        fx.readyDriver();
        long first = fx.ride("I", "end_trip").get("booking_id").getAsLong();
        for (int i = 0; i < 10; i++) fx.ride("I", "end_trip");
        long cancelled = fx.ride("I", "accept_trip").get("booking_id").getAsLong();
        fx.data(fx.post("cancel_accepted_trip", json("booking_id", cancelled, "reason", "Rider not found")));

        RecyclerView completed = openTab(0).findViewById(R.id.recycler_view);
        assertEquals(10, completed.getAdapter().getItemCount()); // the server's first page, newest first
        assertEquals("Booking ID: " + (first + 10), bookingIdAt(completed, 0));
        completed.scrollToPosition(9);
        fx.settle(300);
        completed.scrollToPosition(10);
        fx.settle(300);
        assertEquals(11, completed.getAdapter().getItemCount()); // page 2, then page 3 came back empty
        assertEquals("Booking ID: " + first, bookingIdAt(completed, 10));

        View cancelledTab = openTab(1);
        RecyclerView list = cancelledTab.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Booking ID: " + cancelled, bookingIdAt(list, 0));
        assertEquals(View.GONE, cancelledTab.findViewById(R.id.cv_no_record_found).getVisibility());
    }

    @Test
    public void aDriverWithoutTripsSeesNoRecordOnBothTabs() {
        fx.readyDriver();
        for (int position = 0; position < 2; position++) {
            View tab = openTab(position);
            assertEquals(0, ((RecyclerView) tab.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.cv_no_record_found).getVisibility());
        }
    }
}
