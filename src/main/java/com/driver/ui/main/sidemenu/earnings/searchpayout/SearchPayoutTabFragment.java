/*
 * Powers the History earnings tab: searches payouts between a from date and a to date, page by
 * page, and lists the bookings under the period totals. The two date cards open pickers and store
 * the chosen Calendar in each text view's tag; driverSearchPayout reads those tags to build the
 * request. currentPages, totalPages and loadingNextData decide what loadNextPage asks for.
 * Pull-to-refresh, a new date and scrolling near the bottom all go through loadNextPage. Responses
 * come back through onWebRequestResponse: page 1 replaces the shared bookings list and later pages
 * append to it, and every failure steps currentPages back so the same page is requested again.
 */
package com.driver.ui.main.sidemenu.earnings.searchpayout;

import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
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
import com.driver.ui.utilities.DatePickerUtil;
import com.driver.ui.utilities.Validate;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;
import com.utilities.ItemClickSupport;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchPayoutTabFragment extends AppBaseFragment {

    private static final String TAG = SearchPayoutTabFragment.class.getSimpleName();
    private RecyclerView recycler_view;
    private EarningsAdapter adapter;
    /**
     * This same list object is handed to EarningsAdapter; it is changed only here, each time
     * followed by an adapter notification.
     */
    private List<BookCabModel> bookings = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private NestedScrollView nested_scroll_view;

    private TextView tv_total_time,tv_total_bookig,tv_total_comm,tv_from_date,tv_to_date;
    private CardView cv_from_date,cv_to_date,cv_no_record_found;

    /**
     * Upper page limit until an empty page arrives and lowers it to the last page asked for.
     */
    private int totalPages = 1000;
    /**
     * Zero means nothing has been requested yet; real page numbers start at 1 and this holds the
     * page last sent.
     */
    private int currentPages = 0;
    /**
     * Pixel distance from the content bottom at which the next page is requested.
     */
    private int scrollOffset;
    /**
     * True while a request is out; it blocks both the scroll trigger and page advances in
     * loadNextPage.
     */
    private boolean loadingNextData = false;

    // ============================================================================================
    // Initialize the xml
    // ============================================================================================

    @Override public int getLayoutResourceId() {
        return R.layout.fragment_search_payout_tab;
    }

    // ============================================================================================
    // Overriding the resources
    // ============================================================================================

    @Override
    public void initializeComponent() {
        // The 200dp threshold is converted to pixels once, so the scroll check compares pixels
        // with pixels.
        scrollOffset = DeviceScreenModel.getInstance().convertDpToPixel(200f);
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        cv_from_date = (CardView) getView().findViewById(R.id.cv_from_date);
        cv_to_date = (CardView) getView().findViewById(R.id.cv_to_date);
        tv_total_time = (TextView) getView().findViewById(R.id.tv_total_time);
        tv_total_bookig = (TextView) getView().findViewById(R.id.tv_total_bookig);
        tv_total_comm = (TextView) getView().findViewById(R.id.tv_total_comm);
        tv_from_date = (TextView) getView().findViewById(R.id.tv_from_date);
        tv_to_date = (TextView) getView().findViewById(R.id.tv_to_date);
        cv_no_record_found = (CardView) getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        nested_scroll_view = (NestedScrollView)getView().findViewById(R.id.nested_scroll_view);

        cv_from_date.setOnClickListener(this);
        cv_to_date.setOnClickListener(this);
        cv_no_record_found.setVisibility(View.GONE);

        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging so loadNextPage asks for page 1, and addData then replaces
                // the list rather than appending to it.
                swipe_refresh_layout.setRefreshing(true);
                currentPages = 0;
                totalPages = 1000;
                loadNextPage();
            }
        });

        // The date tags must be set before any request, because driverSearchPayout returns
        // silently while either tag is null.
        setData();
        initializeRecyclerView();
    }

    /**
     * Example: page 3 has loaded, no request is pending, and totalPages is still 1000, so
     * currentPages becomes 4 and page 4 is requested. The reset path for page 1 skips the
     * loadingNextData check, so a refresh or new date always sends a request.
     */
    public void loadNextPage(){
        if (currentPages == 0) {
            currentPages = 1;
            totalPages = 1000;
            driverSearchPayout();
            return;
        }

        // A page still loading is not asked past, whoever calls.
        if (!loadingNextData && totalPages > currentPages) {
            currentPages = currentPages + 1;
            driverSearchPayout();
        }
    }

    private void setLoadingNextData(boolean loadingNextData) {
        // While hidden, neither the flag nor any view is touched; the hidden branch of
        // onWebRequestResponse clears the flag directly instead.
        if(!isVisible()){
            return;
        }

        this.loadingNextData = loadingNextData;
        // During a pull-to-refresh the swipe spinner shows the load; otherwise the adapter's
        // footer row does.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(loadingNextData);
        } else {
            adapter.setLoadMore(loadingNextData);
        }
    }

    private void setData() {
        Calendar calendar = Calendar.getInstance();
        // Display uses dd-MMM-yyyy, while the request uses yyyy-MM-dd built from the same tagged
        // Calendar.
        String formated_date = getDateFromCalendar(calendar, "dd-MMM-yyyy");
        tv_from_date.setText(formated_date);
        tv_to_date.setText(formated_date);
        // Both tags point to one Calendar object until a picker sets its own Calendar on one of
        // them.
        tv_from_date.setTag(calendar);
        tv_to_date.setTag(calendar);
    }

    private void initializeRecyclerView() {
        adapter = new EarningsAdapter(bookings);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener((recyclerView, position, view) -> {
            switch (view.getId()) {
            }
        });
        // With nested scrolling off, the list scrolls as part of the NestedScrollView, so paging
        // watches that view's scroll rather than the RecyclerView's.
        ViewCompat.setNestedScrollingEnabled(recycler_view, false);

        // load the next page when scrolled near the bottom
        nested_scroll_view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The last child of the scroll view holds all the content, so its bottom edge is
                // the content bottom.
                View view = nested_scroll_view.getChildAt(nested_scroll_view.getChildCount() - 1);
                if (view == null) {
                    return;
                }

                // diff is the distance still below the viewport. For example, bottom 3000, height
                // 1500 and scrollY 1400 give diff 100; with a scrollOffset of 600 pixels, 100 -
                // 600 ≤ 0, so the next page is requested.
                int diff = (view.getBottom() - (nested_scroll_view.getHeight() + nested_scroll_view.getScrollY()));
                if ((!loadingNextData) && (diff - scrollOffset) <= 0) {
                    loadNextPage();
                }
            }
        });
    }

    // ============================================================================================
    // Event handling
    // ============================================================================================

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cv_from_date:
                showDatePickerDialog(tv_from_date);
                break;

            case R.id.cv_to_date:
                showDatePickerDialog(tv_to_date);
                break;
        }
    }

    /**
     * Choosing a date saves the Calendar as the tag and shows it, then restarts the search from
     * page 1 under the refresh spinner.
     */
    private void showDatePickerDialog(TextView textView){
        DatePickerUtil.showDatePicker(getContext(), textView, false, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                Date date = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                String formated_date = sdf.format(date);
                textView.setTag(calendar);
                textView.setText(formated_date);

                swipe_refresh_layout.setRefreshing(true);
                currentPages = 0;
                totalPages = 1000;
                loadNextPage();
            }
        });
    }

    /**
     * Sends the request for currentPages, which loadNextPage has already set, using the two tagged
     * dates. The reply comes back to this fragment's onWebRequestResponse.
     */
    public void driverSearchPayout(){
        try {
            Validate validate = getValidate();
            if (validate == null) {
                return;
            }

            Calendar from_calendar = (Calendar)tv_from_date.getTag();
            Calendar to_calendar = (Calendar)tv_to_date.getTag();

            if(from_calendar == null || to_calendar == null){
                return;
            }

            // A rejected date range clears the loading indicator so the spinner or footer does not
            // stay up.
            if(!validate.validDatesValidation(from_calendar, to_calendar)){
                setLoadingNextData(false);
                return;
            }

            String from_date = getDateFromCalendar(from_calendar,"yyyy-MM-dd");
            String to_date = getDateFromCalendar(to_calendar,"yyyy-MM-dd");

            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().driverSearchPayout(currentPages, from_date, to_date, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // The page number is stepped back so the same page is asked for again next time.
            currentPages -= 1;
            setLoadingNextData(false);
        }
    }

    // ============================================================================================
    // Api response and handling
    // ============================================================================================

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Responses that arrive after the fragment is hidden are ignored, so no views are touched;
        // paging is freed and the page is asked again.
        if (!isVisible()) {
            loadingNextData = false;
            currentPages -= 1;
            return;
        }

        // This clears the spinner or footer for every visible response before the success check.
        setLoadingNextData(false);

        if(webRequest.isSuccess()){
            // Only request id 38 is handled here; other successful ids stop after the loading
            // state is cleared.
            if (webRequest.getWebRequestId() == 38){
                handleDriverSearchPayoutResponse(webRequest);
            }
            return;
        }else {
            // The failed page is asked again next time.
            currentPages -= 1;
            String error_message = webRequest.getErrorMessageFromResponse();
            // A failure with no error message is shown to no one; the page rollback above still
            // applies.
            if (isValidString(error_message)) {
                if(!isVisible()){
                    return;
                }
                webRequest.showInvalidResponse(error_message);
                return;
            }
        }
    }

    private void handleDriverSearchPayoutResponse(WebRequest webRequest) {
        DriverPayoutResponseModel responseModel = webRequest.getResponsePojo(DriverPayoutResponseModel.class);

        // Any missing part of the response is treated like a failure: the page is stepped back so
        // it will be requested again.
        if(responseModel == null || responseModel.getData() == null || responseModel.getData().getPayout() == null
                || responseModel.getData().getBookings() == null){
            --currentPages;
            return;
        }

        DriverPayoutModel driverPayoutModel = responseModel.getData();
        // The totals cards are rewritten from each page's payout data, not only from page 1.
        updatePayoutUI(driverPayoutModel.getPayout());

        List<BookCabModel> bookingsList = driverPayoutModel.getBookings();
        if (bookingsList.size() == 0) {
            // An empty page marks the end of the results, and loadNextPage will not go
            // past it.
            totalPages = currentPages;
        }

        // Page 1 comes from a reset (first load, refresh or new dates) and replaces the list;
        // higher pages add to it.
        if (currentPages == 1) {
            addData(bookingsList);
        } else {
            updateData(bookingsList);
        }
    }

    private void updateData(List bookingsList) {
        // Example: with 20 rows and 10 new ones, notifyItemRangeInserted(20, 10) is sent.
        int startPosition = bookings.size();
        if (bookingsList != null) {
            bookings.addAll(bookingsList);
        }
        int endPosition = bookings.size();

        // An empty or null page changes nothing and sends no notification.
        if (adapter != null && startPosition < endPosition) {
            if(!isVisible()){
                return;
            }

            adapter.notifyItemRangeInserted(startPosition, endPosition - startPosition);
            updateNoDatUi();
        }
    }

    private void addData(List bookingsList) {

        // The list is cleared in place because the adapter holds this same object; a full data-set
        // change then redraws every row.
        bookings.clear();
        if (bookingsList != null) {
            bookings.addAll(bookingsList);
        }
        if (adapter != null) {
            if(!isVisible()){
                return;
            }

            adapter.notifyDataSetChanged();
            updateNoDatUi();
        }
    }

    private void updateNoDatUi() {
        // The no-record card is shown only when the combined list is empty.
        if (bookings.size() == 0) {
            updateViewVisibitity(cv_no_record_found, View.VISIBLE);
        } else {
            updateViewVisibitity(cv_no_record_found, View.GONE);
        }
    }

    private void updatePayoutUI(PayoutModel payoutModel) {
        // Hidden fragments skip the totals update, and an invalid payout leaves the previous
        // totals on screen.
        if(!isVisible()){
            return;
        }

        if (!isValidObject(payoutModel)) {
            return;
        }

        String currency_symbol = getContext().getResources().getString(R.string.currency_symbol) + " ";

        tv_total_time.setText(payoutModel.getTotal_timeText());
        tv_total_bookig.setText(payoutModel.getTotal_completed_bookingsText());
        tv_total_comm.setText(currency_symbol + payoutModel.getDriver_commissionText());
    }

}
