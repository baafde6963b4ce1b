package com.driver.ui.main.sidemenu.my_trips;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.appbase.ViewPagerAdapter;
import com.driver.ui.main.sidemenu.my_trips.cancelled.CancelledTabFragment;
import com.driver.ui.main.sidemenu.my_trips.completed.CompletedTabFragment;

/**
 * Hosts two tabs: position 0 is CompletedTabFragment and position 1 is CancelledTabFragment.
 * Selecting a tab tells that tab to load its next page.
 */
public class MyTripsFragment extends AppBaseFragment {

    TabLayout tab_layout;
    ViewPager view_pager;
    ViewPagerAdapter viewPagerAdapter;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_my_trips;
    }

    @Override
    public void initializeComponent() {
        tab_layout = (TabLayout) getView().findViewById(R.id.tab_layout);
        view_pager = (ViewPager) getView().findViewById(R.id.view_pager);

        // The order of addFrag calls fixes the tab positions that onPageSelected casts. The adapter
        // and its tabs are made once: a view made again (back from a receipt) shows the tabs the
        // child manager already holds.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = new ViewPagerAdapter(getChildFm());
            viewPagerAdapter.addFrag(new CompletedTabFragment(), "Completed");
            viewPagerAdapter.addFrag(new CancelledTabFragment(), "Cancelled");
        }
        view_pager.setAdapter(viewPagerAdapter);
        tab_layout.setupWithViewPager(view_pager);
        view_pager.addOnPageChangeListener(onPageChangeListener);

        // ViewPager does not call onPageSelected for the first page, so it is loaded by hand once
        // the layout is done.
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                onPageChangeListener.onPageSelected(0);
            }
        });
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    ((CompletedTabFragment) viewPagerAdapter.getItem(0)).loadNextPage();
                    break;

                case 1:
                    ((CancelledTabFragment) viewPagerAdapter.getItem(1)).loadNextPage();
                    break;
            }
        }
    };
}
