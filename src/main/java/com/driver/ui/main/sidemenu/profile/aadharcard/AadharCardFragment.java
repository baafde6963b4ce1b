/*
 * Shows the driver's stored Aadhaar document and lets them pick a new image and submit it with the
 * card number. initializeComponent looks up the views, wires the clicks and fills the form from
 * the activity's user model. The picker writes the paths of the resized large and thumb files into
 * tags on iv_aadhar_image. onSubmit and uploadImageToS3 later read those tags, so the tags are the
 * only link between picking and submitting. A successful response for request id 7 updates the
 * activity's Aadhaar card and may pop the screen, depending on isOpenAuto.
 */
package com.driver.ui.main.sidemenu.profile.aadharcard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;
import com.driver.model.request_model.DrivingDocumentUploadRequestModel;
import com.driver.model.web_response.DriverDocumentsResponseModel;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.io.File;

public class AadharCardFragment extends AppBaseFragment {
    private final static String TAG = "AadharCardFragment";
    private ImageView ic_camera;
    private ImageView iv_aadhar_image;
    private EditText et_aadhar_number;
    private TextView tv_submit;
    private RelativeLayout rl_banner;
    private ProgressBar pb_image;
    /**
     * When true, a successful save leaves the screen only if checkAllRequiredDocuments returns
     * false. When false, every successful save with returned data goes back.
     */
    public boolean isOpenAuto;

/*Return the layout resource id*/

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_aadhar_card;
    }

