/*
 * Shows the driver's completed bookings as a paged list that loads more rows near the bottom of
 * the scroll and reloads from page one on pull-to-refresh. Scrolling and refreshing both go
 * through loadNextPage, which sets currentPages and calls getCompletedBookingDetails to send the
 * request. The asynchronous reply reaches onWebRequestResponse, and
 * handleBookingCompletedHistoryResponse then either replaces or extends booingList. The
 * loadingNextData flag stops overlapping requests, and an empty page caps totalPages so loading
 * ends. Selecting a row opens the trip details for that booking.
 */
package com.driver.ui.main.sidemenu.my_trips.completed;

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

public class CompletedTabFragment extends AppBaseFragment {
    private static final String TAG = "CompletedTabFragment";
    private RecyclerView recycler_view;
    private List<BookCabModel> booingList = new ArrayList<>();
    private CardView cv_no_record_found;
    /**
     * Placeholder ceiling that lets paging continue until an empty page sets it to the last
     * requested page. Each restart from page one puts it back to 1000.
     */
    private int totalPages = 1000;
    /**
     * Last requested page number. 0 means a fresh start, and a failed request decrements it so
     * that page is retried.
     */
    private int currentPages = 0;
    /**
     * Guards the scroll listener so only one page request is outstanding at a time.
     */
    private boolean loadingNextData = false;
    private MyTripsAdapter adapter;
    private SwipeRefreshLayout swipe_refresh_layout;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_completed_tab;
    }

    @Override
    public void initializeComponent() {
        recycler_view = (RecyclerView) getView().findViewById(R.id.recycler_view);
        cv_no_record_found = (CardView) getView().findViewById(R.id.cv_no_record_found);
        swipe_refresh_layout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_refresh_layout);
        cv_no_record_found.setVisibility(View.GONE);
        swipe_refresh_layout.setColorSchemeResources(R.color.colorPrimaryDark);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Keeping the layout in its refreshing state makes setLoadingNextData drive the
                // pull spinner, not the list footer, for this load.
                swipe_refresh_layout.setRefreshing(true);
                currentPages = 0;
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
                int totalItems = recycler_view.getLayoutManager().getItemCount();
                int lastVisibileItem = ((LinearLayoutManager) recycler_view.getLayoutManager()).findLastVisibleItemPosition();
                // A request fires when the last visible row is within three of the total. For
                // example, 30 items with row 27 visible gives 30 <= 30.
                if (!loadingNextData && totalItems <= (lastVisibileItem + 3)) {
                    loadNextPage();
                }
            }
        });
    }

    public void loadNextPage() {
        // Starting over requests page 1 and clears any earlier end marker. Later calls advance
        // only while totalPages is above currentPages; otherwise they do nothing.
        if (currentPages == 0) {
            currentPages = 1;
            totalPages = 1000;
            getCompletedBookingDetails();
        } else if (totalPages > currentPages) {
            currentPages++;
            getCompletedBookingDetails();
        }
    }

    public void getCompletedBookingDetails() {
        try {
            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().getBookingCompletedHistory(currentPages, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // No request went out, so the page counter returns to the last page that loaded.
            currentPages--;
            setLoadingNextData(false);
        }
    }

    private void setLoadingNextData(boolean loadingNextData) {
        this.loadingNextData = loadingNextData;
        // The pull spinner is used while a refresh is running; otherwise the adapter's load-more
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
            // Only request id 32 updates the list; other successful replies are ignored, with no
            // rollback.
            if (webRequest.getWebRequestId() == 32) {
                handleBookingCompletedHistoryResponse(webRequest);
            }
            return;
        }
        // A failed page is asked again on the next trigger.
        currentPages--;
        String error = webRequest.getErrorMessageFromResponse();
        if (isValidString(error)) {
            webRequest.showInvalidResponse(error);
        }
    }

    private void handleBookingCompletedHistoryResponse(WebRequest webRequest) {
        BookingHistoryResponseModel responseModel = webRequest.getResponsePojo(BookingHistoryResponseModel.class);
        // A reply missing its data is treated as failed and the page counter is stepped back.
        if (!isValidObject(responseModel) || responseModel.getData() == null) {
            currentPages--;
            return;
        }
        List<BookCabModel> listFromResponse = responseModel.getData();
        if (listFromResponse.size() == 0) {
            // An empty page ends paging. For example, an empty page 3 sets totalPages to 3, so
            // loadNextPage sends nothing further.
            totalPages = currentPages;
        }
        // The first page replaces the list, so a refresh discards old rows; later pages append.
        if (currentPages == 1) {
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
        // Only the appended range is reported. For example, 15 rows plus 5 new ones inserts at
        // position 15 with a count of 5. An empty append skips both the notification and the
        // empty-state update.
        if (adapter != null && lastItemPos < postItemPos) {
            adapter.notifyItemRangeInserted(lastItemPos, postItemPos - lastItemPos);
            updateNoDataView();
        }
    }

    private void addData(List<BookCabModel> listFromResponse) {
        // The clear happens even when the reply is empty, so the empty-state card then shows.
        booingList.clear();
        if (listFromResponse != null) {
            booingList.addAll(listFromResponse);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateNoDataView();
        }
    }

    private void updateNoDataView() {
        if (booingList.size() == 0) {
            updateViewVisibitity(cv_no_record_found, View.VISIBLE);
        } else {
            updateViewVisibitity(cv_no_record_found, View.GONE);
        }
    }

    /**
     * Opens the trip details screen for the chosen booking, flagged as not reached by ending a
     * trip. If the main activity is unavailable, the exception is only logged.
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
