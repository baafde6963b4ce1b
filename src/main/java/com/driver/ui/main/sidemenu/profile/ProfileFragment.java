/*
 * Shows the signed-in driver's profile (name, contact fields, photo, three identity documents with
 * verification marks, and home address) and opens a sub-screen when one of those rows is tapped.
 * initializeComponent binds the views, registers this fragment as their click listener and sizes
 * the header. initializeUI then fills every view from the activity's user model, and it runs again
 * whenever the view comes back from the back stack or the logged-in user changes. While filling,
 * the photo URL is stored as a tag on the image view, and the full-screen photo dialog later reads
 * it from there. Every sub-screen is pushed through the activity's changeFragment with the same
 * arguments.
 */
package com.driver.ui.main.sidemenu.profile;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.addressfetching.LocationModelFull;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.ui.main.dialog.FullScreenProfileDialog;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.MyVehiclesFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

public class ProfileFragment extends AppBaseFragment {

    private static final String TAG = "ProfileFragment";
    /**
     * View references stay null until initializeComponent runs, so initializeUI and the click
     * handlers depend on that binding having happened first.
     */
    private ImageView iv_user_image, iv_verified_license, iv_verified_aadhar, iv_verified_pancard;
    private TextView tv_user_name, tv_user_email, tv_country_code, tv_license_number, tv_aadhaar_number, tv_pan_number, tv_home;
    private LinearLayout ll_header, ll_vehicle, ll_license, ll_aadhar, ll_pan, ll_home;
    private EditText et_user_lname, et_user_fname, et_email, et_user_password, et_user_mobile;
    private ProgressBar pb_image;

    @Override
    public void initializeComponent() {
        // getView() is only non-null once the fragment's layout exists, so this lookup works only
        // after view creation; each id must be present in fragment_profile.
        iv_user_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
        tv_user_name = (TextView) getView().findViewById(R.id.tv_user_name);
        tv_user_email = (TextView) getView().findViewById(R.id.tv_user_email);

        et_user_lname = (EditText) getView().findViewById(R.id.et_user_lname);
        et_user_fname = (EditText) getView().findViewById(R.id.et_user_fname);
        et_email = (EditText) getView().findViewById(R.id.et_email);
        et_user_password = (EditText) getView().findViewById(R.id.et_user_password);
        et_user_mobile = (EditText) getView().findViewById(R.id.et_user_mobile);
        tv_country_code = (TextView) getView().findViewById(R.id.tv_country_code);
        ll_vehicle = (LinearLayout) getView().findViewById(R.id.ll_vehicle);
        ll_header = (LinearLayout) getView().findViewById(R.id.ll_header);
        tv_license_number = (TextView) getView().findViewById(R.id.tv_license_number);
        ll_license = (LinearLayout) getView().findViewById(R.id.ll_license);
        ll_aadhar = (LinearLayout) getView().findViewById(R.id.ll_aadhar);
        tv_aadhaar_number = (TextView) getView().findViewById(R.id.tv_aadhaar_number);
        ll_pan = (LinearLayout) getView().findViewById(R.id.ll_pan);
        tv_pan_number = (TextView) getView().findViewById(R.id.tv_pan_number);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        ll_home = (LinearLayout) getView().findViewById(R.id.ll_home);
        tv_home = (TextView) getView().findViewById(R.id.tv_home);
        iv_verified_license = (ImageView) getView().findViewById(R.id.iv_verified_license);
        iv_verified_aadhar = (ImageView) getView().findViewById(R.id.iv_verified_aadhar);
        iv_verified_pancard = (ImageView) getView().findViewById(R.id.iv_verified_pancard);


        // All six rows share one listener, this fragment, and onClick tells them apart by view id.
        ll_vehicle.setOnClickListener(this);
        ll_license.setOnClickListener(this);
        ll_aadhar.setOnClickListener(this);
        ll_pan.setOnClickListener(this);
        iv_user_image.setOnClickListener(this);
        ll_home.setOnClickListener(this);


        // Runs last because it reads ll_header, which is bound above.
        setBannerHeight();
    }