/*Initialize the views, views events like onClickListener and the initial UI state*/

    @Override
    public void initializeComponent() {
        // The order matters: init and initializeUI read the fields that findViews assigns, so
        // running them first would hit null views.
        findViews();
        init();
        initializeUI();
    }

    private void findViews() {
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        et_aadhar_number = (EditText) getView().findViewById(R.id.et_aadhar_number);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        iv_aadhar_image = (ImageView) getView().findViewById(R.id.iv_aadhar_image);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        // The spinner stays hidden until an image load starts, either from the stored URL or from
        // a freshly picked file.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    /**
     * Uses the shared device-screen banner height so this banner matches the other profile
     * screens. It relies on rl_banner already having layout params from the inflated layout.
     */
    private void setBannerHeight() {
        DeviceScreenModel deviceModel = DeviceScreenModel.getInstance();
        int register_banner_height = deviceModel.getProfileBannerHeight();
        ViewGroup.LayoutParams rlParams = rl_banner.getLayoutParams();

        rlParams.height = register_banner_height;
        rl_banner.setLayoutParams(rlParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                onSubmit();
                break;
            case R.id.ic_camera:
                showImagePickerDialog();
                break;
        }
    }

    private void initializeUI() {
        try {
            // getMainActivity can throw IllegalAccessException, which is only printed. A missing
            // user or missing document leaves the views as inflated.
            UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            UserDocumentModel userDocumentModel = userModel.getDriver_aadhar_image();
            if (!isValidObject(userDocumentModel)) {
                return;
            }
            checkExpired(userDocumentModel);
            String aadharNumber = userDocumentModel.getDocument_number();
            if (isValidString(aadharNumber)) {
                et_aadhar_number.setText(aadharNumber);
            }
            String imageUrl = userDocumentModel.getImage();
            // The spinner is shown before the branch, and every path hides it again: Glide's
            // failure or success callback, or the else branch straight away.
            updateViewVisibitity(pb_image, View.VISIBLE);
            if (isValidString(imageUrl)) {
                Glide.with(this).load(imageUrl).placeholder(R.mipmap.aadhaar_card).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        // Returning false lets Glide still apply its normal handling to the
                        // target, so the listener only toggles the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }
                }).into(iv_aadhar_image);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
                // With no stored URL, a generic profile drawable is shown instead of the Aadhaar
                // placeholder used while loading.
                iv_aadhar_image.setImageResource(R.drawable.profile);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expired is checked before rejected, so a document flagged as both shows only the "Expired"
     * label. tv_expire is looked up here rather than in findViews.
     */
    private void checkExpired(UserDocumentModel userDocumentModel) {
        TextView tv_expire = (TextView) getView().findViewById(R.id.tv_expire);
        if (userDocumentModel.isDocumentExpired()) {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        } else if (userDocumentModel.isDocumentRejected()) {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        } else {
            tv_expire.setVisibility(View.GONE);
        }
    }

    private void onSubmit() {
        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            // The trimmed number must pass validAadharCardNumber. Otherwise the method returns
            // without building a request.
            String aadharNumber = et_aadhar_number.getText().toString().trim();
            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }
            if (validate == null || !validate.validAadharCardNumber(aadharNumber)) {
                return;
            }
            // Only the picker sets this tag. A null value means no new image was chosen, so the
            // document already on the user model must pass validUserDocumentModel instead.
            Object imagePath = iv_aadhar_image.getTag(R.id.image_path_tag);
            UserDocumentModel userDocumentModel = userModel.getDriver_aadhar_image();
            // For example, a user who already has an Aadhaar document sends is_update = 1, and a
            // first upload sends 0.
            int isUpdate = isValidObject(userDocumentModel) ? 1 : 0;
            if (imagePath == null) {
                if (validate == null || !validate.validUserDocumentModel(userDocumentModel, Validate.AADHAR_CARD)) {
                    return;
                }
            }

            DrivingDocumentUploadRequestModel requestModel = new DrivingDocumentUploadRequestModel();
            requestModel.document_number = aadharNumber;
            requestModel.document_type = "AA";
            requestModel.is_update = isUpdate;
            hideKeyboard(); //hide the android soft keyboard
            if (imagePath != null) {
                // images are sent as a local file only when the file type is local, otherwise they go to S3
                if ("s3".equals("local")) {
                    requestModel.image = new File((String) imagePath);
                } else {
                    // The return is needed because submission continues inside the S3 upload
                    // callback. Falling through would also send the request without an image.
                    uploadImageToS3(requestModel);
                    return;
                }
            }
            submitToServer(requestModel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads both path tags and repeats the document check for the no-image case. It shows
     * progress before the upload, dismisses it in the callback, and on success hands over to
     * submitToServer, which shows progress again.
     */
    private void uploadImageToS3(final DrivingDocumentUploadRequestModel requestModel) {
        String imagePath = (String) iv_aadhar_image.getTag(R.id.image_path_tag);
        String thumbImagePath = (String) iv_aadhar_image.getTag(R.id.image_path_thumb_tag);

        try {
            UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            UserDocumentModel userDocumentModel = userModel.getDriver_aadhar_image();
            if (imagePath == null) {
                Validate validate = getValidate();
                if (!isValidObject(validate)) {
                    return;
                }
                if (!validate.validUserDocumentModel(userDocumentModel, Validate.AADHAR_CARD)) {
                    return;
                }
            }

            displayProgressBar(false);

            // Both the thumb and large files are uploaded, but only the large URL is copied into
            // the request.
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile("brtaxinew/drivers_aadhaar", thumbImagePath, imagePath);
            s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile s3BucketFile) {
                    printLog(s3BucketFile.toString());
                    dismissProgressBar();
                    if (s3BucketFile.isSuccess()) {
                        requestModel.image = s3BucketFile.getBucket_large_url();
                        submitToServer(requestModel);
                    } else {
                        // On a failed upload nothing is sent to the server, and the picked image
                        // tags stay set, so pressing submit again retries the upload.
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });

            S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext());
            s3BucketHelper.uploadFile(s3BucketFile);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Progress is dismissed here because the upload callback that would normally dismiss
            // it will not run.
            dismissProgressBar();
        }
    }

    private void submitToServer(DrivingDocumentUploadRequestModel requestModel) {
        try {
            // The progress bar shown here is dismissed in onWebRequestResponse, for both success
            // and failure.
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

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            // Only a successful request with id 7 is acted on. Any other successful response just
            // clears the progress bar.
            if (webRequest.getWebRequestId() == 7) {
                handleDriverDocumentResponse(webRequest);
            }
        } else {
            String errorResponse = webRequest.getErrorMessageFromResponse();
            // A failure with an empty error message clears the progress bar and shows nothing.
            if (isValidString(errorResponse)) {
                webRequest.showInvalidResponse(errorResponse);
            }
        }
    }

    private void handleDriverDocumentResponse(WebRequest webRequest) {
        // If the body cannot be mapped to DriverDocumentsResponseModel, the screen stays open with
        // no toast.
        DriverDocumentsResponseModel responseModel = webRequest.getResponsePojo(DriverDocumentsResponseModel.class);
        if (!isValidObject(responseModel)) {
            return;
        }
        showCustomToast(responseModel.getMessage());
        UserDocumentModel model = responseModel.getData();
        // The toast is shown even when data is null, but the activity is updated and navigation
        // happens only when a document is returned.
        if (model != null) {
            try {
                getMainActivity().updateAadhaarCard(model);
                if (isOpenAuto) {
                    if (!getMainActivity().checkAllRequiredDocuments()) {
                        getActivity().onBackPressed();
                    }
                } else {
                    getActivity().onBackPressed();
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);

                try {
                    // The same generated name goes under both the "large/" and "thumb/" prefixes,
                    // so the two files differ only by folder.
                    String imageName = getImageNameAccortingToType("brtaxinew/drivers_aadhaar");
                    // The picked image is saved twice, bounded at 800 by 800 for upload and at 300
                    // by 300 for the preview.
                    String largePicPath = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + imageName);
                    String thumbPicPath = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + imageName);

                    // These tags carry the picked files to onSubmit and uploadImageToS3. They are
                    // never cleared in this class, so a later submit reuses them.
                    iv_aadhar_image.setTag(R.id.image_path_tag, largePicPath);
                    iv_aadhar_image.setTag(R.id.image_path_thumb_tag, thumbPicPath);

                    // The smaller thumb file is shown as the preview, and dontAnimate skips the
                    // crossfade when it replaces the current image.
                    Glide.with(AadharCardFragment.this).load(thumbPicPath).placeholder(R.mipmap.aadhaar_card).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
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
                    }).into(iv_aadhar_image);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Removing the picture is ignored, so the tags and the shown image stay as they were.
            @Override
            public void onProfilePicRemoved() {

            }
        });

        dialog.showDialog(getContext(), getChildFm());
    }

    @Override
    public void loggedInUserUpdate(UserModel userModel) {
        // Refreshes the number and image from the updated user model. The picked-image tags are
        // left untouched, so an unsent pick is still submitted even if the preview is replaced.
        initializeUI();
    }
}
