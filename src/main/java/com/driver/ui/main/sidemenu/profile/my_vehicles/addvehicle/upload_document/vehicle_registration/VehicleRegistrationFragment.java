/*
 * Lets the user view, edit and resubmit a vehicle's registration document: its number, its expiry
 * date and a photo. The hosting code hands in a TaxiModel and an optional listener before the view
 * is built; initializeComponent then fills the form from the model's registration document, or
 * from the licence plate when there is none. On submit, the form is validated, a newly picked
 * photo is uploaded to an S3 bucket first, and the request is then sent through the web request
 * helper. A successful response writes the returned document back into the same TaxiModel, closes
 * the screen and notifies the listener. The view tags carry state between steps: the expiry label
 * holds the chosen Calendar, and the image view holds the paths of the picked image.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.vehicle_registration;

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
import com.customviews.TypefaceEditText;
import com.customviews.TypefaceTextView;
import com.driver.R;
import com.driver.appbase.AppBaseFragment;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.request_model.UpdateTaxiDocumentRequestModel;
import com.driver.model.web_response.UpdateTaxiDocumentResponseModel;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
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

/**
 * Every request here goes through the shared web request helper, with this fragment as the
 * callback, so responses come back in onWebRequestResponse.
 */
public class VehicleRegistrationFragment extends AppBaseFragment {

