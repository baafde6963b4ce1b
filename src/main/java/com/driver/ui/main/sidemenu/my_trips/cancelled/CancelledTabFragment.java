/*
 * Shows the driver's cancelled bookings as a paged list that grows as the user scrolls and starts
 * again from the first page on pull-to-refresh. The scroll listener and the refresh listener both
 * call loadNextPage, which moves currentPage on and sends an asynchronous request. The reply comes
 * back through onWebRequestResponse, which replaces the list for page one and appends for later
 * pages. The loadingNextData flag blocks new requests while one is in flight, and an empty page
 * sets totalPages to the current page so scrolling stops asking for more. Tapping a row opens its
 * trip details.
 */
package com.driver.ui.main.sidemenu.my_trips.cancelled;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.BookCabModel;
import com.driver.model.web_response.BookingHistoryResponseModel;
import com.driver.ui.main.booking.trip_details.TripDetailsFragment;
import com.driver.ui.main.sidemenu.my_trips.adapter.MyTripsAdapter;
import com.medy.retrofitwrapper.WebRequest;
import com.utilities.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

public class CancelledTabFragment extends AppBaseFragment {
    private RecyclerView recycler_view;
    private List<BookCabModel> booingList;
    private CardView cv_no_record_found;
    private MyTripsAdapter adapter;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Number of the last requested page. 0 means nothing is loaded yet or a refresh is pending. It
     * steps back by one when a request fails, so the same page is asked for again.
     */
    private int currentPage = 0;
    /**
     * Placeholder upper bound that lets paging run until an empty page arrives, when it becomes
     * the last requested page. It is reset to 1000 on every restart from page one.
     */
    private int totalPages = 1000;
    /**
     * True from sending a request until its reply arrives, so scrolling cannot fire a second
     * request meanwhile.
     */
    private boolean loadingNextData = false;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_cancelled_tab;
    }

    @Override
    public void initializeComponent() {
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        cv_no_record_found = (CardView) getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        cv_no_record_found.setVisibility(View.GONE);
        booingList = new ArrayList<>();
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes loadNextPage take its restart branch, so page one is
                // fetched and its reply replaces the whole list.
                currentPage = 0;
                loadNextPage();
            }
        });
        initializeRecyclerView();
    }

    private void initializeRecyclerView() {
        adapter = new MyTripsAdapter(booingList);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        ItemClickSupport.addTo(recycler_view).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                BookCabModel bookCabModel = booingList.get(position);
                if (!isValidObject(bookCabModel)) {
                    return;
                }
                addTripDetailsFragment(bookCabModel);
            }
        });
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItems = recyclerView.getLayoutManager().getItemCount();
                // A load fires when the last visible row is within three of the end. For example,
                // with 20 items, seeing row 17 gives 20 <= 20, so the next page loads.
                int lastVisibileItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (!loadingNextData && totalItems <= (lastVisibileItem + 3)) {
                    loadNextPage();
                }
            }
        });
    }

    public void loadNextPage() {
        // The restart branch requests page 1 and lifts the end marker, so an earlier empty page
        // cannot block a fresh load. Once past the end (totalPages not above currentPage), nothing
        // is sent.
        if (currentPage == 0) {
            currentPage = 1;
            totalPages = 1000;
            getCancelledBookingDetails();
        } else if (totalPages > currentPage) {
            currentPage++;
            getCancelledBookingDetails();
        }
    }

    private void getCancelledBookingDetails() {
        try {
            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().getBookingCancelledHistory(currentPage, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // The request was never sent, so the counter goes back to the last page that did load.
            currentPage--;
            setLoadingNextData(false);
        }
    }

    private void setLoadingNextData(boolean loadingNextData) {
        this.loadingNextData = loadingNextData;
        // During a pull-to-refresh the swipe gesture has already put the layout into its
        // refreshing state, so the reply stops that spinner. Otherwise the adapter's load-more
        // footer shows progress.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(loadingNextData);
        } else {
            adapter.setLoadMore(loadingNextData);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        setLoadingNextData(false);
        if (webRequest.isSuccess()) {
            // Only request id 33 is handled here; any other successful reply leaves the list and
            // the counter as they are.
            if (webRequest.getWebRequestId() == 33) {
                handleBookingCancelledHistoryResponse(webRequest);
            }
            return;
        }
        // A failed page is asked again on the next trigger.
        currentPage--;
        String error = webRequest.getErrorMessageFromResponse();
        if (isValidString(error)) {
            webRequest.showInvalidResponse(error);
        }
    }

    private void handleBookingCancelledHistoryResponse(WebRequest webRequest) {
        BookingHistoryResponseModel responseModel = webRequest.getResponsePojo(BookingHistoryResponseModel.class);
        // A reply without data counts as a failure and rolls the page counter back.
        if (!isValidObject(responseModel) || responseModel.getData() == null) {
            currentPage--;
            return;
        }
        List<BookCabModel> listFromResponse = responseModel.getData();
        if (listFromResponse.size() == 0) {
            // An empty page marks the end. For example, if page 4 is empty, totalPages becomes 4
            // and loadNextPage stops advancing.
            totalPages = currentPage;
        }
        // Page one replaces the list, so a refresh drops the old rows; later pages append.
        if (currentPage == 1) {
            addData(listFromResponse);
        } else {
            updateData(listFromResponse);
        }
    }

    private void updateData(List<BookCabModel> listFromResponse) {
        int lastItemPos = booingList.size();
        if (listFromResponse != null) {
            booingList.addAll(listFromResponse);
        }
        int postItemPos = booingList.size();
        // Only the new range is announced. For example, 10 rows plus 10 new ones inserts at
        // position 10 with a count of 10. If nothing was added, neither the adapter nor the
        // empty-state card is touched.
        if (adapter != null && lastItemPos < postItemPos) {
            adapter.notifyItemRangeInserted(lastItemPos, postItemPos - lastItemPos);
            updateNoDataView();
        }
    }

    private void addData(List<BookCabModel> listFromResponse) {
        clearBookingList();
        if (listFromResponse != null) {
            booingList.addAll(listFromResponse);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateNoDataView();
        }
    }

    private void updateNoDataView() {
        // The empty-state card shows only when the list holds no bookings after an update.
        if (booingList.size() == 0) {
            updateViewVisibitity(cv_no_record_found, View.VISIBLE);
        } else {
            updateViewVisibitity(cv_no_record_found, View.GONE);
        }
    }

    private void clearBookingList() {
        if (booingList != null && booingList.size() > 0) {
            booingList.clear();
        }
    }

    private void notifyAdapter() {
        if (booingList != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the trip details screen for the tapped booking, flagged as not reached by ending a
     * trip. If the main activity cannot be reached, the failure is only logged.
     */
    private void addTripDetailsFragment(BookCabModel bookCabModel) {
        TripDetailsFragment tripDetailsFragment = new TripDetailsFragment();
        tripDetailsFragment.setBookCabModel(bookCabModel);
        tripDetailsFragment.setFromEndTrip(false);
        try {
            getMainActivity().changeFragment(tripDetailsFragment, true, false,
                    0, R.anim.right_in,
                    0, 0, R.anim.right_out, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
