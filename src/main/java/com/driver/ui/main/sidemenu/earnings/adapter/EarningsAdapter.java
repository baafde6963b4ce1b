/*
 * Binds a list of bookings to RecyclerView rows and can add one extra "load more" footer row after
 * them. The row count and the view type both use the loadMore flag: while it is set, the position
 * equal to bookings.size() is the footer (type 404), and every other position is a booking (type
 * 1). setLoadMore tells the RecyclerView about the footer being inserted or removed at that same
 * position. Each booking row shows the booking id, end time and date, payment method, driver
 * commission and a colored status. It also loads the rider's photo with Glide, showing a progress
 * bar until the load succeeds or fails.
 */
package com.driver.ui.main.sidemenu.earnings.adapter;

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

public class EarningsAdapter extends BaseRecycleAdapter {

    /**
     * When true, one footer row is counted after the last booking.
     */
    private boolean loadMore = false;
    private List<BookCabModel> bookings;

    /**
     * The given list is stored, not copied, so the owner can add to or clear it and then notify
     * this adapter itself.
     */
    public EarningsAdapter(List<BookCabModel> bookings) {
        this.bookings = bookings;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return null;
    }

    @Override
    public BaseViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a booking row; anything else, in practice 404 from getViewType, gets the
        // footer layout.
        if (1 == viewType) {
            return new EarningsAdapter.ViewHolder(inflateLayout(R.layout.item_earnings));
        } else {
            return new LoadMoreViewHolder(inflateLayout(R.layout.item_load_more));
        }
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows even with loadMore set; with 10 bookings the count is 11
        // while loadMore is true and 10 otherwise.
        return bookings == null ? 0 : loadMore ? bookings.size() + 1 : bookings.size();
    }

    /**
     * The footer always sits at index bookings.size(). With 10 bookings, setting true inserts row
     * 10 and setting false removes row 10.
     */
    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;

        // The flag is still stored for a null list, but nothing is notified because the count
        // stays zero.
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
        TextView tv_rider_name;
        TextView tv_final_payable;
        TextView tv_end_time;
        TextView tv_payment_method;
        TextView tv_rider_id;
        TextView tv_status;
        TextView tv_end_date;
        private ProgressBar pb_image;

        public ViewHolder(View view) {
            super(view);

            iv_rider_image = (ImageView) view.findViewById(R.id.iv_rider_image);
            tv_rider_name = (TextView) view.findViewById(R.id.tv_rider_name);
            tv_final_payable = (TextView) view.findViewById(R.id.tv_final_payable);
            tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
            tv_payment_method = (TextView) view.findViewById(R.id.tv_payment_method);
            tv_rider_id = (TextView) view.findViewById(R.id.tv_rider_id);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_end_date = (TextView)view.findViewById(R.id.tv_end_date);
            pb_image = (ProgressBar) view.findViewById(R.id.pb_image);
        }

        @Override
        public void setData(int position) {
            // Only booking rows use this holder, so the position is always below bookings.size();
            // an invalid model leaves the row as it was.
            BookCabModel model = bookings.get(position);
            if(!isValidObject(model)){
                return;
            }

            // The currency symbol from resources gets a trailing space before the commission
            // amount.
            String currency_symbol = getContext().getResources().getString(R.string.currency_symbol) + " ";
            tv_rider_id.setText("Booking ID: " + model.getBooking_id());
            tv_end_time.setText(model.getFormattedBookingEndTime(4));
            tv_end_date.setText(model.getFormattedBooingDate(3));
            tv_payment_method.setText(model.getPaymentmethod());
            tv_final_payable.setText(currency_symbol + model.getDriver_commissionText());

            // Status 5 shows Completed in green, 6 Cancelled by rider, and 7 Cancelled by you. Any
            // other value leaves tv_status with whatever text and color it already had.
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
            // The spinner is shown before each bind, and every branch below hides it again: the
            // Glide success or failure callback, or the no-rider branch.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidObject(rider)) {
                tv_rider_name.setText(rider.getName());
                Glide.with(getContext()).load(rider.getImage()).placeholder(R.drawable.profile).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                    // Returning false lets Glide go on as usual and set the image or placeholder;
                    // the callback only hides the spinner.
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
                // With no rider, the default profile picture is shown and the name text is left
                // unchanged.
                updateViewVisibitity(pb_image, View.GONE);
                iv_rider_image.setImageResource(R.drawable.profile);
            }
        }
    }

    @Override
    public int getViewType(int position) {
        // This matches getDataCount: only the extra index past the last booking, while loadMore is
        // set, is the footer type 404.
        if (bookings == null) {
            return 1;
        } else if (loadMore && (position == bookings.size())) {
            return 404;
        } else {
            return 1;
        }
    }
}
