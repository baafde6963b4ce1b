/*
 * Backs a seat grid in which each row shows a seat number and tints its icon from two sources: a
 * list of selected positions and an application-wide seat colour lookup. The selected list comes
 * from the constructor and is changed in place by setSelectedSet. The caller therefore holds the
 * same list object and sees every toggle.
 */
package com.driver.ui.main.booking.booktaxi.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.SeatModel;
import com.driver.ui.MyApplication;

import java.util.List;

public class SeatAadapter extends BaseRecycleAdapter {
    private List<SeatModel> seatList = null;
    private List<Integer> currentSelectedSeats;

    /**
     * Toggles the position. indexOf boxes pos and searches by value, while remove(i) uses the int
     * overload and removes by index, so the matching entry itself is dropped. notifyDataSetChanged
     * then rebinds every row so the tints follow the new selection.
     */
    public void setSelectedSet(int pos) {
        final int i = currentSelectedSeats.indexOf(pos);
        if (i == -1) {
            currentSelectedSeats.add(pos);
        } else {
            currentSelectedSeats.remove(i);
        }
        notifyDataSetChanged();
    }

    public SeatAadapter(List<Integer> currentSelectedSeats, List<SeatModel> seatList) {
        this.seatList = seatList;
        this.currentSelectedSeats = currentSelectedSeats;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_seats));
    }

    @Override
    public int getDataCount() {
        // A null or empty list gives zero rows.
        return (seatList != null && seatList.size() > 0) ? seatList.size() : 0;
    }

    class ViewHolder extends BaseViewHolder {

        ImageView iv_seat;
        TextView tv_seat_number;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_seat = itemView.findViewById(R.id.iv_seat);
            tv_seat_number = itemView.findViewById(R.id.tv_seat_number);

        }

        @Override
        public void setData(int pos) {
            // childPos is -1 when this position is not in the selected list.
            final int childPos = currentSelectedSeats.indexOf(pos);
            SeatModel seatMode = seatList.get(pos);
            tv_seat_number.setText(String.valueOf(seatMode.getSeat_no()));
            String seatNo = String.valueOf(seatMode.getSeat_no());

            // A seat with a color from getSeatColor is drawn in that color and made non-clickable,
            // even if it is in the selected list. Color.WHITE means no such color.
            final int color = MyApplication.getInstance().getSeatColor(seatNo);
            if (color != Color.WHITE) {
                iv_seat.setClickable(false);
                iv_seat.setColorFilter(color);
            } else if (childPos > -1) {
                iv_seat.setColorFilter(getContext().getResources().getColor(R.color.selectSeatColor));
            } else {
                // Clears any tint, so a recycled row that last showed a selected or coloured seat
                // is drawn plain.
                iv_seat.setColorFilter(null);
            }
        }
    }
}
