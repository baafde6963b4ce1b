/*
 * Loads the driver's notifications a page at a time into a RecyclerView whose NotificationAdapter
 * shares this fragment's list. getNotification records the id it asks with and raises the loading
 * flag. onWebRequestResponse lowers the flag and, for request 41, handleNotificationResponse
 * either replaces the list (id 0) or appends to it. Scrolling near the end asks again with the
 * last shown id, and a pull-to-refresh clears the end-of-list flag and asks for id 0. While a
 * request is in flight the scroll listener sends nothing more.
 */
package com.driver.ui.main.sidemenu.notification;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.NotificationModel;
import com.driver.model.web_response.NotificationResponseModel;
import com.driver.ui.main.sidemenu.notification.adapter.NotificationAdapter;
import com.medy.retrofitwrapper.WebRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's notifications, newest first. Pages are asked for by the id of the last one shown
 * (0 for the first page); an empty page ends paging and a pull-to-refresh starts again.
 */
public class NotificationFragment extends AppBaseFragment {

    private RecyclerView recycler_view;
    private CardView cv_no_record_found;
    private SwipeRefreshLayout swipe_refresh_layout;
    private NotificationAdapter adapter;
    private List<NotificationModel> notificationList = new ArrayList<>();
    /**
     * Blocks further scroll-triggered requests while one is in flight; it is set and cleared only
     * through setLoadingNextData.
     */
    private boolean loadingNextData = false;
    /**
     * Set by an empty page; the scroll listener then stops asking until a refresh clears it.
     */
    private boolean lastPageLoaded = false;
    /**
     * The id the request in flight was sent with; 0 means the first page.
     */
    private long requestedId = 0;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_notification;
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
                // Clearing the end flag first lets paging run again once the fresh first page has
                // arrived.
                lastPageLoaded = false;
                getNotification(0);
            }
        });

        adapter = new NotificationAdapter(notificationList);
        recycler_view.setLayoutManager(getVerticalLinearLayoutManager());
        recycler_view.setAdapter(adapter);
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int totalItems = recyclerView.getLayoutManager().getItemCount();
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                // Loads when the last visible position is within three rows of the end: with 20
                // rows and position 17 visible, 20 <= 20 holds. The size check keeps an empty
                // list, which has no last id, from triggering.
                if (!loadingNextData && !lastPageLoaded && notificationList.size() > 0 && totalItems <= lastVisibleItem + 3) {
                    getNotification(notificationList.get(notificationList.size() - 1).getId());
                }
            }
        });
        getNotification(0);
    }

    private void getNotification(long lastId) {
        try {
            // Stored before sending so the response handler can tell a first page from a follow-on
            // page.
            requestedId = lastId;
            setLoadingNextData(true);
            getMainActivity().getWebRequestHelper().getNotification(lastId, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            setLoadingNextData(false);
        }
    }

    /**
     * A pull-to-refresh shows the swipe spinner; otherwise the adapter's load-more row shows
     * progress.
     */
    private void setLoadingNextData(boolean loadingNextData) {
        this.loadingNextData = loadingNextData;
        // A swipe has already put the layout into refreshing, so only its spinner is switched off
        // at the answer; the first load from initializeComponent uses the load-more row instead.
        if (swipe_refresh_layout.isRefreshing()) {
            swipe_refresh_layout.setRefreshing(loadingNextData);
        } else {
            adapter.setLoadMore(loadingNextData);
        }
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Answers that arrive while the fragment isn't visible are dropped before any view is
        // touched.
        if (!isVisible()) {
            return;
        }
        // Lowering the flag first removes the load-more row at index size() before new rows are
        // inserted at that same index.
        setLoadingNextData(false);
        if (webRequest.isSuccess()) {
            if (webRequest.getWebRequestId() == 41) {
                handleNotificationResponse(webRequest);
            }
            return;
        }
        String error = webRequest.getErrorMessageFromResponse();
        if (isValidString(error)) {
            webRequest.showInvalidResponse(error);
        }
    }

    private void handleNotificationResponse(WebRequest webRequest) {
        NotificationResponseModel responseModel = webRequest.getResponsePojo(NotificationResponseModel.class);
        if (!isValidObject(responseModel) || responseModel.getData() == null) {
            return;
        }
        List<NotificationModel> list = responseModel.getData();
        // An empty page ends paging whether it is the first page or a later one.
        if (list.size() == 0) {
            lastPageLoaded = true;
        }
        // Id 0 replaces everything, so a refresh drops the old rows; an empty later page changes
        // nothing here.
        if (requestedId == 0) {
            notificationList.clear();
            notificationList.addAll(list);
            adapter.notifyDataSetChanged();
        } else if (list.size() > 0) {
            int start = notificationList.size();
            notificationList.addAll(list);
            adapter.notifyItemRangeInserted(start, list.size());
        }
        // The card shows only when the list ends up empty, for example after an empty first page.
        updateViewVisibitity(cv_no_record_found, notificationList.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