    /**
     * Gives the header the height held by the DeviceScreenModel singleton, so the banner matches
     * whatever value that model computed for the device; for example, a stored value of 480 makes
     * the header exactly 480 px tall whatever the layout file says.
     */
    private void setBannerHeight() {
        int profileBannerHeight = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = ll_header.getLayoutParams();
        layoutParams.height = profileBannerHeight;
        // The params object is reassigned so the changed height is applied and the view is laid
        // out again.
        ll_header.setLayoutParams(layoutParams);
    }

    /**
     * Unknown ids fall through the switch and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right_menu:
                addEditProfileFragment();
                break;

            case R.id.ll_vehicle:
                addVehiclesFragment();
                break;

            case R.id.ll_license:
                addDrivingLicense();
                break;

            case R.id.ll_aadhar:
                addAadhaarCard();
                break;

            case R.id.ll_pan:
                addPanCard();
                break;

            case R.id.iv_rider_image:
                displayProfileDialog();
                break;

            case R.id.ll_home:
                addHomeAddressFragment();
                break;
        }
    }

    /**
     * The address listener is attached before the screen is pushed, so a chosen address updates
     * tv_home directly without reloading the user model.
     */
    private void addHomeAddressFragment() {
        HomeAddressFragment homeAddressFragment = new HomeAddressFragment();
        homeAddressFragment.setChooseAddressListener(new HomeAddressFragment.ChooseAddressListener() {
            @Override
            public void OnChooseSuccess(LocationModelFull.LocationModel locationModel) {
                // A null location or an invalid full address is ignored, and the home row keeps
                // its current text.
                if (!isValidObject(locationModel)) {
                    return;
                }
                String fulladdress = locationModel.getFulladdress();
                if (!isValidString(fulladdress)) {
                    return;
                }

                tv_home.setText(fulladdress);
            }
        });


        try {
            getMainActivity().changeFragment(homeAddressFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * The dialog is built before the check but is shown only when initializeUI has stored a valid
     * image path on the photo; with no photo URL the tap does nothing.
     */
    private void displayProfileDialog() {
        FullScreenProfileDialog fullScreenProfileDialog = new FullScreenProfileDialog();

        String image_path = (String) iv_user_image.getTag(R.id.image_path_tag);
        if (!isValidString(image_path)) {
            return;
        }

        fullScreenProfileDialog.setImagePath(image_path);
        // The dialog's simple class name serves as the fragment manager tag.
        fullScreenProfileDialog.show(getFragmentManager(), fullScreenProfileDialog.getClass().getSimpleName());
    }

    /**
     * Copies the current user model into every view. If the model is invalid, it returns before
     * touching anything, so the screen keeps its previous values.
     */
    private void initializeUI() {
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }

            tv_user_email.setText(userModel.getEmail());
            et_email.setText(userModel.getEmail());
            tv_user_name.setText(userModel.getFullName());
            et_user_fname.setText(userModel.getFirstname());
            et_user_lname.setText(userModel.getLastname());
            et_user_mobile.setText(userModel.getPhone());
            et_user_password.setText(userModel.getPassword());
            tv_country_code.setText(userModel.getMobile_code());

            // Three outcomes: a usable URL loads through Glide with a spinner; an image object
            // with an invalid URL shows the default profile drawable; no image object hides the
            // spinner and leaves the current picture as it is.
            if (isValidObject(userModel.getDriver_image())) {
                String image = userModel.getDriver_image().getImage();
                if (isValidString(image)) {
                    updateViewVisibitity(pb_image, View.VISIBLE);
                    // The placeholder shows while loading, and dontAnimate avoids a cross-fade
                    // onto the circular or sized image view.
                    Glide.with(this).load(image).
                            placeholder(R.drawable.profile).dontAnimate()
                            .listener(new RequestListener<String, GlideDrawable>() {
                                @Override
                                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                    // The spinner is hidden on failure as well as on success, so
                                    // it never stays visible after a finished request; returning
                                    // false lets Glide still apply its normal result to the
                                    // target.
                                    updateViewVisibitity(pb_image, View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                    updateViewVisibitity(pb_image, View.GONE);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(iv_user_image);
                    // The tag is set as soon as the load starts, whatever its outcome, and
                    // displayProfileDialog relies on it being present.
                    iv_user_image.setTag(R.id.image_path_tag, image);
                } else {
                    updateViewVisibitity(pb_image, View.GONE);
                    iv_user_image.setImageResource(R.drawable.profile);
                }
            } else {
                updateViewVisibitity(pb_image, View.GONE);
            }


            // Each of the three documents follows the same pattern: the model supplies the number,
            // the status icon and the colour resource for the tint, and a missing document gets a
            // red dot tinted red.
            UserDocumentModel driving_license = userModel.getDriving_license();
            if (isValidObject(driving_license)) {
                String document_number = driving_license.getDocument_number();
                tv_license_number.setText(document_number);
                iv_verified_license.setImageResource(driving_license.getVerifiedStatusImage());
                // SRC_ATOP paints the colour only over the icon's non-transparent pixels, so the
                // icon's shape is kept while its colour reflects the status.
                iv_verified_license.setColorFilter(getResources().getColor(driving_license.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv_verified_license.setImageResource(R.mipmap.red_dot);
                iv_verified_license.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }

            UserDocumentModel driver_aadhar_image = userModel.getDriver_aadhar_image();
            if (isValidObject(driver_aadhar_image)) {
                String document_number = driver_aadhar_image.getDocument_number();
                tv_aadhaar_number.setText(document_number);
                iv_verified_aadhar.setImageResource(driver_aadhar_image.getVerifiedStatusImage());
                iv_verified_aadhar.setColorFilter(getResources().getColor(driver_aadhar_image.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv_verified_aadhar.setImageResource(R.mipmap.red_dot);
                iv_verified_aadhar.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }

            UserDocumentModel driver_pancard_image = userModel.getDriver_pancard_image();
            if (isValidObject(driver_pancard_image)) {
                String document_number = driver_pancard_image.getDocument_number();
                tv_pan_number.setText(document_number);
                iv_verified_pancard.setImageResource(driver_pancard_image.getVerifiedStatusImage());
                iv_verified_pancard.setColorFilter(getResources().getColor(driver_pancard_image.getColorFilter()), PorterDuff.Mode.SRC_ATOP);
            } else {
                iv_verified_pancard.setImageResource(R.mipmap.red_dot);
                iv_verified_pancard.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);
            }

            // The home text is only written when an address exists, so a value chosen through the
            // address screen stays until the model itself carries one.
            boolean hasHomeAddress = userModel.hasHomeAddress();
            if (hasHomeAddress) {
                tv_home.setText(userModel.getHome_address().getFulladdress());
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    /**
     * Refilling here makes returning from an edit or upload screen show the latest model data.
     */
    @Override
    public void viewCreateFromBackStack() {
        super.viewCreateFromBackStack();
        initializeUI();
    }

    /**
     * Like the other navigation methods, this passes identical arguments to changeFragment, so
     * every profile sub-screen opens with the same fade-in and fade-out animations.
     */
    public void addEditProfileFragment() {
        EditProfileFragment editProfileFragment = new EditProfileFragment();

        try {
            getMainActivity().changeFragment(editProfileFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void addVehiclesFragment() {
        MyVehiclesFragment myVehiclesFragment = new MyVehiclesFragment();

        try {
            getMainActivity().changeFragment(myVehiclesFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    private void addDrivingLicense() {
        UploadLicenseFragment uploadLicenseFragment = new UploadLicenseFragment();

        try {
            getMainActivity().changeFragment(uploadLicenseFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void addAadhaarCard() {
        AadharCardFragment aadharCardFragment = new AadharCardFragment();

        try {
            getMainActivity().changeFragment(aadharCardFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void addPanCard() {
        PanCardFragment panCardFragment = new PanCardFragment();

        try {
            getMainActivity().changeFragment(panCardFragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        initializeUI();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_profile;
    }

}
