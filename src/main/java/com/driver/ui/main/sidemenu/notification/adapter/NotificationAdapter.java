/*
 * Binds the fragment's notification list to rows and adds one load-more row after them while
 * setLoadMore(true) is in force. getDataCount, getViewType and setLoadMore all place that row at
 * index notifications.size().
 */
package com.driver.ui.main.sidemenu.notification.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.NotificationModel;

import java.util.List;

/**
 * Notification rows, optionally followed by one load-more row (view type 404). The list is the
 * fragment's own, which it changes and notifies itself.
 */
public class NotificationAdapter extends BaseRecycleAdapter {

    private boolean loadMore = false;
    private List<NotificationModel> notifications;

    public NotificationAdapter(List<NotificationModel> notifications) {
        this.notifications = notifications;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 gets the load-more layout; getViewType gives 404 for that row.
        if (1 == viewType) {
            return new ViewHolder(inflateLayout(R.layout.item_notification));
        } else {
            return new LoadMoreViewHolder(inflateLayout(R.layout.item_load_more));
        }
    }

    @Override
    public int getDataCount() {
        // With 10 notifications and loadMore on, there are 11 rows and row 10 is the load-more
        // row.
        return loadMore ? notifications.size() + 1 : notifications.size();
    }

    @Override
    public int getViewType(int position) {
        return (loadMore && position == notifications.size()) ? 404 : 1;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        // The row sits just past the last notification, so insertion and removal are both reported
        // at notifications.size(); the list has to keep its size between the two calls for those
        // indexes to match.
        if (this.loadMore) {
            notifyItemInserted(notifications.size());
        } else {
            notifyItemRemoved(notifications.size());
        }
    }

    class ViewHolder extends BaseViewHolder {

        TextView tv_title, tv_message, tv_time;

        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_message = (TextView) view.findViewById(R.id.tv_message);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
        }

        @Override
        public void setData(int position) {
            // Only type-1 rows reach this, and their positions are all below notifications.size().
            NotificationModel model = notifications.get(position);
            tv_title.setText(model.getTitle());
            tv_message.setText(model.getMessage());
            tv_time.setText(model.getFormattedCreatedText());
        }
    }
}
