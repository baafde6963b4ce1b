/*
 * Lets a driver view and resubmit their driving license: its number, expiry date and photo. Setup
 * binds the views, sizes the banner and fills the fields from the logged-in user's stored license,
 * with an Expired or Rejected badge. Submit validates the input and builds an upload request. If a
 * new photo was picked, the photo is uploaded to the bucket first and its returned URL goes into
 * the request before sending; otherwise the request is sent directly. The picked photo paths and
 * the chosen expiry Calendar live in view tags, which carry state from the picker callbacks to
 * onSubmit, and a successful response updates the user's license and closes the screen.
 */
package com.driver.ui.main.sidemenu.profile.upload_license;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customviews.TypefaceEditText;
import com.customviews.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.DrivingDocumentUploadRequestModel;
import com.driver.model.web_response.DriverDocumentsResponseModel;
import com.driver.ui.utilities.DatePickerUtil;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class UploadLicenseFragment extends AppBaseFragment implements View.OnClickListener {

    private static final String TAG = "UploadLicenseFragment";

    /**
     * Public so the opener can set it before the screen is shown; it is read only in
     * handleDriverDocumentUploadResponse. While false, a successful save always pops the screen.
     */
    public boolean isOpenAuto = false;

    private TypefaceEditText et_license_number;
    private TypefaceTextView tv_expiry_date;
    private ImageView ic_camera;
    private ImageView iv_license_image;
    private RelativeLayout rl_banner;
    private ProgressBar pb_image;
    private TextView tv_submit;

    /**
     * The order matters: init and initializeUI dereference the view fields that findViews assigns.
     */
    @Override
    public void initializeComponent() {

        findViews();
        init();
        initializeUI();
    }

    private void findViews() {

        tv_submit = getView().findViewById(R.id.tv_submit);
        rl_banner = getView().findViewById(R.id.rl_banner);
        et_license_number = getView().findViewById(R.id.et_license_number);
        tv_expiry_date = getView().findViewById(R.id.tv_expiry_date);
        ic_camera = getView().findViewById(R.id.ic_camera);
        iv_license_image = getView().findViewById(R.id.iv_texi_image);
        pb_image = getView().findViewById(R.id.pb_image);

        // The spinner starts hidden; initializeUI shows it only while the stored license image is
        // loading.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();
        tv_submit.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    /**
     * Overrides the banner's layout height with the value held by DeviceScreenModel, then
     * reassigns the params so the new height is applied.
     */
    private void setBannerHeight() {

        int profileBannerHeight = DeviceScreenModel.getInstance().getProfileBannerHeight();

        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = profileBannerHeight;
        rl_banner.setLayoutParams(layoutParams);
    }

    /**
     * Fills the form from the stored license, returning early with the views untouched when there
     * is no user or no license. It runs again from loggedInUserUpdate, so it must stay safe to
     * call more than once.
     */
    private void initializeUI() {
        try {
            UserModel userModel = getMainActivity().getUserModel();

            if (!isValidObject(userModel)) return;

            final UserDocumentModel drivingLicense = userModel.getDriving_license();

            if (!isValidObject(drivingLicense)) return;

            checkExpired(drivingLicense);

            String expiryDate = drivingLicense.getExpiryDate();

            if (isValidString(expiryDate)) {
                tv_expiry_date.setText(expiryDate);
                // onSubmit reads the expiry from this tag, not from the text, so a prefilled date
                // without the tag would reach validExpiryDate as null.
                tv_expiry_date.setTag(drivingLicense.getExpiryCalendar());
            }

            String licenseNumber = drivingLicense.getDocument_number();
            if (isValidString(licenseNumber)) {
                et_license_number.setText(licenseNumber);
            }

            String licenseImage = drivingLicense.getImage();
            // The spinner is shown before the URL check, so every branch below must hide it: the
            // Glide listener on failure or success, and the else branch at once.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidString(licenseImage)) {
                Glide.with(this)
                        .load(licenseImage)
                        .placeholder(R.mipmap.driving_license)
                        .listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                updateViewVisibitity(pb_image, View.GONE);
                                // Returning false lets Glide continue its default handling, so the
                                // placeholder or the loaded image still reaches the view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                updateViewVisibitity(pb_image, View.GONE);
                                return false;
                            }
                        })
                        .into(iv_license_image);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expired is checked first, so a license that is both expired and rejected shows Expired. With
     * neither flag set, the badge is hidden.
     */
    private void checkExpired(UserDocumentModel drivingLicense) {

        TextView tv_expire = getView().findViewById(R.id.tv_expire);

        if (drivingLicense.isDocumentExpired()) {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        } else if (drivingLicense.isDocumentRejected()) {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        } else {
            tv_expire.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_expiry_date:
                showDatePickerDialog(tv_expiry_date);
                break;

            case R.id.ic_camera:
                showImagePickerDialog();
                break;

            case R.id.tv_submit:
                onSubmit();
                break;

        }
    }

    /**
     * Checks run in order: license number, then expiry Calendar, then, only when no new photo was
     * picked, the stored license document. The first failing check returns without sending
     * anything.
     */
    private void onSubmit() {
        try {
            UserModel userModel = getMainActivity().getUserModel();

            String licenseNumber = et_license_number.getText().toString().trim();
            Validate validate = getValidate();

            if (!isValidObject(validate)) return;

            if (validate == null || !validate.validLicenseNumber(licenseNumber)) {
                return;
            }

            // This tag was set either by initializeUI or by the date picker; it is null if neither
            // ran.
            Calendar expiry_calander = (Calendar) tv_expiry_date.getTag();
            Object imagePath = iv_license_image.getTag(R.id.image_path_tag);

            if (validate == null || !validate.validExpiryDate(expiry_calander)) {
                return;
            }

            UserDocumentModel drivingLicense = userModel.getDriving_license();

            // For example, a user with a stored license who changes only the number sends
            // is_update 1 and no image field.
            boolean isUpdate = isValidObject(drivingLicense);

            if (imagePath == null && (validate == null || !validate.validUserDocumentModel(drivingLicense, Validate.DRIVING_LICENSE))) {
                return;
            }

            // The expiry is taken from the Calendar's millisecond time and passed through
            // getTimeStampInSecond before it goes into the request.
            long docExpiry = getTimeStampInSecond(expiry_calander.getTimeInMillis());
            String docType = "DL";

            DrivingDocumentUploadRequestModel requestModel = new DrivingDocumentUploadRequestModel();
            requestModel.document_expiry = docExpiry;
            requestModel.document_number = licenseNumber;
            requestModel.document_type = docType;
            requestModel.is_update = isUpdate ? 1 : 0;   // 0 - no license stored yet, 1 - existing license.

            hideKeyboard();

            // When a photo was picked, this method returns right after starting the upload;
            // submitToServer is then called from the upload callback with the same request object.
            if (imagePath != null) {

                if (!"s3".equals("local")) {
                    uploadImageToS3(requestModel);
                    return;
                } else {
                    requestModel.image = new File((String) imagePath);
                }

            }

            submitToServer(requestModel);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the large and thumb paths that showImagePickerDialog stored as tags. The progress bar
     * shown here is dismissed in the completion callback before it branches; on success
     * submitToServer shows it again for the web call.
     */
    private void uploadImageToS3(final DrivingDocumentUploadRequestModel requestModel) {

        final String imagePath = (String) iv_license_image.getTag(R.id.image_path_tag);
        String imagePath_thumb = (String) iv_license_image.getTag(R.id.image_path_thumb_tag);

        try {
            UserModel userModel = getMainActivity().getUserModel();
            UserDocumentModel drivingLicense = userModel.getDriving_license();

            Validate validate = getValidate();

            if (!isValidObject(validate)) return;

            if (imagePath == null && !validate.validUserDocumentModel(drivingLicense, Validate.DRIVING_LICENSE)) {
                return;
            }

            displayProgressBar(false);

            // The bucket file holds the folder prefix, the thumb path and the large path; only the
            // large URL is put into the request afterwards.
            S3BucketHelper.S3BucketFile bucketFile = new S3BucketHelper.S3BucketFile("brtaxinew/license", imagePath_thumb, imagePath);

            bucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile file) {
                    printLog(file.toString());

                    dismissProgressBar();

                    if (file.isSuccess()) {
                        requestModel.image = file.getBucket_large_url();
                        submitToServer(requestModel);

                    } else {
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });

            // The listener is attached before uploadFile is called, so the completion callback has
            // a receiver.
            new S3BucketHelper(getContext()).uploadFile(bucketFile);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Passes this fragment as the callback, so the result arrives in onWebRequestResponse, which
     * dismisses the progress bar shown here. If getMainActivity throws, the bar is dismissed at
     * once.
     */
    private void submitToServer(DrivingDocumentUploadRequestModel requestModel) {

        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().updateDriverDocuments(requestModel, this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    /**
     * The progress bar is dismissed for every response. Only a successful response with request id
     * 7 is processed; a failure shows the server's message only when it is non-empty.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);

        dismissProgressBar();

        if (webRequest.isSuccess()) {

            if (webRequest.getWebRequestId() == 7) {
                handleDriverDocumentUploadResponse(webRequest);
            }

        } else {
            String msg = webRequest.getErrorMessageFromResponse();

            if (isValidString(msg))
                webRequest.showInvalidResponse(msg);

        }
    }

    /**
     * If the parsed response is missing, nothing happens. If only its data is missing, the toast
     * is shown but the stored license is not updated and the screen stays open.
     */
    private void handleDriverDocumentUploadResponse(WebRequest webRequest) {

        DriverDocumentsResponseModel responsePojo = webRequest.getResponsePojo(DriverDocumentsResponseModel.class);

        if (isValidObject(responsePojo)) {

            showCustomToast(responsePojo.getMessage());

            UserDocumentModel responseUserDocumentModel = responsePojo.getData();

            if (responseUserDocumentModel != null) {

                try {
                    getMainActivity().updateDriverLicense(responseUserDocumentModel);

                    // When opened automatically, the screen is closed only if no other required
                    // document's screen was opened for a missing document; otherwise it stays open.
                    if (isOpenAuto) {
                        boolean missingDocumentOpened = getMainActivity().checkAllRequiredDocuments();

                        if (!missingDocumentOpened) {
                            getActivity().onBackPressed();
                        }

                    } else {
                        // Opened manually, the screen always closes after a successful save.
                        getActivity().onBackPressed();
                    }

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * On selection, two resized copies of the photo are made under one generated name: an 800 by
     * 800 copy under large/ and a 300 by 300 copy under thumb/. Their paths are stored as tags and
     * the thumbnail is previewed. Removing the photo does nothing, so the tags keep the last pick.
     */
    private void showImagePickerDialog() {

        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);

        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {

                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);

                try {
                    // The name is generated once so the large and thumb copies share it inside
                    // their folders.
                    String imageName = getImageNameAccortingToType("brtaxinew/license");
                    String imagePath_medium = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + imageName);
                    String imagePath_thumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + imageName);

                    iv_license_image.setTag(R.id.image_path_tag, imagePath_medium);   // for upload to AWS S3 Bucket"large/image name"
                    iv_license_image.setTag(R.id.image_path_thumb_tag, imagePath_thumb);   // for upload to AWS S3 Bucket"thumb/image name"

                    // The thumbnail, not the large copy, is loaded for the preview; dontAnimate
                    // keeps the placeholder from cross-fading into the picked image.
                    Glide.with(UploadLicenseFragment.this)
                            .load(imagePath_thumb)
                            .placeholder(R.mipmap.driving_license)
                            .dontAnimate()
                            .listener(new RequestListener<String, GlideDrawable>() {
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
                            })
                            .into(iv_license_image);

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

    /**
     * Stores the picked Calendar as the view's tag and shows it as day-month-year with dashes, the
     * day and month padded to two digits and the year in four. The Calendar is set before the text
     * because onSubmit reads the tag.
     */
    private void showDatePickerDialog(final TextView textView) {

        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {

                Date datetobeSet = calendar.getTime();
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = sdf.format(datetobeSet);

                textView.setTag(calendar);
                textView.setText(formattedDate);
            }
        });
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        initializeUI();
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_upload_license;
    }
}
