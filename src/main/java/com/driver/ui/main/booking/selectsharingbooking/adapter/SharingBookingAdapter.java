/*
 * Shows a grid of numbered seats for a sharing booking and tints each seat with the color the
 * application reports for its number. getViewHolder sizes the cells from the grid's span count and
 * the screen before it inflates each holder. The holder constructor then reads those sizes, so
 * they must be computed first.
 */
package com.driver.ui.main.booking.selectsharingbooking.adapter;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.ui.MyApplication;
import com.models.DeviceScreenModel;

public class SharingBookingAdapter extends BaseRecycleAdapter {
    /**
     * Number of seats to draw. Adapter position p is shown as seat p + 1.
     */
    private int size = 0;
    private int width, height, padding;

    public SharingBookingAdapter(int size) {
        this.size = size;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        // The RecyclerView must use a GridLayoutManager, or this cast fails. With 4 spans, each
        // cell is a quarter of the screen width wide and a tenth of the screen height tall.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) getRecyclerView().getLayoutManager();
        int totalSpan = gridLayoutManager.getSpanCount();
        width = DeviceScreenModel.getInstance().getWidth(1f / totalSpan);
        height = DeviceScreenModel.getInstance().getHeight(0.1f);
        padding = DeviceScreenModel.getInstance().convertDpToPixel(5);
        return new ViewHolder(inflateLayout(R.layout.item_select_seat_adapter));
    }

    @Override
    public int getDataCount() {
        return size == 0 ? 0 : size;
    }

    private class ViewHolder extends BaseViewHolder {
        LinearLayout ll_layout;
        ImageView iv_seat;
        TextView tv_seat_number;

        public ViewHolder(View itemView) {
            super(itemView);
            ll_layout = (LinearLayout) itemView.findViewById(R.id.ll_layout);
            iv_seat = (ImageView) itemView.findViewById(R.id.iv_seat);
            tv_seat_number = (TextView) itemView.findViewById(R.id.tv_seat_number);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_seat.getLayoutParams();
            // The seat icon is a square at 80% of the cell height. For example, a 200 px cell
            // holds a 160 px icon.
            params.width = Math.round(height * 0.8f);
            params.height = Math.round(height * 0.8f);
            iv_seat.setLayoutParams(params);
            ll_layout.setLayoutParams(DeviceScreenModel.getInstance().getLinearLayoutParams(ll_layout, width, height, padding, padding, padding, padding));
        }

        @Override
        public void setData(int position) {
            // Positions start at 0 and seat numbers start at 1. The seat color is looked up by the
            // same number as text.
            String seat_number = String.valueOf(position + 1);
            tv_seat_number.setText(seat_number);
            int color = MyApplication.getInstance().getSeatColor(seat_number);
            // Color.WHITE means the seat has no color. The filter is cleared so a recycled view
            // does not keep the previous seat's tint.
            if (color == Color.WHITE) {
                iv_seat.setColorFilter(null);
            } else {
                iv_seat.setColorFilter(color);
            }
        }
    }
}
