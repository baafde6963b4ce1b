/*
 * Shows and edits the driver's PAN card document, which is a number plus an image. On setup the
 * fragment finds its views, attaches click listeners and fills the number field, the expired or
 * rejected label and the image from the document held in the main activity's user model. Choosing
 * a picture in the picker dialog writes a large and a thumbnail file path into tags on the image
 * view, and those tags are the state that submitting later reads. Submitting validates the number,
 * uploads a newly picked image to the S3 bucket first, then sends the document request. The
 * response updates the main activity's PAN card copy and may close the screen.
 */
package com.driver.ui.main.sidemenu.profile.pancard;

import android.content.Context;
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
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.io.File;

/**
 * Every call to getMainActivity can throw IllegalAccessException, so each method that uses it
 * wraps its work in a try block that prints the stack trace and, where a progress bar was shown,
 * dismisses it again.
 */
public class PanCardFragment extends AppBaseFragment {

    private static final String TAG = AadharCardFragment.class.getSimpleName();
    /**
     * Decides how the screen closes after a successful save. When true, it closes only if
     * checkAllRequiredDocuments returns false; when false, it always closes.
     */
    public boolean isOpenAuto;
    private TextView tv_submit;
    private RelativeLayout rl_banner;
    private EditText et_pan_number;
    private ImageView ic_camera,iv_pan_image;
    /**
     * Visible while a Glide load of the card image is pending, and hidden by either Glide listener
     * callback.
     */
    private ProgressBar pb_image;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_pan_card;
    }

    /**
     * Runs only for successful responses routed from onWebRequestResponse. It shows the server
     * message and, when data is present, passes the returned document to the main activity before
     * deciding whether to go back.
     */
    private void handleDriverDocumentResponse(WebRequest request) {
        DriverDocumentsResponseModel responsePojo = request.getResponsePojo(DriverDocumentsResponseModel.class);
        if (isValidObject(responsePojo)) {

            showCustomToast(responsePojo.getMessage());

            UserDocumentModel userDocumentModel = responsePojo.getData();
            if (userDocumentModel != null) {


                try {
                    getMainActivity().updatePanCard(userDocumentModel);

                    // With isOpenAuto set and every required document already complete, the
                    // fragment stays open; otherwise back is pressed to leave the screen.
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
    }

    @Override
    public void initializeComponent() {


        // The order matters: init and initializeUI dereference the view fields, so findViews must
        // run first, and all of them need getView to be non-null.
        findViews();
        init();
        initializeUI();


    }

    /**
     * Fills the views from the stored PAN document. It returns early, leaving the layout defaults,
     * when there is no user or no document, and it is run again from loggedInUserUpdate.
     */
    private void initializeUI() {

        try {
            final UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }

            UserDocumentModel userDocumentModel = userModel.getDriver_pancard_image();
            if (!isValidObject(userDocumentModel)) {
                return;
            }

            checkExpired(userDocumentModel);

            String doc_number = userDocumentModel.getDocument_number();
            if (isValidString(doc_number)) {
                et_pan_number.setText(doc_number);
            }

            String docImage = userDocumentModel.getImage();

            // The spinner is shown before the image URL is checked, so the else branch below has
            // to hide it again when there is nothing to load.
            updateViewVisibitity(pb_image, View.VISIBLE);

            if (isValidString(docImage)) {

                // Both listener methods return false, so Glide still places the drawable or error
                // state into iv_pan_image itself, and the callbacks only hide the spinner.
                Glide.with(this).
                        load(docImage)
                        .placeholder(R.mipmap.pan_card)
                        .dontAnimate()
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
                        })
                        .into(iv_pan_image);
            } else {
                updateViewVisibitity(pb_image, View.GONE);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Expired takes precedence over rejected: a document that is both shows the Expired text. Only
     * when neither holds is the label hidden.
     */
    private void checkExpired(UserDocumentModel userDocumentModel) {


        TextView tvExpire = (TextView) getView().findViewById(R.id.tv_expire);
        if (userDocumentModel.isDocumentExpired()) {
            tvExpire.setText(getString(R.string.Expired));
            tvExpire.setVisibility(View.VISIBLE);
        } else if (userDocumentModel.isDocumentRejected()) {
            tvExpire.setText(getString(R.string.Rejected));
            tvExpire.setVisibility(View.VISIBLE);
        } else {
            tvExpire.setVisibility(View.GONE);
        }
    }

    /**
     * Validates and submits the form. It stops silently when the user, the validator or the PAN
     * number check fails; any message is left to Validate.
     */
    private void onSubmit() {


        try {
            final UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            String doc_number = et_pan_number.getText().toString().trim();
            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }
            if (!validate.validPanCardNumber(doc_number)) {
                return;
            }

            // A null tag means no picture was picked in this fragment. In that case the already
            // stored document must pass validUserDocumentModel for PAN_CARD, or submission stops.
            String imagePathForUpload = (String) iv_pan_image.getTag(R.id.image_path_tag);
            UserDocumentModel userDocumentModel = userModel.getDriver_pancard_image();
            // is_update is 1 when the user already has a PAN document object and 0 otherwise,
            // whether or not a new image was picked.
            boolean isImageUpdate = isValidObject(userDocumentModel);

            if (imagePathForUpload == null) {
                if (validate == null || !validate.validUserDocumentModel(userDocumentModel, Validate.PAN_CARD)) {
                    return;
                }
            }

            DrivingDocumentUploadRequestModel requestModel = new DrivingDocumentUploadRequestModel();
            requestModel.document_number = doc_number;
            // The document type code sent with every request from this screen.
            requestModel.document_type = "PC";
            requestModel.is_update = isImageUpdate ? 1 : 0;

            // The keyboard is hidden before any upload or request starts, so the progress UI is
            // not covered.
            hideKeyboard();

            if (imagePathForUpload != null) {

                // Both operands are constant strings, so the comparison is false and a newly
                // picked image always goes through uploadImageToS3. The return stops onSubmit,
                // because submission continues from the upload callback.
                if (!"s3".equals("local")) {
                    uploadImageToS3(requestModel);
                    return;

                } else {
                    requestModel.image = new File(imagePathForUpload);
                    submitToServer(requestModel);
                }
            } else {
                //submit the request
                submitToServer(requestModel);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-reads both image tags and repeats the user and validator checks before uploading. The
     * thumbnail and large paths go into one S3BucketFile, and on success the bucket's large URL
     * becomes requestModel.image before submitToServer runs.
     */
    private void uploadImageToS3(final DrivingDocumentUploadRequestModel requestModel) {

        String imagePathForUpload = (String) iv_pan_image.getTag(R.id.image_path_tag);
        String imagePathForUploadThumb = (String) iv_pan_image.getTag(R.id.image_path_thumb_tag);

        try {
            final UserModel userModel = getMainActivity().getUserModel();
            if (!isValidObject(userModel)) {
                return;
            }
            UserDocumentModel userDocumentModel = userModel.getDriver_pancard_image();
            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }
            if (imagePathForUpload == null && !validate.validUserDocumentModel(userDocumentModel, Validate.PAN_CARD)) {
                return;
            }

            // The progress bar shown here is dismissed in the upload callback or in the catch.
            // submitToServer then shows it again for the web request.
            displayProgressBar(false);

            S3BucketHelper.S3BucketFile fileFront = new S3BucketHelper.S3BucketFile("brtaxinew/drivers_pancard",
                    imagePathForUploadThumb, imagePathForUpload);

            fileFront.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile file) {
                    printLog(file.toString());
                    dismissProgressBar();

                    if (file.isSuccess()) {
                        requestModel.image = file.getBucket_large_url();
                        submitToServer(requestModel);
                    } else {
                        // On a failed upload no request is sent, and the picked paths stay in the
                        // tags so a later submit retries the upload.
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });

            S3BucketHelper helper = new S3BucketHelper(getContext());
            helper.uploadFile(fileFront);


        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }


    }

    /**
     * Sends the document update with this fragment as the callback target. The progress bar stays
     * up until onWebRequestResponse dismisses it, or until the catch does when the activity is
     * unavailable.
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


    private void findViews() {

        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        et_pan_number = (EditText) getView().findViewById(R.id.et_pan_number);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        iv_pan_image = (ImageView) getView().findViewById(R.id.iv_pan_image);

        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);
        // The image spinner starts hidden and is shown only when a load begins.
        updateViewVisibitity(pb_image, View.GONE);

    }

    private void init() {

        setBannerHeight();

        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
    }

    /**
     * Overrides the banner height from the layout with the value from the DeviceScreenModel
     * singleton, so this screen's banner matches the other profile screens that read the same
     * value.
     */
    private void setBannerHeight() {

        DeviceScreenModel deviceScreenModel = DeviceScreenModel.getInstance();
        int bannerHeight = deviceScreenModel.getProfileBannerHeight();

        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = bannerHeight;
        rl_banner.setLayoutParams(layoutParams);
    }


    /**
     * The fragment is the click listener for exactly the two views registered in init. Other view
     * ids fall through with no effect.
     */
    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.tv_submit:
                onSubmit();
                break;


            case R.id.ic_camera:
                showImagePickerDialog();
                break;
        }


    }

    /**
     * Opens the image picker. A chosen image is resized into a large and a thumbnail file whose
     * paths are stored for submission, while the thumbnail is previewed.
     */
    private void showImagePickerDialog() {

        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {

                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    // One generated name is reused under the large/ and thumb/ prefixes, so both
                    // variants of a pick share the same file name.
                    String fileName = getImageNameAccortingToType("brtaxinew/drivers_pancard");
                    String imagePathLarge = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + fileName);
                    String imagePathThumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" +
                            fileName);
                    // These tags are the only handoff to onSubmit and uploadImageToS3. Each new
                    // pick overwrites the previous paths.
                    iv_pan_image.setTag(R.id.image_path_tag, imagePathLarge);
                    iv_pan_image.setTag(R.id.image_path_thumb_tag, imagePathThumb);


                    // The preview loads the local thumbnail file, not the large one, and hides the
                    // spinner whether loading succeeds or fails.
                    Glide.with(PanCardFragment.this).
                            load(imagePathThumb)
                            .placeholder(R.mipmap.pan_card)
                            .dontAnimate()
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
                            })
                            .into(iv_pan_image);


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
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onWebRequestCall(WebRequest request) {
        super.onWebRequestCall(request);

    }

    /**
     * Every response dismisses the progress bar. Only successful responses with request id 7 are
     * handled further, and failures show the server's error text only when it is non-empty.
     */
    @Override
    public void onWebRequestResponse(WebRequest request) {
        super.onWebRequestResponse(request);
        dismissProgressBar();
        if (request.isSuccess()) {
            switch (request.getWebRequestId()) {

                case 7:
                    handleDriverDocumentResponse(request);
                    break;

            }

        } else {
            String errorMessage = request.getErrorMessageFromResponse();
            if (isValidString(errorMessage)) {
                request.showInvalidResponse(errorMessage);
            }
        }
    }

    /**
     * Refreshes the views only while the activity is valid. initializeUI reloads the stored number
     * and image into the views, but it leaves the picked-image tags unchanged.
     */
    @Override
    public void loggedInUserUpdate(UserModel userModel) {

        if (isValidActivity()) {

            initializeUI();
        }
    }
}
