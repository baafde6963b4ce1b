/*
 * Lets the driver view and replace the vehicle's insurance document. It shows the stored image,
 * expiry date and an Expired/Rejected label, then collects a new photo and expiry date before
 * sending an update. A picked photo is resized into large and thumbnail files whose paths are kept
 * as tags on the image view, and the chosen date is kept as a Calendar tag on the date text.
 * Submitting validates these, uploads the large file to S3, and then sends the document request
 * with the resulting URL. A successful reply is written back into the shared TaxiModel, and the
 * screen pops itself so the previous screen can redraw.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_insurance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.request_model.UpdateTaxiDocumentRequestModel;
import com.driver.model.web_response.UpdateTaxiDocumentResponseModel;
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

public class VehicleInsuranceFragment extends AppBaseFragment {
    private final static String TAG = "VehicleInsuranceFragment";
    /**
     * tv_expiry_date carries the selected expiry Calendar in its tag; onSubmit reads the date from
     * there, not from the text.
     */
    private TextView tv_submit, tv_expiry_date;
    /**
     * iv_insurance_image stores the picked file paths under image_path_tag and
     * image_path_thumb_tag; a non-null image_path_tag is how onSubmit knows a new photo was
     * chosen.
     */
    private ImageView iv_insurance_image, ic_camera;
    private TaxiModel taxiModel;
    private ProgressBar pb_image;
    private RelativeLayout rl_banner;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_vehicle_insurance;
    }

    @Override
    public void initializeComponent() {
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        tv_expiry_date = (TextView) getView().findViewById(R.id.tv_expiry_date);
        iv_insurance_image = (ImageView) getView().findViewById(R.id.iv_insurance_image);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);

        // The spinner starts hidden; updateUi shows it again only when an existing document is
        // being loaded.
        updateViewVisibitity(pb_image, View.GONE);
        // updateUi reads taxiModel here, so setTaxiModel has to be called before the view is
        // created.
        updateUi();
        setBannerHeight();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_camera:
                hideKeyboard();
                showImagePickerDialog();
                break;

            case R.id.tv_submit:
                hideKeyboard();
                onSubmit();
                break;

            case R.id.tv_expiry_date:
                hideKeyboard();
                showDatePickerDialog(tv_expiry_date);
                break;
        }
    }


    private void updateUi() {
        if (taxiModel == null) {
            return;
        }

        TaxiDocumentModel taxiDocumentModel = taxiModel.getInsurance_image();
        // With no stored insurance document, nothing is filled in and the expiry tag stays null
        // until the user picks a date.
        if (taxiDocumentModel != null) {
            checkExpired(taxiDocumentModel);
            String imageUrl = taxiDocumentModel.getImage();
            tv_expiry_date.setText(taxiDocumentModel.getExpiryDate());
            // The stored Calendar goes into the tag so that submitting without re-picking a date
            // still sends the existing expiry.
            tv_expiry_date.setTag(taxiDocumentModel.getExpiryCalendar());

            // The spinner is shown before loading, and each Glide callback hides it. Returning
            // false leaves Glide to show the image or the placeholder as usual.
            updateViewVisibitity(pb_image, View.VISIBLE);
            if (isValidString(imageUrl)) {
                Glide.with(this).load(imageUrl)
                        .placeholder(R.drawable.map_grid_bg).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> glideDrawableTarget, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> glideDrawableTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                        updateViewVisibitity(pb_image, View.GONE);
                        return false;
                    }
                }).into(iv_insurance_image);

            } else {
                // An empty URL means nothing is loaded, so the spinner is hidden straight away.
                updateViewVisibitity(pb_image, View.GONE);
            }
        }
    }

    private void checkExpired(TaxiDocumentModel taxiDocumentModel) {
        TextView tv_expire = getView().findViewById(R.id.tv_expire);
        // Expired is checked first, so a document that is both expired and rejected is labelled
        // Expired.
        if (taxiDocumentModel.isDocumentExpired()) {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        } else if (taxiDocumentModel.isDocumentRejected()) {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        } else {
            tv_expire.setVisibility(View.GONE);
        }
    }

    private void setBannerHeight() {
        // The banner height comes from DeviceScreenModel's profile banner height rather than from
        // the layout file.
        int profile_banner_height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams params = rl_banner.getLayoutParams();
        params.height = profile_banner_height;
        rl_banner.setLayoutParams(params);
    }

    private void onSubmit() {
        try {
            // The Calendar in the tag comes either from the stored document (updateUi) or from the
            // date picker.
            Calendar calendar = (Calendar) tv_expiry_date.getTag();
            TaxiDocumentModel taxiDocumentModel = taxiModel.getInsurance_image();
            // The existence of a stored document sets is_update to 1; a first upload sends 0.
            boolean isUpdate = isValidObject(taxiDocumentModel);
            Object imagePath = iv_insurance_image.getTag(R.id.image_path_tag);
            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }

            // Only when no new photo was picked must the existing document pass validTaxiDocument;
            // a freshly picked photo skips that check.
            if (imagePath == null) {
                if (!validate.validTaxiDocument(taxiDocumentModel, Validate.INSURANCE_TAXI_DOC)) {
                    return;
                }
            }

            if (!validate.validExpiryDate(calendar)) {
                return;
            }

            UpdateTaxiDocumentRequestModel requestModel = new UpdateTaxiDocumentRequestModel();
            // The expiry is sent as getTimeStampInSecond of the Calendar's epoch milliseconds.
            requestModel.document_expiry = getTimeStampInSecond(calendar.getTimeInMillis());
            // Document type code sent for this screen; the other editors' codes are set in their
            // own classes.
            requestModel.ducument_type = "IN";
            requestModel.taxi_id = taxiModel.getTaxi_id();
            requestModel.is_update = isUpdate ? 1 : 0;

            hideKeyboard();

            // With a new photo, this method returns here and submitToServer runs later from the S3
            // upload callback. Without one, the request is sent immediately and requestModel.image
            // is never assigned.
            if (imagePath != null) {
                // The upload mode is fixed to local here, so the image always goes through S3
                if ("s3".equals("local")) {
                    File file = new File((String) imagePath);
                    requestModel.image = file;
                } else {
                    uploadImageToS3(requestModel);
                    return;
                }
            }

            submitToServer(requestModel);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel requestModel) {
        try {
            // Reads both paths again from the tags; they are Strings only because the picker
            // callback stored them that way.
            String imagePath = (String) iv_insurance_image.getTag(R.id.image_path_tag);
            String imageThumbPath = (String) iv_insurance_image.getTag(R.id.image_path_thumb_tag);

            TaxiDocumentModel taxiDocumentModel = taxiModel.getInsurance_image();
            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }

            if (imagePath == null) {
                if (!validate.validTaxiDocument(taxiDocumentModel, Validate.INSURANCE_TAXI_DOC)) {
                    return;
                }
            }

            // The progress bar covers the upload. The callback dismisses it before branching, and
            // submitToServer then shows it again for the request.
            displayProgressBar(false);
            // The folder matches the prefix passed to getImageNameAccortingToType in the picker.
            // The S3 file is given both the thumbnail and the large path.
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile("brtaxinew/vehicle_insurance",
                    imageThumbPath, imagePath);
            s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile bucketFile) {
                    printLog(bucketFile.toString());
                    dismissProgressBar();

                    // Only the large file's URL is sent to the server. On failure an error message
                    // is shown and no request is made.
                    if (bucketFile.isSuccess()) {
                        requestModel.image = bucketFile.getBucket_large_url();
                        submitToServer(requestModel);
                    } else {
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });
            new S3BucketHelper(getContext()).uploadFile(s3BucketFile);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // The progress bar was shown before the upload started, so it is dismissed here when
            // setup fails.
            dismissProgressBar();
        }
    }

    private void submitToServer(UpdateTaxiDocumentRequestModel requestModel) {
        try {
            displayProgressBar(false);
            // Passing this fragment as the callback is what routes the reply to
            // onWebRequestResponse.
            getMainActivity().getWebRequestHelper().updateTaxiDocuments(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        super.onWebRequestCall(webRequest);
    }

    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // The progress bar is dismissed for every reply, successful or not.
        dismissProgressBar();

        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // Only request id 14 is handled; successful replies with any other id are ignored.
                case 14:
                    handleVehicleInsuranceResponse(webRequest);
                    break;
            }
        } else {
            String errorMsg = webRequest.getErrorMessageFromResponse();
            // Failure details are shown only when the response carries a non-empty message.
            if (isValidString(errorMsg)) {
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    private void handleVehicleInsuranceResponse(WebRequest webRequest) {
        UpdateTaxiDocumentResponseModel responseModel = webRequest.getResponsePojo(UpdateTaxiDocumentResponseModel.class);
        if (isValidObject(responseModel)) {
            showCustomToast(responseModel.getMessage());
            // Storing the returned document in the shared TaxiModel is what lets the upload list
            // recolour its insurance dot after the back press. If the response does not pass
            // isValidObject, the screen stays open.
            taxiModel.setInsurance_image(responseModel.getData());
            getActivity().onBackPressed();
        }
    }

    private void showDatePickerDialog(final TextView textView) {
        DatePickerUtil.showDatePicker(getContext(), textView,
                true, new DatePickerUtil.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar calendar) {
                        Date selectedDate = calendar.getTime();
                        // The text shows day, month and four-digit year separated by dashes, for
                        // display only; the tag keeps the full Calendar used for submission.
                        String dateStr = new SimpleDateFormat("dd-MM-yyyy").format(selectedDate);
                        textView.setTag(calendar);
                        textView.setText(dateStr);
                    }
                });
    }

    private void showImagePickerDialog() {
        final ProfilePicDialog picDialog = ProfilePicDialog.getNewInstance(false);
        picDialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                picDialog.dismiss();

                // The spinner stays visible while both resized files are written, and the Glide
                // callbacks below hide it.
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    // One generated name is shared by both files, stored under large/ and thumb/
                    // subfolders and resized to 800 and 300 respectively.
                    String imageName = getImageNameAccortingToType("brtaxinew/vehicle_insurance");
                    String imagePathLarge = fileInformation.
                            getBitmapPathForUpload(getContext(), 800,
                                    800,
                                    "large/" + imageName);
                    String imagePathThumb = fileInformation.getBitmapPathForUpload(getContext(),
                            300,
                            300,
                            "thumb/" + imageName);

                    iv_insurance_image.setTag(R.id.image_path_tag, imagePathLarge);
                    iv_insurance_image.setTag(R.id.image_path_thumb_tag, imagePathThumb);

                    // The preview loads the thumbnail file; the large file is only used for the
                    // upload.
                    Glide.with(VehicleInsuranceFragment.this).load(imagePathThumb).placeholder(R.drawable.map_grid_bg).dontAnimate().listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> glideDrawableTarget, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> glideDrawableTarget, boolean isFromMemoryCache, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.GONE);
                            return false;
                        }
                    }).into(iv_insurance_image);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProfilePicRemoved() {

            }
        });

        picDialog.showDialog(getContext(), getChildFm());
    }

    /**
     * Must be set before the view is created, because initializeComponent calls updateUi, which
     * reads this field.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }
}