    private static final String TAG = "VehicleRegistrationFragment";
    private RelativeLayout rl_banner;
    private TextView tv_submit;
    private TypefaceEditText et_register_number;
    private TypefaceTextView tv_expiry_date;
    private ImageView iv_register_image,ic_camera;
    private ProgressBar pb_image;
    /**
     * Must be set through setTaxiModel before the view is built and before submit. updateUi skips
     * filling when it is null, but onSubmit reads it without checking.
     */
    private TaxiModel taxiModel;
    /**
     * May stay null; it is only called after a successful save.
     */
    private AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener;


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_vehicle_registration;
    }

    /**
     * Click handling for all three views is routed to onClick through this fragment. The spinner
     * starts hidden and is only shown once a new image is picked.
     */
    @Override
    public void initializeComponent() {

        rl_banner = (RelativeLayout) getView().findViewById(R.id.rl_banner);
        tv_submit = (TextView) getView().findViewById(R.id.tv_submit);
        et_register_number = (TypefaceEditText) getView().findViewById(R.id.et_register_number);
        tv_expiry_date = (TypefaceTextView) getView().findViewById(R.id.tv_expiry_date);
        iv_register_image = (ImageView) getView().findViewById(R.id.iv_register_image);
        ic_camera = (ImageView) getView().findViewById(R.id.ic_camera);
        pb_image = (ProgressBar) getView().findViewById(R.id.pb_image);

        tv_submit.setOnClickListener(this);
        tv_expiry_date.setOnClickListener(this);
        ic_camera.setOnClickListener(this);

        updateViewVisibitity(pb_image,View.GONE);

        // The form is filled only after the views are looked up, because updateUi writes straight
        // into them.
        updateUi();
        setBannerHeight();
    }

    /**
     * Fills the form from the model. With no registration document, only the plate number is
     * copied into the number field. Otherwise the number, expiry date, status label and stored
     * image all come from the document.
     */
    private void updateUi(){
        if(taxiModel==null)
            return;

        TaxiDocumentModel vehicleRegistrationImage = taxiModel.getRegistration_image();
        if(vehicleRegistrationImage==null){
            String registrationNumber = taxiModel.getLicense_plate_no();
            et_register_number.setText(registrationNumber);
        }
        else{
            checkExpired(vehicleRegistrationImage);
            String documentNumber = vehicleRegistrationImage.getDocument_number();
            String documentImage = vehicleRegistrationImage.getImage();
            tv_expiry_date.setText(vehicleRegistrationImage.getExpiryDate());
            // The Calendar goes into the tag so that onSubmit can read the expiry date without
            // parsing the displayed text.
            tv_expiry_date.setTag(vehicleRegistrationImage.getExpiryCalendar());

            et_register_number.setText(documentNumber);

            // Glide loads the stored image only when there is a usable URL. Both listener
            // callbacks return false, so Glide still shows the image or its error state itself.
            if(isValidString(documentImage)){
                Glide.with(this)
                        .load(documentImage)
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
                        .into(iv_register_image);
            }
        }


    }

    /**
     * Expired takes priority over rejected. A document that is both shows only the Expired label;
     * a document that is neither hides the label.
     */
    private void checkExpired(TaxiDocumentModel taxiDocumentModel) {
        TextView tv_expire = (TextView) getView().findViewById(R.id.tv_expire);
        if(taxiDocumentModel.isDocumentExpired()){
            tv_expire.setText(getString(R.string.Expired));
            tv_expire.setVisibility(View.VISIBLE);
        }
        else if(taxiDocumentModel.isDocumentRejected()){
            tv_expire.setText(getString(R.string.Rejected));
            tv_expire.setVisibility(View.VISIBLE);
        }
        else{
            tv_expire.setVisibility(View.GONE);
        }

    }

    /**
     * Views with any other id fall through the switch without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                onSubmit();
                break;

            case R.id.tv_expiry_date:
                showDatePickerDialog(tv_expiry_date);
                break;

            case R.id.ic_camera:
                showImagePickerDialog();
                break;
        }
    }


    /**
     * Checks run in a fixed order: document number, then an existing document if no new image was
     * picked, then expiry date. Each failing check returns early, and nothing is sent. Reaching
     * the end sends the request either directly or after an S3 upload.
     */
    private void onSubmit(){
        String documentNumber = null;
        Calendar expiryCalendar = null;
        int docUpdateFlag;
        try{
            documentNumber = et_register_number.getText().toString().trim();
            // The tag is a Calendar only after updateUi or the date picker has set it. Otherwise
            // expiryCalendar stays null and is left to validExpiryDate.
            Object calendarTag = tv_expiry_date.getTag();
            if(calendarTag instanceof Calendar)
                expiryCalendar = ((Calendar) calendarTag);

            Validate validate = getValidate();
            if(!isValidObject(validate))
                return;

            if(!validate.validDocumentNumber(documentNumber,Validate.REGISTRATION_TAXI_DOC)){

                return;
            }

            TaxiDocumentModel registrationDocument = taxiModel.getRegistration_image();
            // The flag tells the server whether to update or create: 1 when the taxi already has a
            // registration document, 0 for a first upload.
            docUpdateFlag = isValidObject(registrationDocument) ? 1 : 0;

            // A non-null path tag means a new image was picked in showImagePickerDialog during
            // this visit.
            Object tagPath = iv_register_image.getTag(R.id.image_path_tag);
            // An already uploaded document is required when no new image was picked
            if(tagPath==null && !validate.validTaxiDocument(registrationDocument,Validate.REGISTRATION_TAXI_DOC)){
                return;
            }

            if (!validate.validExpiryDate(expiryCalendar)) {
                return;
            }



            UpdateTaxiDocumentRequestModel requestVehicleRegisteration = new UpdateTaxiDocumentRequestModel();
            // The expiry date is converted from the Calendar's milliseconds into a timestamp in
            // seconds before sending.
            requestVehicleRegisteration.document_expiry = getTimeStampInSecond(expiryCalendar.getTimeInMillis());
            requestVehicleRegisteration.document_number = documentNumber;
            requestVehicleRegisteration.ducument_type = "RE";
            requestVehicleRegisteration.taxi_id = taxiModel.getTaxi_id();
            requestVehicleRegisteration.is_update = docUpdateFlag;

            hideKeyboard();

            // With no new image, the request goes out without an image field, and the server keeps
            // its current one.
            if(tagPath!=null){

                // A picked image is handed to uploadImageToS3, which fills the image field and
                // submits once the upload ends. The return stops submitToServer below from running
                // a second time.
                if(!"s3".equals("local")){
                    uploadImageToS3(requestVehicleRegisteration);
                    return;
                }
                else {
                    File imageFile = new File((String) calendarTag);
                    requestVehicleRegisteration.image = imageFile;
                }
            }
            submitToServer(requestVehicleRegisteration);

        }
        catch (IllegalAccessException e){
            e.printStackTrace();
        }






    }


    /**
     * Uploads the large image and the thumbnail paths stored in the image view's tags, then puts
     * the bucket's large URL into the request and submits it. The request object is captured by
     * the listener, so it must not be reused elsewhere.
     */
    private void uploadImageToS3(final UpdateTaxiDocumentRequestModel requestModel) {
        try {
            String tagPath = (String) iv_register_image.getTag(R.id.image_path_tag);
            String thumbPath = (String) iv_register_image.getTag(R.id.image_path_thumb_tag);

            TaxiDocumentModel vehicleRegistrationDocument = taxiModel.getRegistration_image();
            Validate validate = getValidate();

            if(!isValidObject(validate))
                return;

            // This repeats the existing-document check from onSubmit for calls where no image path
            // is tagged.
            if(tagPath==null && !validate.validTaxiDocument(vehicleRegistrationDocument,Validate.REGISTRATION_TAXI_DOC)){
                return;
            }

            // The progress dialog stays up until the upload callback dismisses it. submitToServer
            // then shows it again for the web call.
            displayProgressBar(false);
            String folder = "brtaxinew/vehicle_registration";
            // The folder string matches the one used when the picked image was named, so both
            // files land in the same bucket folder.
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile(folder,thumbPath,tagPath);
            s3BucketFile.setOnS3BucketHelperListener(new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile s3BucketFile) {
                    printLog(s3BucketFile.toString());
                    dismissProgressBar();
                    // On a failed upload, only an error message is shown. The request is dropped,
                    // and the user has to submit again.
                    if(s3BucketFile.isSuccess()){
                        requestModel.image = s3BucketFile.getBucket_large_url();
                        submitToServer(requestModel);
                    }
                    else{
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
     * The progress shown here is dismissed in onWebRequestResponse. It is also dismissed if the
     * helper call throws.
     */
    private void submitToServer(UpdateTaxiDocumentRequestModel requestModel) {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().updateTaxiDocuments(requestModel,this);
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
     * The progress is dismissed first, for both success and failure. On failure, a message is
     * shown only when the response carries a non-empty error text.
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {

        super.onWebRequestResponse(webRequest);
        dismissProgressBar();
        if(webRequest.isSuccess()){
            int requestId = webRequest.getWebRequestId();
            switch (requestId){
                // Only request id 14 is routed to the registration handler. A successful response
                // with any other id is ignored.
                case 14:
                    handleVehicleRegisterationResponse(webRequest);
                    break;
            }
        }
        else{
            String errorMessageFromResponse = webRequest.getErrorMessageFromResponse();
            if(isValidString(errorMessageFromResponse)){
                webRequest.showInvalidResponse(errorMessageFromResponse);
            }
        }
    }

    /**
     * If parsing gives no valid model, nothing happens and the screen stays open.
     */
    private void handleVehicleRegisterationResponse(WebRequest webRequest) {
        UpdateTaxiDocumentResponseModel responseModel = webRequest.getResponsePojo(UpdateTaxiDocumentResponseModel.class);

        if(isValidObject(responseModel)){
            showCustomToast(responseModel.getMessage());
            // The plate number is replaced by the returned document number, which keeps the plate
            // in step with the registration. The TaxiModel is changed in place, so any holder of
            // the same object sees the new values.
            taxiModel.setLicense_plate_no(responseModel.getData().getDocument_number());
            taxiModel.setRegistration_image(responseModel.getData());
            // The screen is closed before the listener runs. The listener therefore receives the
            // updated model after the fragment has been popped.
            getActivity().onBackPressed();

            if(onTaxiUpdatedListener!=null){
                onTaxiUpdatedListener.onTaxiEdited(taxiModel);
            }
        }

    }

    /**
     * Sizes the banner to the shared profile banner height from DeviceScreenModel, so it matches
     * other profile screens.
     */
    private void setBannerHeight() {
        int PROFILE_BANNER_HEIGHT = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = PROFILE_BANNER_HEIGHT;
        rl_banner.setLayoutParams(layoutParams);
    }

    /**
     * The chosen date is shown as day-month-year text, for example 05-03-2025. The Calendar itself
     * is kept in the tag for submit.
     */
    private void showDatePickerDialog(final TextView textView){
        final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        DatePickerUtil.showDatePicker(getContext(), textView, true, new DatePickerUtil.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Calendar calendar) {
                Date date = calendar.getTime();
                String dateString = dateFormat.format(date);
                textView.setTag(calendar);
                textView.setText(dateString);
            }
        });
    }


    /**
     * Opens the picker dialog. A picked file is scaled into a large copy and a thumbnail, both
     * paths are tagged on the image view, and the thumbnail is shown as a preview.
     */
    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {

            @Override
            public void onProfilePicSelected(FileInformation selectedFileInfo) {
                dialog.dismiss();
                // The spinner is shown here and hidden by either Glide callback below, so a failed
                // preview load does not leave it spinning.
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    // 800 and 300 are passed as both the width and the height, for the large copy
                    // and the thumbnail.
                    int imageSize = 800;
                    int thumbSize = 300;
                    String folder = "brtaxinew/vehicle_registration";
                    String imageName = getImageNameAccortingToType(folder);

                    // The same image name is used under two prefixes. For example, a name n gives
                    // large/n and thumb/n, which keeps the two copies paired.
                    String folderNameLargeImage = "large/" + imageName;
                    String folderNameThumbImage = "thumb/" + imageName;
                    // Scale the picked image into a large and a thumbnail file for upload
                    String imageUri = selectedFileInfo.getBitmapPathForUpload(getContext(),
                            imageSize, imageSize, folderNameLargeImage);

                    String imageThumbUri = selectedFileInfo.getBitmapPathForUpload(getContext(),
                            thumbSize, thumbSize, folderNameThumbImage);

                    // These two tags are what onSubmit and uploadImageToS3 read to detect and
                    // upload a new image.
                    iv_register_image.setTag(R.id.image_path_tag, imageUri);
                    iv_register_image.setTag(R.id.image_path_thumb_tag, imageThumbUri);

                    // The preview loads the smaller thumbnail file rather than the large copy.
                    Glide.with(VehicleRegistrationFragment.this)
                            .load(imageThumbUri)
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
                            .into(iv_register_image);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            // Removing a picture is not handled. Tags set by an earlier pick stay in place.
            @Override
            public void onProfilePicRemoved() {

            }
        });


        dialog.showDialog(getContext(),getChildFm());
    }




    public TaxiModel getTaxiModel() {
        return taxiModel;
    }

    /**
     * Has to be called before the view is created, or the form starts empty.
     */
    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }


    public AddVehicleFragment.OnTaxiUpdatedListener getOnTaxiUpdatedListener() {
        return onTaxiUpdatedListener;
    }

    /**
     * The listener receives the edited TaxiModel after a successful save.
     */
    public void setOnTaxiUpdatedListener(AddVehicleFragment.OnTaxiUpdatedListener onTaxiUpdatedListener) {
        this.onTaxiUpdatedListener = onTaxiUpdatedListener;
    }
}
