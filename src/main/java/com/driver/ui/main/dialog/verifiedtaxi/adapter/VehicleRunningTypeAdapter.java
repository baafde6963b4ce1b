/*
 * Lists running types as radio buttons and keeps one chosen type, stored as the list element
 * itself. Choosing a position redraws every row, so only the row whose model equals the chosen one
 * is checked. When the user checks or unchecks a row's button, onClick passes it to
 * performItemClick with the row position read from the button's tag, so a listener on the recycler
 * learns which type was tapped. The tap does not change the stored choice here; the listener has
 * to call setSelectedVehicleRunningType.
 */
package com.driver.ui.main.dialog.verifiedtaxi.adapter;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.base.BaseRecycleAdapter;
import com.driver.R;
import com.driver.model.VehicleRunningTypes;

import java.util.List;

public class VehicleRunningTypeAdapter extends BaseRecycleAdapter {

    private List<VehicleRunningTypes> data;
    private VehicleRunningTypes selectedVehicleRunningType;

    public VehicleRunningTypes getSelectedVehicleRunningType() {
        return selectedVehicleRunningType;
    }

    /**
     * A null list or a position at or past the end keeps the previous choice and skips the redraw;
     * with two types, pos 2 changes nothing.
     */
    public void setSelectedVehicleRunningType(int pos) {
        if (data != null && data.size() > pos) {
            this.selectedVehicleRunningType = data.get(pos);
            notifyDataSetChanged();
        }
    }

    public VehicleRunningTypeAdapter(List<VehicleRunningTypes> data) {
        this.data = data;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        View itemView = inflateLayout(R.layout.item_vehicle_running_type);
        ViewHolder viewHolder = new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public int getDataCount() {
        if (data != null && data.size() > 0) {
            return data.size();
        } else {
            return 0;
        }
    }

    private class ViewHolder extends BaseViewHolder implements CompoundButton.OnCheckedChangeListener {

        private RadioButton rb_running_type;

        public ViewHolder(View itemView) {
            super(itemView);
            rb_running_type = (RadioButton) itemView.findViewById(R.id.rb_running_type);
        }

        @Override
        public void setData(int pos) {

            VehicleRunningTypes model = data.get(pos);
            if (model == null) {
                return;
            }
            // The tag carries the row position, because onClick gets only the view and must read
            // the position back from it.
            rb_running_type.setTag(pos);

            // The listener is removed before setChecked so that checking the button in code is not
            // reported as a user tap. It is attached again at the end, once the state is set.
            rb_running_type.setOnCheckedChangeListener(null);
            if (selectedVehicleRunningType != null) {
                if (selectedVehicleRunningType .equals(model)) {
                    rb_running_type.setChecked(true);
                } else {
                    rb_running_type.setChecked(false);
                }
            } else {
                rb_running_type.setChecked(false);
            }

            rb_running_type.setText(model.getName());
            rb_running_type.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);


            int id = view.getId();

            if (id == R.id.rb_running_type) {
                int pos = (int) view.getTag();
                performItemClick(pos, view);
            }
        }

        /**
         * The user checking or unchecking the button is reported as a click on it.
         */
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            onClick(button);
        }
    }
}
