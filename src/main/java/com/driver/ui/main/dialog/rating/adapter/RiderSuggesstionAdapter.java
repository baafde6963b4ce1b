/*
 * Binds the fixed rating suggestions to checkbox rows and tracks which of them are checked.
 * Selection lives in a map from row position to that row's text; setIsSelected toggles it and
 * RatingDialog reads it on submit. Each bind sets the checkbox from the map, so rows stay correct
 * after recycling.
 */
package com.driver.ui.main.dialog.rating.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.driver.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RiderSuggesstionAdapter extends BaseRecycleAdapter {

    private Context context;
    private List<String> list;

    /**
     * Keys are positions into list and values are the texts at those positions; getIsSelected
     * returns this same map.
     */
    private Map<Integer, String> isSelected = new HashMap<>();

    public Map<Integer, String> getIsSelected() {
        return isSelected;
    }

    /**
     * Toggles a position: a first tap on position 1 adds (1, list.get(1)) and a second tap removes
     * it; the position must lie within list.
     */
    public void setIsSelected(int position) {

        if (!isSelected.containsKey(position)) {
            isSelected.put(position, list.get(position));
        } else {
            isSelected.remove(position);
        }
    }

    public RiderSuggesstionAdapter(Context context, List<String> list) {
        isForDesign = false;
        this.context = context;
        this.list = list;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        return new ViewHolder(inflateLayout(R.layout.item_driver_suggestion));
    }

    @Override
    public int getDataCount() {
        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    public class ViewHolder extends BaseViewHolder {

        private TextView tv_text;
        private CheckBox check_box;

        public ViewHolder(View itemView) {
            super(itemView);
            check_box = (CheckBox) itemView.findViewById(R.id.check_box);
            tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }

        @Override
        public void setData(int position) {
            if (list == null) {
                return;
            }

            final String model = list.get(position);
            tv_text.setText(model);

            // The checked state is set on both branches, so a recycled row never keeps a tick from
            // an earlier row.
            if (isSelected.containsKey(position)) {
                check_box.setChecked(true);
            } else {
                check_box.setChecked(false);
            }

        }
    }
}
