/*
 * Fills each row of a vehicle list from a list of TaxiModel objects, showing brand, plate, an
 * optional type name, a vehicle image loaded through Glide with a progress spinner, and a status
 * dot for verification. The base adapter asks getDataCount for the row count and getViewHolder for
 * new holders, and each holder's setData binds one position. Edit, delete and whole-row taps all
 * carry the row position in the view's tag and go through the holder's onClick to
 * performItemClick.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.base.BaseRecycleAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customviews.TypefaceTextView;
import com.driver.R;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;

import java.util.List;

public class TaxiAdapter extends BaseRecycleAdapter {

    private Context context;
    /**
     * The adapter keeps the caller's list reference, so the count and every bind read whatever
     * that list holds at the time.
     */
    private List<TaxiModel> taxiList;

    public TaxiAdapter(Context context, List<TaxiModel> taxiList) {
        this.context = context;
        this.taxiList = taxiList;
    }

    @Override
    public BaseViewHolder getViewHolder() {
        // Every new holder inflates the same item_vehicle layout and looks up its child views
        // once.
        return new ViewHolder(inflateLayout(R.layout.item_vehicle));
    }

    @Override
    public int getDataCount() {
        // A null list would throw here, since size is read without a check.
        return taxiList.size();
    }

    private class ViewHolder extends BaseViewHolder {

        private ImageView iv_edit;
        private ImageView iv_texi_image;
        private TypefaceTextView tv_texi_brand_name;
        private TypefaceTextView tv_license_plate_no;
        private TypefaceTextView tv_taxi_type_name;
        private ImageView iv_delete;
        private LinearLayout ll_taxi_item;
        private ImageView iv_status;

        private ProgressBar pb_image;

        public ViewHolder(View view) {
            super(view);
            iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
            iv_texi_image = (ImageView) view.findViewById(R.id.iv_texi_image);
            tv_texi_brand_name = (TypefaceTextView) view.findViewById(R.id.tv_texi_brand_name);
            tv_license_plate_no = (TypefaceTextView) view.findViewById(R.id.tv_license_plate_no);
            tv_taxi_type_name = (TypefaceTextView) view.findViewById(R.id.tv_taxi_type_name);
            iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
            ll_taxi_item = (LinearLayout) view.findViewById(R.id.ll_taxi_item);
            iv_status = (ImageView) view.findViewById(R.id.iv_status);

            pb_image = (ProgressBar) view.findViewById(R.id.pb_image);
        }

        @Override
        public void setData(int position) {
            // The list is indexed before the validity check, so position must already be in range.
            TaxiModel model = taxiList.get(position);
            TaxiDocumentModel taxiImageModel;
            if (!isValidObject(model)) {
                return;
            }

            String vehicle_type_name = model.getVehicle_type_name();
            String license_plate_no = model.getLicense_plate_no();
            // getBrand is dereferenced with no null check, so a model without a brand throws here.
            String brand_name = model.getBrand().getBrand_name();

            tv_texi_brand_name.setText(brand_name);
            tv_license_plate_no.setText(license_plate_no);

            // Both branches set visibility because holders are reused; a row that hid the type
            // name must show it again for a later row that has one.
            if (isValidString(vehicle_type_name)) {
                tv_taxi_type_name.setVisibility(View.VISIBLE);
                tv_taxi_type_name.setText(vehicle_type_name);
            } else {
                tv_taxi_type_name.setVisibility(View.GONE);
            }


            taxiImageModel = model.getTaxi_image();

            if (taxiImageModel != null) {

                // The spinner is shown before the load starts, and the listener hides it on either
                // outcome.
                updateViewVisibitity(pb_image, View.VISIBLE);


                String image = taxiImageModel.getImage();

                // The placeholder icon shows while the URL loads, dontAnimate skips the fade-in,
                // and DiskCacheStrategy.ALL caches both the source and the resized result.
                Glide.with(getContext())
                        .load(image)
                        .placeholder(R.mipmap.ic_vehicle)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                updateViewVisibitity(pb_image, View.GONE);
                                // Returning false leaves Glide to apply its own failure handling
                                // to the target.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                updateViewVisibitity(pb_image, View.GONE);
                                // Returning false lets Glide place the loaded drawable into
                                // iv_texi_image itself.
                                return false;
                            }
                        })
                        .into(iv_texi_image);

            } else {
                // With no image model, an earlier row's load still pending is cleared, then the
                // default icon is set directly and the spinner hidden, since a reused holder may
                // still show either from an earlier row.
                Glide.clear(iv_texi_image);
                iv_texi_image.setImageResource(R.mipmap.ic_vehicle);
                updateViewVisibitity(pb_image, View.GONE);
            }


            // Each branch sets both the dot image and its tint, so a reused row never keeps an
            // earlier row's colour; for example, a verified model gets the green dot tinted
            // color_green.
            if (model.isTaxiVerified()) {
                iv_status.setImageResource(R.mipmap.green_dot);
                iv_status.setColorFilter(getContext().getResources().getColor(R.color.color_green), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv_status.setImageResource(R.mipmap.red_dot);
                iv_status.setColorFilter(getContext().getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }


            // The position is stored at bind time and refreshed on every bind, so onClick reports
            // the row this holder currently shows.
            iv_edit.setTag(position);
            iv_delete.setTag(position);
            ll_taxi_item.setTag(position);

            // The holder itself is the click listener for all three views.
            iv_edit.setOnClickListener(this);
            iv_delete.setOnClickListener(this);
            ll_taxi_item.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // All three ids make the same call, passing the tapped view, so the receiver tells
            // edit, delete and row taps apart by that view's id; any other id is ignored.
            switch (v.getId()) {
                case R.id.iv_edit:
                    performItemClick((int) v.getTag(), v);
                    break;
                case R.id.iv_delete:
                    performItemClick((int) v.getTag(), v);
                    break;
                case R.id.ll_taxi_item:
                    performItemClick((int) v.getTag(), v);
                    break;
            }


        }
    }

}
