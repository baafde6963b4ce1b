/*
 * Shows the four vehicle document rows (registration, insurance, permit, pollution), each with a
 * coloured status dot, and opens the matching editor screen when a row is tapped. The caller sets
 * taxiModel and, optionally, the listener before this screen is shown. Each editor receives the
 * same TaxiModel object, so a document an editor writes back into it is picked up here. That
 * happens when viewCreateFromBackStack runs setData again and recolours the dots from the model's
 * document fields.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_insurance.VehicleInsuranceFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_permit.VehiclePermitFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_pollution.VehiclePollutionFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_registration.VehicleRegistrationFragment;

public class UploadDocumentFragment extends AppBaseFragment {
    /**
     * Status dots, one per document row; setData gives each an image and a tint based on whether
     * the document is present.
     */
    ImageView iv_verified_insurance, iv_verified_pollution, iv_verified_permit, iv_verified_registeration;

    /**
     * The shared vehicle; setData reads its four document getters, and each editor is handed this
     * same reference rather than a copy.
     */
    private TaxiModel taxiModel;
    /**
     * Forwarded only to the registration editor; the other three editors are never given it.
     */
    private AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener;

    private LinearLayout ll_vehicle_registration, ll_vehicle_insurance, ll_vehicle_permit, ll_vehicle_pollution;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_upload_document;
    }

    @Override
    public void initializeComponent() {
        ll_vehicle_registration = (LinearLayout) getView().findViewById(R.id.ll_vehicle_registration);
        ll_vehicle_insurance = (LinearLayout) getView().findViewById(R.id.ll_vehicle_insurance);
        ll_vehicle_permit = (LinearLayout) getView().findViewById(R.id.ll_vehicle_permit);
        ll_vehicle_pollution = (LinearLayout) getView().findViewById(R.id.ll_vehicle_pollution);

        iv_verified_registeration = getView().findViewById(R.id.iv_verified_registeration);
        iv_verified_insurance = getView().findViewById(R.id.iv_verified_insurance);
        iv_verified_permit = getView().findViewById(R.id.iv_verified_permit);
        iv_verified_pollution = getView().findViewById(R.id.iv_verified_pollution);


        // Each row registers this fragment as its click handler, so every tap goes through
        // onClick's switch on the view id.
        ll_vehicle_registration.setOnClickListener(this);
        ll_vehicle_insurance.setOnClickListener(this);
        ll_vehicle_permit.setOnClickListener(this);
        ll_vehicle_pollution.setOnClickListener(this);

    }

    /**
     * Runs from viewCreateFromBackStack, which MainActivity's back-stack handler calls once this
     * screen is added and again after returning from an editor. If taxiModel is invalid, the dots
     * are left as they were.
     */
    private void setData() {
        if (!isValidObject(taxiModel))
            return;
        TaxiDocumentModel registrationDocument = taxiModel.getRegistration_image();
        TaxiDocumentModel insuranceDocument = taxiModel.getInsurance_image();
        TaxiDocumentModel permitDocument = taxiModel.getPermit_image();
        TaxiDocumentModel pollutionDocument = taxiModel.getPolution_image();
        // A missing document gets the red dot with a red tint. A present one takes both its image
        // and its colour resource from the document itself. SRC_ATOP paints the tint only over the
        // drawable's visible pixels, so the dot keeps its shape.
        if(registrationDocument!=null)
        {
            iv_verified_registeration.setImageResource(registrationDocument.getVerifiedStatusImage());
            iv_verified_registeration.setColorFilter(getResources().getColor(registrationDocument.getColorFilter()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else {
            iv_verified_registeration.setImageResource(R.mipmap.red_dot);
            iv_verified_registeration.setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        if(insuranceDocument!=null)
        {
            iv_verified_insurance.setImageResource(insuranceDocument.getVerifiedStatusImage());
            iv_verified_insurance.setColorFilter(getResources().getColor(insuranceDocument.getColorFilter()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else {
            iv_verified_insurance.setImageResource(R.mipmap.red_dot);
            iv_verified_insurance.setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        if(permitDocument!=null)
        {
            iv_verified_permit.setImageResource(permitDocument.getVerifiedStatusImage());
            iv_verified_permit.setColorFilter(getResources().getColor(permitDocument.getColorFilter()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else {
            iv_verified_permit.setImageResource(R.mipmap.red_dot);
            iv_verified_permit.setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

        if(pollutionDocument!=null)
        {
            iv_verified_pollution.setImageResource(pollutionDocument.getVerifiedStatusImage());
            iv_verified_pollution.setColorFilter(getResources().getColor(pollutionDocument.getColorFilter()), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }else {
            iv_verified_pollution.setImageResource(R.mipmap.red_dot);
            iv_verified_pollution.setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override
    public void viewCreateFromBackStack() {
        // super runs first and setData second, so the dots reflect whatever an editor stored into
        // the shared taxiModel before this screen returned.
        super.viewCreateFromBackStack();
        setData();
    }

    @Override
    public void onClick(View view) {
        // Any view id not listed falls through and does nothing.
        switch (view.getId()) {
            case R.id.ll_vehicle_insurance:
                goToVehicleInsuranceFragment();
                break;

            case R.id.ll_vehicle_permit:
                goToVehiclePermitFragment();
                break;

            case R.id.ll_vehicle_pollution:
                goToVehiclePollutionFragment();
                break;

            case R.id.ll_vehicle_registration:
                goToVehicleRegistrationFragment();
                break;
        }
    }

    private void goToVehicleRegistrationFragment() {
        VehicleRegistrationFragment fragment = new VehicleRegistrationFragment();
        // The null check keeps an unset listener from being pushed onto the registration editor.
        if (getOnTaxiUpdatedListener() != null)
            fragment.setOnTaxiUpdatedListener(getOnTaxiUpdatedListener());
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void goToVehicleInsuranceFragment() {
        VehicleInsuranceFragment fragment = new VehicleInsuranceFragment();
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void goToVehiclePermitFragment() {
        VehiclePermitFragment fragment = new VehiclePermitFragment();
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void goToVehiclePollutionFragment() {
        VehiclePollutionFragment fragment = new VehiclePollutionFragment();
        fragment.setTaxiModel(taxiModel);
        changeFragment(fragment);
    }

    private void changeFragment(Fragment fragment) {
        try {
            // If this throws IllegalAccessException, the stack trace is printed and the screen
            // stays where it is, with no message to the user.
            getMainActivity().changeFragment(fragment, true, false, 0,
                    R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public TaxiModel getTaxiModel() {
        return taxiModel;
    }

    /**
     * Must be called before the screen is shown; otherwise setData returns early and each editor
     * is handed null.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }

    public AddVehicleFragment.OnTaxiUpdatedListener getOnTaxiUpdatedListener() {
        return onTaxiUpdatedListener;
    }

    public void setOnTaxiUpdatedListener(AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener) {
        this.onTaxiUpdatedListener = onTaxiUpdatedListener;
    }
}
