/*
 * Loads the driver's payout for the day through MainActivity's web request helper and shows three
 * totals plus a bookings list drawn by an EarningsAdapter, with a no-record card when that list is
 * empty. driverDayPayout shows the refresh spinner and sends the request; onWebRequestResponse
 * stops the spinner, passes a successful response with the matching id to
 * handleDriverDayPayoutResponse and shows the server's error text otherwise. Within this class
 * only a pull-to-refresh calls driverDayPayout. The bookings list is one instance shared with the
 * adapter and refilled in place.
 */
package com.driver.ui.main.sidemenu.earnings.today;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BookCabModel;
import com.driver.model.DriverPayoutModel;
import com.driver.model.PayoutModel;
import com.driver.model.web_response.DriverPayoutResponseModel;
import com.driver.ui.main.sidemenu.earnings.adapter.EarningsAdapter;
import com.medy.retrofitwrapper.WebRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Today tab. Shows today's payout totals and bookings in one request, with no paging; a
 * pull-to-refresh loads them again.
 */
public class DayPayoutTabFragment extends AppBaseFragment {

    private RecyclerView recycler_view;
    private EarningsAdapter adapter;
    /**
     * The adapter holds this same list, so it must be changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<BookCabModel> bookings = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private TextView tv_total_time, tv_total_bookig, tv_total_comm;
    private CardView cv_no_record_found;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_day_payout_tab;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        tv_total_time = (TextView) getView().findViewById(R.id.tv_total_time);
        tv_total_bookig = (TextView) getView().findViewById(R.id.tv_total_bookig);
        tv_total_comm = (TextView) getView().findViewById(R.id.tv_total_comm);
        cv_no_record_found = (CardView) getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        // Stays hidden until a response shows the bookings list empty.
        cv_no_record_found.setVisibility(View.GONE);

        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                driverDayPayout();
            }
        });

        adapter = new EarningsAdapter(bookings);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
    }

    public void driverDayPayout() {
        try {
            // The spinner is turned on here too, so a call that does not come from a pull still
            // shows it.
            swipe_refresh_layout.setRefreshing(true);
            getMainActivity().getWebRequestHelper().driverDayPayout(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Responses that arrive after the page is hidden touch no views.
        if (!isVisible()) {
            return;
        }
        swipe_refresh_layout.setRefreshing(false);
        if (webRequest.isSuccess()) {
            // Successful responses with any other request id are dropped without change.
            if (webRequest.getWebRequestId() == 37) {
                handleDriverDayPayoutResponse(webRequest);
            }
            return;
        }
        String error_message = webRequest.getErrorMessageFromResponse();
        // The error text is shown only when isValidString accepts it; otherwise the failure ends
        // with just the spinner stopped.
        if (isValidString(error_message)) {
            webRequest.showInvalidResponse(error_message);
        }
    }

    private void handleDriverDayPayoutResponse(WebRequest webRequest) {
        DriverPayoutResponseModel responseModel = webRequest.getResponsePojo(DriverPayoutResponseModel.class);
        // A response without a body or data leaves the previous totals and list on screen.
        if (responseModel == null || responseModel.getData() == null) {
            return;
        }
        DriverPayoutModel driverPayoutModel = responseModel.getData();
        PayoutModel payoutModel = driverPayoutModel.getPayout();
        // With no payout object the three totals keep their old text while the bookings list is
        // still refreshed.
        if (isValidObject(payoutModel)) {
            tv_total_time.setText(payoutModel.getTotal_timeText());
            tv_total_bookig.setText(payoutModel.getTotal_completed_bookingsText());
            tv_total_comm.setText(currency_symbol + payoutModel.getDriver_commissionText());
        }

        // Cleared first so a refresh replaces the rows instead of appending them; a null bookings
        // list leaves it empty.
        bookings.clear();
        if (driverPayoutModel.getBookings() != null) {
            bookings.addAll(driverPayoutModel.getBookings());
        }
        adapter.notifyDataSetChanged();
        // The card shows for zero bookings, including when the response has no bookings list at
        // all.
        updateViewVisibitity(cv_no_record_found, bookings.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
