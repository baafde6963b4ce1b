/*
 * Lets the user view and replace one vehicle's pollution certificate, which is an image plus an
 * expiry date. The TaxiModel comes from setTaxiModel and must be set before initializeComponent
 * fills the form. A stored image is shown on open, a newly picked image is resized into local
 * large and thumb files, and the chosen date is kept as a Calendar. All three are carried in view
 * tags until submit. Submitting validates, builds a "PO" UpdateTaxiDocumentRequestModel, uploads a
 * picked image to S3 first, posts it, and on success stores the returned document in the TaxiModel
 * and goes back.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_pollution;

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

public class VehiclePollutionFragment extends AppBaseFragment {
    private RelativeLayout rl_banner;
    private TextView tv_submit;
    private TextView tv_expiry_date;
    private ImageView iv_pollution_image, ic_camera;
    private ProgressBar pb_image;
    /**
     * Source of the stored pollution document and taxi id; it receives the server's document after
     * a successful submit.
     */
    private TaxiModel taxiModel;

    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_vehicle_pollution;
    }

    @Override
    public void initializeComponent() {
        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        tv_expiry_date = (TextView) getView().findViewById(R.id.tv_expiry_date);
        iv_pollution_image = (ImageView) getView().findViewById(R.id.iv_pollution_image);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        // One listener, this fragment, serves all three views, and onClick tells them apart by id.
        tv_submit.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);

        // The spinner is hidden first, and only the Glide listeners in this class hide it again
        // after a load.
        updateViewVisibitity(pb_image, View.GONE);
        updateUi();
        setBannerHeight();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_submit:
                onSubmit();
                break;
            case R.id.ic_camera:
                showImagePickerDialog();
                break;
            case R.id.tv_expiry_date:
                showDatePickerDialog(tv_expiry_date);
                break;
        }
    }


    private void setBannerHeight() {
        // The banner height comes from the DeviceScreenModel singleton, overriding whatever the
        // layout declares.
        final int height = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = height;
        rl_banner.setLayoutParams(layoutParams);
    }

    private void updateUi() {
        // With no model or no stored certificate, nothing is prefilled and the user must pick both
        // image and date.
        if (taxiModel == null) {
            return;
        }

        TaxiDocumentModel taxiDocumentModel = taxiModel.getPolution_image();
        if (taxiDocumentModel == null) {
            return;
        }

        checkExpired(taxiDocumentModel);

        String image = taxiDocumentModel.getImage();


        // The Calendar tag is what onSubmit reads, and the text is only its display form.
        tv_expiry_date.setTag(taxiDocumentModel.getExpiryCalendar());
        tv_expiry_date.setText(taxiDocumentModel.getExpiryDate());

        // Here the spinner is not made visible before loading; both callbacks still set it to
        // GONE, returning false so Glide places the result itself.
        if (isValidString(image)) {

            Glide.with(this)
                    .load(image)
                    .placeholder(R.drawable.map_grid_bg)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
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
                    .into(iv_pollution_image);
        }

    }

    /**
     * Expired wins over rejected, and the label is hidden only when neither applies.
     */
    private void checkExpired(TaxiDocumentModel taxiDocumentModel) {
        TextView tv_expire = (TextView) getView().findViewById(R.id.tv_expire);

        if (taxiDocumentModel.isDocumentExpired()) {
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        } else if (taxiDocumentModel.isDocumentRejected()) {
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        }else {
            tv_expire.setVisibility(View.GONE);
        }
    }

    private void onSubmit() {
        try {
            // This is null until a date is loaded or picked, and it is used only after
            // validExpiryDate accepts it.
            Calendar document_expiry_calendar = (Calendar) tv_expiry_date.getTag();
            // This is non-null only after a pick and holds the local path of the 800x800 copy.
            Object tag = iv_pollution_image.getTag(R.id.image_path_tag);
            TaxiDocumentModel taxiDocumentModel = taxiModel.getPolution_image();
            // is_update becomes 1 when a certificate already exists and 0 for a first upload.
            boolean is_update = isValidObject(taxiDocumentModel);

            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }

            // A stored document must pass validation unless a new image has just been picked.
            if (tag == null && !validate.validTaxiDocument(taxiDocumentModel, Validate.POLLUTION_TAXI_DOC)) {
                return;
            }

            if (!validate.validExpiryDate(document_expiry_calendar)) {
                return;
            }


            UpdateTaxiDocumentRequestModel request = new UpdateTaxiDocumentRequestModel();
            request.document_expiry = getTimeStampInSecond(document_expiry_calendar.getTimeInMillis());
            request.ducument_type = "PO";
            request.taxi_id = taxiModel.getTaxi_id();
            request.is_update = is_update ? 1 : 0;

            hideKeyboard();

            if (tag != null) {
                // Local storage sends the file itself; otherwise the image goes to S3 first
                if ("s3".equals("local")) {
                    File file = new File((String) tag);
                    request.image = file;
                } else {
                    // The S3 upload callback finishes the request and calls submitToServer, so
                    // this path must not also submit here.
                    uploadImageToS3(request);
                    return;
                }
            }

            // This runs when no new image was picked, sending only the expiry and ids.
            submitToServer(request);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the picked file paths, checks again that an image exists, uploads both files under the
     * pollution folder, then submits with the large file's URL.
     */
    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel requestModel) {
        String bitmapPathForUpload = (String) iv_pollution_image.getTag(R.id.image_path_tag);
        String thumbPathForUpload = (String) iv_pollution_image.getTag(R.id.image_path_thumb_tag);
        // These reads happen outside the try, so a null taxiModel here is not caught by the
        // IllegalAccessException handler.
        TaxiDocumentModel taxiDocumentModel = taxiModel.getPolution_image();

        try {
            Validate validate = getValidate();
            if (!isValidObject(validate)) {
                return;
            }

            // This returns when there is no picked file and the stored document fails validation.
            if (bitmapPathForUpload == null && !validate.validTaxiDocument(taxiDocumentModel, Validate.POLLUTION_TAXI_DOC)) {
                return;
            }

            // The progress shown for the upload is dismissed in the callback before submitToServer
            // opens its own.
            displayProgressBar(false);


            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile("brtaxinew/pollution", thumbPathForUpload, bitmapPathForUpload);
            s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile s3BucketFile) {
                    printLog(s3BucketFile.toString());
                    dismissProgressBar();
                    if (s3BucketFile.isSuccess()) {
                        // The thumb is uploaded too, but only the large file's bucket URL is put
                        // into the request.
                        requestModel.image = s3BucketFile.getBucket_large_url();
                        submitToServer(requestModel);
                    } else {
                        // After a failed upload nothing is sent, and submit must be pressed again.
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            });


            S3BucketHelper s3BucketHelper = new S3BucketHelper(getContext());
            s3BucketHelper.uploadFile(s3BucketFile);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    /**
     * Sends the request through the main activity's web helper, and the reply comes back to
     * onWebRequestResponse on this fragment.
     */
    private void submitToServer(UpdateTaxiDocumentRequestModel requestModel) {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().updateTaxiDocuments(requestModel, this);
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
        // Every response closes the progress, including failures.
        dismissProgressBar();

        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // Only request id 14 is handled, and other successful ids fall through silently.
                case 14:
                    handleVehiclePollutionResponse(webRequest);
                    break;
            }
        } else {
            String errorMsg = webRequest.getErrorMessageFromResponse();
            // A failure is reported only when the server supplied a message.
            if (isValidString(errorMsg)) {
                webRequest.showInvalidResponse(errorMsg);
            }
        }
    }

    private void handleVehiclePollutionResponse(WebRequest webRequest) {

        UpdateTaxiDocumentResponseModel responseModel = webRequest.getResponsePojo(UpdateTaxiDocumentResponseModel.class);
        if (!isValidObject(responseModel)) {
            return;
        }
        showCustomToast(responseModel.getMessage());
        // The returned document replaces the stored one in the shared model before the screen is
        // popped.
        taxiModel.setPolution_image(responseModel.getData());

        getActivity().onBackPressed();
    }

    private void showDatePickerDialog(final TextView textView) {
        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                Date date = calendar.getTime();
                // The label uses day-month-year with two-digit fields, while the exact Calendar is
                // kept in the tag for submit.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = simpleDateFormat.format(date);
                textView.setTag(calendar);
                textView.setText(formattedDate);
            }
        });
    }

    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                // The spinner shown here is hidden only by the preview load's listener.
                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    String uniqueImageName = getImageNameAccortingToType("brtaxinew/pollution");
                    // Both copies share one generated name: 800x800 under large/ for upload and
                    // 300x300 under thumb/ for the preview.
                    String bitmapPathForUpload = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/" + uniqueImageName);
                    String thumbPathForUpload = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/" + uniqueImageName);

                    // These tags signal a new pick to onSubmit and supply the file paths to
                    // uploadImageToS3.
                    iv_pollution_image.setTag(R.id.image_path_tag, bitmapPathForUpload);
                    iv_pollution_image.setTag(R.id.image_path_thumb_tag, thumbPathForUpload);


                    // The preview loads the local thumb path directly, with no disk cache strategy
                    // set.
                    Glide.with(VehiclePollutionFragment.this)
                            .load(thumbPathForUpload)
                            .placeholder(R.drawable.map_grid_bg)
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
                            .into(iv_pollution_image);

                } catch (IllegalAccessException e) {
                    // If resizing throws, the tags are untouched and any earlier pick remains.
                    e.printStackTrace();
                }
            }

            // Removing the picture is a no-op, so an earlier pick is still submitted.
            @Override
            public void onProfilePicRemoved() {

            }
        });
        dialog.showDialog(getContext(), getChildFm());
    }

    /**
     * Call this before the view is initialized, or updateUi finds no model and leaves the form
     * empty.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }
}
