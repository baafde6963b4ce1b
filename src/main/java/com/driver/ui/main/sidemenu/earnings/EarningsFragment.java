/*
 * Hosts a two-tab pager of payout screens: "Today" at position 0 and "History" at position 1.
 * initializeComponent looks up the tab strip and pager, builds the adapter, and registers a
 * page-change listener. Each selection then tells the matching tab fragment to fetch its data. The
 * first tab is loaded by hand once the first layout pass ends. The cast in each fetch helper
 * relies on the order in which setupViewPager adds the tabs.
 */
package com.driver.ui.main.sidemenu.earnings;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.ViewPagerAdapter;
import com.driver.ui.main.sidemenu.earnings.searchpayout.SearchPayoutTabFragment;
import com.driver.ui.main.sidemenu.earnings.today.DayPayoutTabFragment;

public class EarningsFragment extends AppBaseFragment {

    private static final String TAG = EarningsFragment.class.getSimpleName();

    TabLayout tab_layout;
    ViewPager view_pager;
    ViewPagerAdapter viewPagerAdapter;

    // ============================================================================================
    // Initialize the xml
    // ============================================================================================

    @Override public int getLayoutResourceId() {
        return R.layout.fragment_earnings;
    }

    // ============================================================================================
    // Overriding the resources
    // ============================================================================================

    @Override public void initializeComponent() {
        // getView() is read here, so this only works once the fragment's view exists; the pager
        // and tab views must be found before setupViewPager uses them.
        tab_layout = (TabLayout)getView().findViewById(R.id.tab_layout);
        view_pager = (ViewPager)getView().findViewById(R.id.view_pager);
        setupViewPager();

        // The listener removes itself on its first call, so later layout passes, such as rotation
        // or keyboard changes, do not reload the Today tab again and again.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // load the first tab once the layout is done
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The pager does not report the page it starts on, so position 0 is passed to the
                // same listener by hand to load Today's payout.
                onPageChangeListener.onPageSelected(0);
            }
        });

    }

    private void setupViewPager() {
        viewPagerAdapter = new ViewPagerAdapter(getChildFm());
        viewPagerAdapter.addFrag(new DayPayoutTabFragment(),"Today");
        viewPagerAdapter.addFrag(new SearchPayoutTabFragment(),"History");
        view_pager.setAdapter(viewPagerAdapter);
        tab_layout.setupWithViewPager(view_pager);

        // Added after setAdapter so each tab change reaches onPageSelected; scroll and state
        // callbacks are left empty.
        view_pager.addOnPageChangeListener(onPageChangeListener);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only positions 0 and 1 exist; any other value falls through and loads nothing.
            switch (position) {
                case 0:
                    getDriverDayPayout();
                    break;

                case 1:
                    getDriverSearchPayout();
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void getDriverDayPayout() {
        // The casts to DayPayoutTabFragment here and to SearchPayoutTabFragment below only hold
        // while addFrag keeps that order; swapping the tabs would throw a ClassCastException.
        DayPayoutTabFragment fragment = (DayPayoutTabFragment) viewPagerAdapter.getItem(0);
        fragment.driverDayPayout();
    }

    private void getDriverSearchPayout() {
        SearchPayoutTabFragment fragment = (SearchPayoutTabFragment) viewPagerAdapter.getItem(1);
        // loadNextPage requests page 1 if nothing has been requested yet. Otherwise it
        // requests the next page while pages remain.
        fragment.loadNextPage();
    }

}
