/*
 * Shows taxis, each with an image, brand, plate, type name, a selected or unselected mark, and a
 * nested three-column grid of running types. One taxi is chosen at a time through
 * setSelectedTaxiModel, which redraws all rows. Each bind rebuilds the nested grid and writes the
 * running type shown as checked back into the taxi's selected_vehicle_running_type field. That
 * field, not the row, carries the running-type choice that the dialog reads when Go is pressed,
 * and it survives rebinds of recycled rows.
 */
package com.driver.ui.main.dialog.verifiedtaxi.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.base.BaseRecycleAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.model.TaxiModel;
import com.driver.model.VehicleRunningTypes;
import com.utilities.ItemClickSupport;

import java.util.List;

public class VerifiedTaxiAdapter  extends BaseRecycleAdapter {

    private List<TaxiModel> data;
    private TaxiModel selectedTaxiModel;

    public TaxiModel getSelectedTaxiModel() {
        return selectedTaxiModel;
    }

    /**
     * There is no bounds or null check, so position must lie within data. The redraw moves the
     * check mark to the new row.
     */
    public void setSelectedTaxiModel(int position) {
        this.selectedTaxiModel = data.get(position);
        notifyDataSetChanged();
    }

    public VerifiedTaxiAdapter(List<TaxiModel> dataList) {
        data = dataList;
    }

    @Override
    public BaseViewHolder getViewHolder() {

        View itemView = inflateLayout(R.layout.item_verified_taxi);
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

    private class ViewHolder extends BaseViewHolder {

        private ProgressBar pb_image;
        private ImageView iv_texi_image;
        private TextView tv_texi_brand_name;
        private TextView tv_license_plate_no;
        private TextView tv_taxi_type_name;
        private LinearLayout ll_taxi_item;
        private ImageView iv_selected;
        private LinearLayout ll_view;
        private RecyclerView rv_vehicle_running_type;
        int pos;

        public ViewHolder(View itemView) {
            super(itemView);

            pb_image = (ProgressBar) itemView.findViewById(R.id.pb_image);
            iv_texi_image = (ImageView) itemView.findViewById(R.id.iv_texi_image);
            tv_texi_brand_name = (TextView) itemView.findViewById(R.id.tv_texi_brand_name);
            tv_license_plate_no = (TextView) itemView.findViewById(R.id.tv_license_plate_no);
            tv_taxi_type_name = (TextView) itemView.findViewById(R.id.tv_taxi_type_name);
            ll_taxi_item = (LinearLayout) itemView.findViewById(R.id.ll_taxi_item);

            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
            ll_view = (LinearLayout) itemView.findViewById(R.id.ll_view);
            rv_vehicle_running_type = (RecyclerView) itemView.findViewById(R.id.rv_vehicle_running_type);



        }

        @Override
        public void setData(int pos) {

            this.pos = pos;
            // A null entry returns early and leaves whatever the recycled row showed from its last
            // bind.
            TaxiModel taxiModlel = data.get(pos);
            if (taxiModlel == null) {
                return;
            }

            // The nested grid is built first. If the taxi has no running-type list, the grid is
            // left as it was and the taxi's chosen type stays unchanged.
            initializeRecyclerView(taxiModlel);

            if (selectedTaxiModel != null) {
                if (selectedTaxiModel.equals(taxiModlel)) {
                    iv_selected.setImageResource(R.mipmap.right);
                } else {
                    iv_selected.setImageResource(R.mipmap.unright);
                }
            } else {
                iv_selected.setImageResource(R.mipmap.unright);
            }

            // getTaxi_image() and getBrand() are dereferenced directly, so every taxi bound here
            // must have both set.
            String image = taxiModlel.getTaxi_image().getImage();

            String brand_name = taxiModlel.getBrand().getBrand_name();
            String license_plate_no = taxiModlel.getLicense_plate_no();
            String taxi_type_name = taxiModlel.getVehicle_type_name();

            // The spinner is shown before the load and hidden by both the failure and success
            // callbacks. Returning false from each lets Glide still put the result or placeholder
            // into the view.
            updateViewVisibitity(pb_image, View.VISIBLE);
            Glide.with(getContext()).load(image).placeholder(R.mipmap.ic_vehicle).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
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
                    }
            ).into(iv_texi_image);

            tv_texi_brand_name.setText(brand_name);
            tv_license_plate_no.setText(license_plate_no);
            tv_taxi_type_name.setText(taxi_type_name);
        }


        private void initializeRecyclerView(final TaxiModel taxiModel) {
            final List<VehicleRunningTypes> vehicle_running_typesList = taxiModel.getVehicle_running_types();
            if (vehicle_running_typesList == null) {
                return;
            }
            // The checked row comes from the taxi's saved type. With types [A, B, C] and B saved,
            // indexOf gives 1. If nothing is saved, or the saved type is not in the list (indexOf
            // gives -1), the first type, index 0, is used.
            int selectedIndex = 0;
            VehicleRunningTypes selected_vehicle_running_type = taxiModel.selected_vehicle_running_type;
            if (selected_vehicle_running_type != null) {
                int index = vehicle_running_typesList.indexOf(taxiModel.selected_vehicle_running_type);
                if (index >= 0) {
                    selectedIndex = index;
                }
            }


            GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
            rv_vehicle_running_type.setLayoutManager(manager);
            final VehicleRunningTypeAdapter typeAdapter = new VehicleRunningTypeAdapter(vehicle_running_typesList);
            rv_vehicle_running_type.setAdapter(typeAdapter);
            // The index is applied after setAdapter, and the adapter ignores an out-of-range
            // index.
            typeAdapter.setSelectedVehicleRunningType(selectedIndex);

            // On an empty list, index 0 is out of range, so the field becomes null. The dialog's
            // Go then asks the user to select a running type.
            if (vehicle_running_typesList.size() > selectedIndex) {
                taxiModel.selected_vehicle_running_type = vehicle_running_typesList.get(selectedIndex);
            } else {
                taxiModel.selected_vehicle_running_type = null;
            }
            // A new inner adapter is made on each bind, so the listener captures this bind's list,
            // adapter and taxi.
            ItemClickSupport.addTo(rv_vehicle_running_type).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView rv, int position, View view) {
                    int id = view.getId();
                    // Only events from the radio button itself count.
                    if (id == R.id.rb_running_type) {
                        typeAdapter.setSelectedVehicleRunningType(position);
                        // Saving the choice on the taxi keeps it: the next bind reads the field
                        // back and checks the same row.
                        taxiModel.selected_vehicle_running_type =vehicle_running_typesList.get(position);
                    }
                }


            });
        }

    }
}
