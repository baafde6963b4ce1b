package com.driver.ui.main.sidemenu.my_trips.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.model.BookCabModel;
import com.driver.model.RiderModel;

import java.util.List;

/**
 * Trip history rows, optionally followed by one load-more row. View type 1 is a trip row and 404
 * is the loader row. The list is the tab fragment's own, which it changes and notifies itself.
 */
public class MyTripsAdapter extends BaseRecycleAdapter {

    private boolean loadMore = false;
    private List<BookCabModel> bookings;

    public MyTripsAdapter(List<BookCabModel> bookings) {
        this.bookings = bookings;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            return new ViewHolder(inflateLayout(R.layout.item_my_trips));
        } else {
            return new LoadMoreViewHolder(inflateLayout(R.layout.item_load_more));
        }
    }

    @Override
    public int getDataCount() {
        return bookings == null ? 0 : loadMore ? bookings.size() + 1 : bookings.size();
    }

    @Override
    public int getViewType(int position) {
        return (bookings != null && loadMore && position == bookings.size()) ? 404 : 1;
    }

    /**
     * The loader row sits at index bookings.size(), so its insertion or removal is notified there.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
        if (bookings == null) {
            return;
        }
        if (this.loadMore) {
            notifyItemInserted(bookings.size());
        } else {
            notifyItemRemoved(bookings.size());
        }
    }

    class ViewHolder extends BaseViewHolder {

        ImageView iv_rider_image;
        ProgressBar pb_image;
        TextView tv_rider_name, tv_booking_id, tv_booking_date, tv_pickup_address, tv_drop_address, tv_fare, tv_status;

        public ViewHolder(View view) {
            super(view);
            iv_rider_image = (ImageView) view.findViewById(R.id.iv_rider_image);
            pb_image = (ProgressBar) view.findViewById(R.id.pb_image);
            tv_rider_name = (TextView) view.findViewById(R.id.tv_rider_name);
            tv_booking_id = (TextView) view.findViewById(R.id.tv_booking_id);
            tv_booking_date = (TextView) view.findViewById(R.id.tv_booking_date);
            tv_pickup_address = (TextView) view.findViewById(R.id.tv_pickup_address);
            tv_drop_address = (TextView) view.findViewById(R.id.tv_drop_address);
            tv_fare = (TextView) view.findViewById(R.id.tv_fare);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
        }

        @Override
        public void setData(int position) {
            BookCabModel model = bookings.get(position);
            if (!isValidObject(model)) {
                return;
            }
            String currency_symbol = getContext().getResources().getString(R.string.currency_symbol) + " ";
            tv_booking_id.setText("Booking ID: " + model.getBooking_id());
            tv_booking_date.setText(model.getFormattedBookingTime(2));
            tv_pickup_address.setText(model.getPickup_address());
            tv_drop_address.setText(model.getDrop_address());
            tv_fare.setText(isValidObject(model.getFare()) ? currency_symbol + model.getFare().getFinal_payble_fareText() : "");

            int status = model.getStatus();
            if (status == 5) {
                tv_status.setText(R.string.Completed);
                tv_status.setTextColor(getContext().getResources().getColor(R.color.color_green));
            } else if (status == 6) {
                tv_status.setText(R.string.Cancelled_by_rider);
                tv_status.setTextColor(getContext().getResources().getColor(R.color.colorPrimaryDark));
            } else if (status == 7) {
                tv_status.setText(R.string.Cancelled_by_you);
                tv_status.setTextColor(getContext().getResources().getColor(R.color.text_link_color));
            }

            RiderModel rider = model.getRider();
            if (isValidObject(rider)) {
                tv_rider_name.setText(rider.getName());
                updateViewVisibitity(pb_image, View.VISIBLE);
                Glide.with(getContext()).load(rider.getImage()).placeholder(R.drawable.profile).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }
                }).into(iv_rider_image);
            } else {
                // A recycled row must not keep the previous rider's name and photo.
                tv_rider_name.setText("");
                updateViewVisibitity(pb_image, View.GONE);
                iv_rider_image.setImageResource(R.drawable.profile);
            }
        }
    }
}
