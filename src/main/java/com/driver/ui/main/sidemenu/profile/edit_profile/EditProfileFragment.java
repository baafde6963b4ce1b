/*
 * Lets a driver view and edit their profile. initializeComponent binds the views, fills them from
 * the activity's UserModel, and requests the country list that feeds the country-code picker.
 * Picking a photo creates large and thumbnail files and stores their paths as tags on
 * iv_user_image. Those tags are the state that links picking, validation and submission: onSubmit
 * checks them to decide whether to upload to S3 before sending the update request. Both web
 * replies come back through onWebRequestResponse, which routes them by request id.
 */
package com.driver.ui.main.sidemenu.profile.edit_profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customviews.TypefaceEditText;
import com.customviews.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.CountryModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.UpdateProfileRequestModel;
import com.driver.model.web_response.CountriesResponseModel;
import com.driver.model.web_response.UserResponseModel;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditProfileFragment extends AppBaseFragment {
    private TypefaceEditText et_email, et_first_name, et_last_name, et_password;
    private ImageView iv_user_image, iv_camera;
    private TextView tv_mobile;
    /**
     * Empty until the countries reply arrives; showDataDialog returns early on an empty list, so
     * tapping the country code does nothing before then.
     */
    private List<CountryModel> countryList;
    private TypefaceTextView tv_country_code;
    private TypefaceTextView tv_user_name;
    private TypefaceTextView tv_user_email;
    private LinearLayout ll_header;
    private ProgressBar pb_image;
    /**
     * When true, a successful update closes the screen only if validAllRequiredDocuments returns
     * false; when false, every successful update closes it.
     */
    public boolean isOpenAuto = false;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_edit_profile;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();

        // Views are looked up through getView(), so this runs only after the fragment's view
        // exists.
        ll_header = (LinearLayout) getView().findViewById(R.id.ll_header);
        et_email = (TypefaceEditText) getView().findViewById(R.id.et_email);
        et_first_name = (TypefaceEditText) getView().findViewById(R.id.et_first_name);
        et_last_name = (TypefaceEditText) getView().findViewById(R.id.et_last_name);
        et_password = (TypefaceEditText) getView().findViewById(R.id.et_password);
        tv_mobile = (TextView) getView().findViewById(R.id.et_mobile);
        tv_country_code = (TypefaceTextView) getView().findViewById(R.id.tv_country_code);

        iv_camera = (ImageView) getView().findViewById(R.id.iv_camera);
        iv_user_image = (ImageView) getView().findViewById(R.id.iv_rider_image);
        tv_user_name = (TypefaceTextView) getView().findViewById(R.id.tv_user_name);
        tv_user_email = (TypefaceTextView) getView().findViewById(R.id.tv_user_email);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        // Created before getCountries so handleCountryResponse always has a list to clear and
        // fill.
        countryList = new ArrayList<>();
        setBannerHeight();
        initializeUI();
        getCountries();
        // The fragment itself is the listener, so these clicks are dispatched by id in onClick.
        tv_country_code.setOnClickListener(this);
        iv_camera.setOnClickListener(this);
        updateViewVisibitity(pb_image, View.GONE);
    }

    /**
     * Replaces the header height from the layout with the profile banner height that the
     * DeviceScreenModel singleton gives.
     */
    private void setBannerHeight() {
        int height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams params = ll_header.getLayoutParams();
        params.height = height;
        ll_header.setLayoutParams(params);
    }

    /**
     * Copies the current user model into the form and header; runs at setup and again from
     * loggedInUserUpdate, so it overwrites any unsaved edits in the fields. It returns without
     * touching the views when there is no user model.
     */
    private void initializeUI() {
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (userModel == null) return;
            String email = userModel.getEmail();
            String mobile = userModel.getPhone();
            String countryCode = userModel.getMobile_code();
            String firstName = userModel.getFirstname();
            String lastName = userModel.getLastname();
            et_email.setText(email);
            tv_user_email.setText(email);
            tv_user_name.setText(userModel.getFullName());
            tv_mobile.setText(mobile);
            et_last_name.setText(lastName);
            et_first_name.setText(firstName);
            tv_country_code.setText(countryCode);
            // The tag mirrors the text; showDataDialog keeps both in step when a new code is
            // chosen.
            tv_country_code.setTag(countryCode);
            UserDocumentModel userDocumentModel = userModel.getDriver_image();
            // The default picture is set before any load so an earlier image is not left showing
            // while the new one loads.
            iv_user_image.setImageResource(R.drawable.profile);
            updateViewVisibitity(pb_image, View.VISIBLE);
            // With no document or no usable image string there is nothing to load, so the spinner
            // is hidden and the default picture stays.
            if (userDocumentModel == null || !isValidString(userDocumentModel.getImage())) {
                updateViewVisibitity(pb_image, View.GONE);
                iv_user_image.setImageResource(R.drawable.profile);
                return;
            }
            String imagePath = userModel.getDriver_image().getImage();

            // Both listener methods return false, so Glide still applies the result or placeholder
            // to the view itself; the listener only hides the spinner in either outcome.
            Glide.with(EditProfileFragment.this).load(imagePath).placeholder(R.drawable.profile).dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.GONE);
                            return false;
                        }
                    }).into(iv_user_image);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the countries request with this fragment as the callback; the reply is handled later
     * in onWebRequestResponse, which also dismisses the progress bar shown here.
     */
    private void getCountries() {
        // No activity means the fragment is detached, so no request is sent.
        if (getActivity() == null) return;
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().countries(this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Dismissed here because no reply will arrive to dismiss it.
            dismissProgressBar();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_camera:
                hideKeyboard();
                showImagePickerDialog();
                break;
            case R.id.iv_right_menu:
                hideKeyboard();
                // onSubmit runs validate again, so the form is checked twice on this path.
                if (validate()) {
                    onSubmit();
                }
                break;
            case R.id.tv_country_code:
                hideKeyboard();
                showDataDialog("Select Country:", tv_country_code, countryList);
                break;
        }
    }

    /**
     * Uploads the picked large and thumb files, then submits the profile with the uploaded large
     * URL as profile_image. If no large path was picked, it first checks that the user already has
     * a valid driver image and stops when the check fails. On a failed upload it shows an error
     * and sends nothing.
     */
    private void uploadImageToS3(final UpdateProfileRequestModel updateProfileRequestModel) {
        try {
            final String path = (String) iv_user_image.getTag(R.id.image_path_tag);
            String thumbImagePath = (String) iv_user_image.getTag(R.id.image_path_thumb_tag);
            if (path == null) {
                Validate validate = getValidate();
                if (validate == null) return;
                if (!validate.validDriverImage(getMainActivity().getUserModel()))
                    return;
            }


            displayProgressBar(false);
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile("brtaxinew/drivers", thumbImagePath, path);
            s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile file) {
                    printLog(file.toString());
                    // Dismissed before submitToServer, which shows its own progress bar for the
                    // update request.
                    dismissProgressBar();
                    if (file.isSuccess()) {
                        updateProfileRequestModel.profile_image = file.getBucket_large_url();
                        submitToServer(updateProfileRequestModel);
                    } else {
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });
            new S3BucketHelper(getContext()).uploadFile(s3BucketFile);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Checks run in order and stop at the first failure. Email and password are optional, but when
     * filled in they must pass the email and password-length checks. First name, last name and
     * mobile code are always required. An image is accepted either as a newly picked path tag or
     * as an existing driver image on the user model.
     */
    private boolean validate() {
        try {
            Validate validate = getValidate();
            if (validate == null) return false;
            if (!isValidObject(validate)) return false;
            if (!et_email.getText().toString().trim().isEmpty() && !validate.validEmailAddress(et_email))
                return false;
            if (!validate.validFirstName(et_first_name)) return false;
            if (!validate.validLastName(et_last_name)) return false;
            if (!et_password.getText().toString().isEmpty() && !validate.validPasswordLength(et_password))
                return false;
            if (!validate.validMobileCode(tv_country_code, false)) return false;
            boolean isValidImage = iv_user_image.getTag(R.id.image_path_tag) != null;
            if (!isValidImage) {
                // Inner catch so a failure here only marks the image invalid instead of reaching
                // the outer handler.
                try {
                    isValidImage = validate.validDriverImage(getMainActivity().getUserModel());
                } catch (IllegalAccessException e) {
                    isValidImage = false;
                    e.printStackTrace();
                }
            }
            if (!isValidImage) return false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Builds the update request from the form. Every text field is trimmed except the password,
     * whose spaces are kept. The password is set only when something was typed, so an empty box
     * leaves that field unset.
     */
    private void onSubmit() {
        if (!validate()) return;
        String first_name = et_first_name.getText().toString().trim();
        String last_name = et_last_name.getText().toString().trim();
        String password = et_password.getText().toString();
        String country_code = tv_country_code.getText().toString().trim();
        // A non-null tag means a new photo was picked in this session.
        Object path = iv_user_image.getTag(R.id.image_path_tag);
        String mobile = tv_mobile.getText().toString().trim();
        String email = et_email.getText().toString().trim();
        UpdateProfileRequestModel updateProfileRequestModel = new UpdateProfileRequestModel();
        updateProfileRequestModel.email = email;
        updateProfileRequestModel.firstname = first_name;
        updateProfileRequestModel.lastname = last_name;
        updateProfileRequestModel.mobile_code = country_code;
        updateProfileRequestModel.phone = mobile;

        if (password.length() > 0)
            updateProfileRequestModel.password = password;

        hideKeyboard();
        if (path != null) {
            // image upload type is fixed to S3; the local branch is only used when it is "local"
            if (!"s3".equals("local")) {
                uploadImageToS3(updateProfileRequestModel);
                // uploadImageToS3 calls submitToServer itself after the upload, so returning here
                // keeps the update request from being sent twice.
                return;
            }
            updateProfileRequestModel.profile_image = new File((String) path);
        }
        submitToServer(updateProfileRequestModel);


    }

    /**
     * Sends the update request; the reply comes back to onWebRequestResponse, whose
     * dismissProgressBar ends the spinner shown here.
     */
    private void submitToServer(UpdateProfileRequestModel updateProfileRequestModel) {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().update_profile(updateProfileRequestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to the base behaviour.
     */
    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }


    /**
     * Every reply first dismisses the progress bar, whether or not it succeeded. Successful
     * replies are routed by request id: 1 goes to the country handler and 8 to the profile update
     * handler, and any other id is ignored.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        dismissProgressBar();
        super.onWebRequestResponse(webRequest);
        if (webRequest.isSuccess()) {
            int webid = webRequest.getWebRequestId();
            switch (webid) {
                case 1:
                    handleCountryResponse(webRequest);
                    break;
                case 8:
                    handleUpdateProfileResponse(webRequest);
                    break;
            }
        } else {
            String message = webRequest.getErrorMessageFromResponse();
            // An empty error message shows nothing, and nothing is shown once the activity is no
            // longer valid.
            if (isValidString(message)) {
                if (!isValidActivity()) return;
                webRequest.showInvalidResponse(message);
            }

        }
    }

    /**
     * On a parsed reply it always shows the server message, then stores the returned user in the
     * activity. For example, with isOpenAuto true and all required documents valid, the screen
     * stays open; with any document missing, or with isOpenAuto false, it goes back. A reply with
     * no user data stops after the toast.
     */
    private void handleUpdateProfileResponse(WebRequest webRequest) {
        UserResponseModel userResponseModel = webRequest.getResponsePojo(UserResponseModel.class);
        if (userResponseModel != null) {
            showCustomToast(userResponseModel.getMessage());
            UserModel userModel = userResponseModel.getData();
            if (userModel == null) return;
            try {
                getMainActivity().updateDriverProfile(userModel);
                if (isOpenAuto) {
                    if (!getMainActivity().validAllRequiredDocuments()) {
                        getActivity().onBackPressed();
                    }
                } else {
                    getActivity().onBackPressed();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                dismissProgressBar();
            }
        }
    }

    /**
     * A null parsed reply keeps the previous list. Otherwise the list is cleared first, so an
     * empty or null data list leaves it empty and repeated replies never duplicate entries.
     */
    private void handleCountryResponse(WebRequest webRequest) {
        CountriesResponseModel countriesResponseModel = webRequest.getResponsePojo(CountriesResponseModel.class);
        if (countriesResponseModel == null) return;
        countryList.clear();
        List<CountryModel> list = countriesResponseModel.getData();
        if (list != null && list.size() > 0)
            countryList.addAll(countriesResponseModel.getData());
    }


    /**
     * Takes a raw list and casts entries to CountryModel only when the target is the country-code
     * view. Other views close the dialog on selection but change nothing.
     */
    private void showDataDialog(String title, final TextView textView, final List list) {
        if (list.size() == 0) return;
        final DataDialog dialog = new DataDialog();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();
                int id = textView.getId();
                switch (id) {
                    case R.id.tv_country_code:
                        // The position is taken to index the list passed in, which for this view
                        // is countryList.
                        CountryModel countryModel = (CountryModel) list.get(position);
                        String value = countryModel.getCountry_mobile_code();
                        tv_country_code.setTag(value);
                        tv_country_code.setText(value);
                        break;
                }
            }
        });
        dialog.show(getFragmentManager(), DataDialog.class.getSimpleName());
    }


    /**
     * On selection, two scaled files are produced from the same image name: an 800x800 one under a
     * "large/" prefix and a 300x300 one under a "thumb/" prefix. Their paths become the tags that
     * validate, onSubmit and uploadImageToS3 read. Only the thumbnail is displayed here.
     */
    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                dialog.dismiss();
                // The spinner stays visible until one of the Glide listener methods below hides
                // it.
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    String imageName = getImageNameAccortingToType("brtaxinew/drivers");
                    String largeFilePath = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large" + "/" + imageName);
                    String thumbFile = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb" + "/" + imageName);
                    iv_user_image.setTag(R.id.image_path_tag, largeFilePath);
                    iv_user_image.setTag(R.id.image_path_thumb_tag, thumbFile);
                    Glide.with(EditProfileFragment.this).load(thumbFile).placeholder(R.drawable.profile).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.GONE);
                            return false;
                        }
                    }).into(iv_user_image);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProfilePicRemoved() {
            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        initializeUI();
    }
}
