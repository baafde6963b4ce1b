/*
 * Lets a driver add a new vehicle or edit an existing one. It loads brand, color and per-brand
 * model lists from the server into picker dialogs, collects a photo, plate number, brand, model,
 * year and color, checks them, and sends an add or update request. Each picker choice is kept as a
 * tag on its text view so onContinue can read the chosen object back, and the picked photo's local
 * paths are kept as tags on the image view. A newly picked photo is first uploaded to S3, and the
 * returned URL goes into the request. Every server reply comes through onWebRequestResponse, which
 * dispatches by request id; a successful add or update stores the returned taxi, then opens the
 * document upload screen or returns to the previous screen, and notifies OnTaxiUpdatedListener.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle;

import android.support.v7.widget.CardView;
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
import com.driver.model.TaxiBrandModel;
import com.driver.model.TaxiColorModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModalTypesModel;
import com.driver.model.TaxiModel;
import com.driver.model.request_model.TaxiRequestModel;
import com.driver.model.web_response.TaxiBrandsResponseModel;
import com.driver.model.web_response.TaxiColorResponseModel;
import com.driver.model.web_response.TaxiModelsResponseModel;
import com.driver.model.web_response.TaxiResponseModel;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;
import com.driver.ui.signup.dialog.DataDialog;
import com.driver.ui.utilities.S3BucketHelper;
import com.driver.ui.utilities.Validate;
import com.imagePicker.FileInformation;
import com.imagePicker.ProfilePicDialog;
import com.medy.retrofitwrapper.WebRequest;
import com.models.DeviceScreenModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AddVehicleFragment extends AppBaseFragment implements View.OnClickListener{
    private ImageView iv_vehicle_image;
    private ImageView ic_camera;
    private TypefaceTextView tv_vehicle_brand;
    private TypefaceTextView tv_vehicle_model;
    private TypefaceTextView tv_vehicle_year;
    private TypefaceTextView tv_vehicle_color;
    private TypefaceEditText et_plate_number;
    private TextView tv_submit;
    private RelativeLayout rl_banner;
    private CardView cv_doc_layout;
    private ProgressBar pb_image;

    /**
     * These lists are filled by handleBrandResponse, handleModelResponse and handleColorResponse
     * and are handed to showDataDialog. They start empty, so a picker opened before its reply
     * arrives shows no dialog.
     */
    private List<TaxiBrandModel> brandList;
    private List<TaxiModalTypesModel> modelList;
    private List<TaxiColorModel> colorList;
    /**
     * This listener is optional; every use checks it for null first.
     */
    private OnTaxiUpdatedListener onTaxiUpdatedListener;

    public boolean isOpenAuto=false;
    /**
     * updateUi, submitToServer and the update-reply branch all read this flag, so it must be set
     * before the view is initialized. When it is true, taxiModel must also be set, because
     * updateUi reads taxiModel without a null check.
     */
    public boolean openForEdit=false;


    /**
     * setTaxiModel supplies this taxi for an edit. Each successful add or update reply replaces it
     * with the first taxi returned, so after an add, a second submit from this screen goes to
     * update_taxi instead of add_taxi.
     */
    private TaxiModel taxiModel;

    @Override
    public void initializeComponent() {
        findViews();
        init();
        getBrands();
        updateUi();
    }

    private void findViews() {
        iv_vehicle_image = getView().findViewById(R.id.iv_vehicle_image);
        ic_camera = getView().findViewById(R.id.ic_camera);
        tv_vehicle_brand = getView().findViewById(R.id.tv_vehicle_brand);
        tv_vehicle_model = getView().findViewById(R.id.tv_vehicle_model);
        tv_vehicle_year = getView().findViewById(R.id.tv_vehicle_year);
        tv_vehicle_color = getView().findViewById(R.id.tv_vehicle_color);
        et_plate_number = getView().findViewById(R.id.et_plate_number);
        tv_submit = getView().findViewById(R.id.tv_submit);
        rl_banner = getView().findViewById(R.id.rl_banner);
        cv_doc_layout = getView().findViewById(R.id.cv_doc_layout);
        pb_image = getView().findViewById(R.id.pb_image);



        // The lists are created here, so they are empty again each time the view is built.
        brandList = new ArrayList<>();
        modelList = new ArrayList<>();
        colorList = new ArrayList<>();

        // The image spinner stays hidden until an image load starts.
        updateViewVisibitity(pb_image, View.GONE);
    }

    private void init() {
        setBannerHeight();

        tv_submit.setOnClickListener(this);
        tv_vehicle_brand.setOnClickListener(this);
        tv_vehicle_model.setOnClickListener(this);
        tv_vehicle_year.setOnClickListener(this);
        tv_vehicle_color.setOnClickListener(this);
        ic_camera.setOnClickListener(this);
        cv_doc_layout.setOnClickListener(this);
    }

    private void setBannerHeight() {
        // The banner height comes from the shared screen model rather than from the layout.
        int profileBannerHeight = DeviceScreenModel.getInstance().getProfileBannerHeight();
        ViewGroup.LayoutParams layoutParams = rl_banner.getLayoutParams();
        layoutParams.height = profileBannerHeight;
        rl_banner.setLayoutParams(layoutParams);
    }

    private void updateUi() {
        // For a new vehicle, the document card is hidden and no field is prefilled.
        if(!openForEdit) {
            cv_doc_layout.setVisibility(View.GONE);
            return;
        }
        TaxiDocumentModel taxi_image = taxiModel.getTaxi_image();
        // The spinner is shown only when an image record exists. It is hidden by either Glide
        // callback, or immediately when the image string is not valid.
        if(taxi_image!=null) {
            updateViewVisibitity(pb_image, View.VISIBLE);

            String image=taxi_image.getImage();
            if(isValidString(image)) {
                Glide.with(this)
                        .load(image)
                        .placeholder(R.drawable.map_grid_bg)
                        .dontAnimate()
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // Both callbacks return false, which leaves Glide's own handling in
                            // place, so the loaded image still goes into iv_vehicle_image.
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
                        .into(iv_vehicle_image);
            }else{
                updateViewVisibitity(pb_image, View.GONE);
            }
        }


        String license_plate_no = taxiModel.getLicense_plate_no();
        if(license_plate_no!=null) {
            et_plate_number.setText(license_plate_no);
        }

        // These tags hold the same object types the picker sets, so onContinue can cast them back
        // the same way whether a value was prefilled or picked.
        TaxiBrandModel brand = taxiModel.getBrand();
        if(brand!=null) {
            tv_vehicle_brand.setText(brand.getBrand_name());
            tv_vehicle_brand.setTag(brand);
            // The models of the brand the taxi has, for the model picker.
            getModels();
        }


        TaxiColorModel color = taxiModel.getColor();
        if(color!=null) {
            tv_vehicle_color.setText(color.getName());
            tv_vehicle_color.setTag(color);
        }

        long year = taxiModel.getYear();
        // A year of 0 is treated as no year, and the field is left empty.
        if(year!=0) {
            tv_vehicle_year.setText(String.valueOf(year));
        }

        TaxiModalTypesModel model = taxiModel.getModel();
        if(isValidObject(model)) {
            tv_vehicle_model.setText(model.getModel_name());
            tv_vehicle_model.setTag(model);
        }

        // In edit mode, the document card is shown and the submit button is relabeled.
        cv_doc_layout.setVisibility(View.VISIBLE);
        tv_submit.setText(getString(R.string.Update));
    }


    @Override
    public int getLayoutResourceId() {
        return R.layout.fragment_add_vehicle;
    }

    @Override
    public void onClick(View v) {
        // Every branch hides the keyboard before opening a dialog, submitting or changing screen.
        switch (v.getId()){
            case R.id.tv_vehicle_brand:
                hideKeyboard();
                showDataDialog("Select Brand", tv_vehicle_brand, brandList);
                break;
            case R.id.tv_vehicle_model:
                hideKeyboard();
                showDataDialog("Select Model", tv_vehicle_model, modelList);
                break;
            case R.id.tv_vehicle_year:
                hideKeyboard();
                // The year list is built again on each click, so it always follows the current
                // calendar year.
                showDataDialog("Select Year", tv_vehicle_year, getYear());
                break;
            case R.id.tv_vehicle_color:
                hideKeyboard();
                showDataDialog("Select Color", tv_vehicle_color, colorList);
                break;
            case R.id.tv_submit:
                hideKeyboard();
                onContinue();
                break;
            case R.id.ic_camera:
                hideKeyboard();
                showImagePickerDialog();
                break;
            case R.id.cv_doc_layout:
                hideKeyboard();
                addUploadDocumentFragment();
                break;
        }
    }

    private void onContinue() {
        try {
            // Only the image picker sets this tag, so null means no new photo was chosen on this
            // screen.
            Object imagePath = iv_vehicle_image.getTag(R.id.image_path_tag);
            String yesr = tv_vehicle_year.getText().toString().trim();
            String license_plate_no = et_plate_number.getText().toString().trim();



            //validation//////
            Validate validate = getValidate();
            // When getValidate returns null, submission stops without any message.
            if(validate==null) {
                return;
            }

            // A new vehicle needs a freshly picked photo. An existing one can keep its stored
            // image, as long as that image passes validTaxiDocument.
            if(imagePath==null) {
                if(taxiModel==null) {
                    showErrorMsg(getString(R.string.taxi_photo_mandatory));
                    return;
                }else {
                    if(validate!=null && !validate.validTaxiDocument(taxiModel.getTaxi_image(), Validate.TAXI_IMAGE)) {
                        return;
                    }
                }
            }

            // The checks run in a fixed order, plate, brand, model, year, then color, and the
            // first one that fails stops submission, so the user sees one problem at a time.
            if(validate!=null && !validate.validLicenseNumber(license_plate_no)) {
                return;
            }

            if(validate!=null && !validate.validBrandModel(tv_vehicle_brand, true)) {
                return;
            }

            if(validate!=null && !validate.validTaxiModel(tv_vehicle_brand, tv_vehicle_model, true)) {
                return;
            }

            if(validate!=null && !validate.validYear(yesr)) {
                return;
            }

            if(validate!=null && !validate.validColorOfTaxi(tv_vehicle_color, true)) {
                return;
            }

            // These casts depend on the tags set by showDataDialog or updateUi holding these model
            // types. The year is read from the text because its tag is a plain String.
            TaxiBrandModel brandModel = (TaxiBrandModel) tv_vehicle_brand.getTag();
            TaxiModalTypesModel modalTypesModel = (TaxiModalTypesModel) tv_vehicle_model.getTag();
            // The model tag is checked once more before getModel_id is called on it.
            if(!isValidObject(modalTypesModel)) {
                return;
            }
            TaxiColorModel colorModel = (TaxiColorModel) tv_vehicle_color.getTag();

            final TaxiRequestModel requestModel = new TaxiRequestModel();
            requestModel.brand_id=brandModel.getBrand_id();
            requestModel.license_plate_no=license_plate_no;
            requestModel.model_id=modalTypesModel.getModel_id();
            requestModel.year=yesr;
            requestModel.color=colorModel.getName();
            requestModel.taxi_color_hex_code=colorModel.getHexcode();

            hideKeyboard();
            // Only a newly picked photo triggers an upload. Otherwise the request goes out with no
            // image, and the server keeps the stored one.
            if(imagePath!=null) {
                // the upload target is fixed to S3, so the local-file branch is never taken
                if (!"s3".equals("local")) {
                    uploadImageToS3(requestModel);
                } else {
                    requestModel.taxi_image = new File((String) imagePath);
                    submitToServer(requestModel);
                }
            }else{
                submitToServer(requestModel);
            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void uploadImageToS3(final TaxiRequestModel requestModel) {
        try {
            // Both the large and the thumbnail paths are read again from the image view tags,
            // where the picker stored them.
            String imagePath=(String)iv_vehicle_image.getTag(R.id.image_path_tag);
            String imagePathTumb=(String)iv_vehicle_image.getTag(R.id.image_path_thumb_tag);

            //validate
            Validate validate = getValidate();
            if(validate==null) {
                return;
            }

            // This repeats the photo rule from onContinue for the case where no new photo was
            // picked.
            if(imagePath==null) {
                if(taxiModel==null) {
                    return;
                }
                if(taxiModel!=null) {
                    if (!validate.validTaxiDocument(taxiModel.getTaxi_image(), Validate.TAXI_IMAGE)) {
                        return;
                    }
                }
            }


            // The progress bar stays up until the upload listener runs. The listener dismisses it,
            // and submitToServer then shows it again for the web request.
            displayProgressBar(false);
            S3BucketHelper.OnS3BucketHelperListener listener = new S3BucketHelper.OnS3BucketHelperListener() {
                @Override
                public void onUploadComplete(S3BucketHelper.S3BucketFile s3File) {
                    printLog(s3File.toString());
                    dismissProgressBar();
                    // On success, the large image's URL becomes the request's taxi_image and the
                    // request is sent. On failure, an error is shown and no request is sent.
                    if(s3File.isSuccess()) {
                        requestModel.taxi_image=s3File.getBucket_large_url();
                        submitToServer(requestModel);
                    }else {
                        showErrorMsg(getString(R.string.file_upload_error_msg));
                    }
                }
            };

            final String file_path="brtaxinew/taxi_image";
            // The upload file takes the folder, the thumbnail path and the large path, in that
            // order.
            S3BucketHelper.S3BucketFile s3BucketFile = new S3BucketHelper.S3BucketFile(file_path,imagePathTumb,  imagePath);
            s3BucketFile.setOnS3BucketHelperListener(listener);

            S3BucketHelper s3BucketHelper=new S3BucketHelper(getContext());
            s3BucketHelper.uploadFile(s3BucketFile);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void submitToServer(TaxiRequestModel requestModel) {
        try {
            displayProgressBar(false);
            // An add request is sent only when not in edit mode and no taxi is stored. In every
            // other case, an update request carries the stored taxi's id.
            if(!openForEdit && taxiModel==null) {
                getMainActivity().getWebRequestHelper().add_taxi(requestModel, this);
            }else{
                requestModel.taxi_id=taxiModel.getTaxi_id();
                getMainActivity().getWebRequestHelper().update_taxi(requestModel, this);
            }
        } catch (IllegalAccessException e) {
            // When the request cannot be issued, only the progress bar is dismissed and nothing is
            // shown to the user.
            dismissProgressBar();
        }
    }

    private void showDataDialog(final String title, final TextView textView, final List list) {
        // With an empty list, no dialog opens. Only the model picker explains why, since its list
        // stays empty until a brand has been chosen and its models have loaded.
        if(list.size()==0){
            if(textView == tv_vehicle_model){
                showErrorMsg(getString(R.string.brand_validation));
            }
            return;
        }

        final DataDialog dialog = new DataDialog();
        dialog.setDataList(list);
        dialog.setTitle(title);
        dialog.setOnItemSelectedListeners(new DataDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelectedListener(int position) {
                dialog.dismiss();
                // The field shows the item's toString text, while the tag keeps the item itself
                // for onContinue to read.
                textView.setText(list.get(position).toString());
                textView.setTag(list.get(position));

                // Choosing a brand fetches that brand's models again, and handleModelResponse
                // clears the old list before filling it.
                if(textView.getId() == R.id.tv_vehicle_brand){
                    getModels();
                }
            }
        });
        dialog.show(getFragmentManager(), DataDialog.class.getSimpleName());
    }

    private void showImagePickerDialog() {
        final ProfilePicDialog dialog = ProfilePicDialog.getNewInstance(false);
        dialog.setProfilePicDialogListner(new ProfilePicDialog.ProfilePicDialogListner() {
            @Override
            public void onProfilePicSelected(FileInformation fileInformation) {
                dialog.dismiss();
                updateViewVisibitity(pb_image, View.VISIBLE);
                try {
                    String file_path="brtaxinew/taxi_image";
                    // One generated name is used under both the large/ and thumb/ prefixes, so the
                    // two files share a name.
                    String file_name=getImageNameAccortingToType(file_path);

                    // The large copy is scaled to 800 by 800 for upload, and the 300 by 300
                    // thumbnail is what gets previewed in iv_vehicle_image.
                    final String imagePath = fileInformation.getBitmapPathForUpload(getContext(), 800, 800, "large/"+file_name);
                    final String imagePathTumb = fileInformation.getBitmapPathForUpload(getContext(), 300, 300, "thumb/"+file_name);
                    iv_vehicle_image.setTag(R.id.image_path_tag,imagePath);
                    iv_vehicle_image.setTag(R.id.image_path_thumb_tag,imagePathTumb);

                    Glide.with(AddVehicleFragment.this)
                            .load(imagePathTumb)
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
                            .into(iv_vehicle_image);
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


    public void getModels() {
        // With no brand chosen, there is no id to ask for, so no request is sent.
        if(tv_vehicle_brand.getTag()==null){
            return;
        }
        TaxiBrandModel brandModel = (TaxiBrandModel) tv_vehicle_brand.getTag();
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().model_list(brandModel.getBrand_id(), this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    public void getBrands() {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().brand_list(this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    public void getColors() {
        try {
            displayProgressBar(false);
            getMainActivity().getWebRequestHelper().color_list(this);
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
        // The progress bar is dismissed for every reply, success or failure, before the reply is
        // dispatched.
        dismissProgressBar();
        super.onWebRequestResponse(webRequest);
        if(webRequest.isSuccess()) {
            // Ids 12 and 13 share one handler, which branches on the id again to decide where to
            // go next.
            switch (webRequest.getWebRequestId()) {
                case 9: // brand list
                    handleBrandResponse(webRequest);
                    break;
                case 10: // model list
                    handleModelResponse(webRequest);
                    break;
                case 11: // color list
                    handleColorResponse(webRequest);
                    break;
                case 12: // add taxi
                    handleAddTaxiResponse(webRequest);
                    break;
                case 13: // update taxi
                    handleAddTaxiResponse(webRequest);
                    break;
            }
        }else{
            // A failed reply shows a message only when the response carries a valid error string.
            String errorMessageFromResponse = webRequest.getErrorMessageFromResponse();
            if(isValidString(errorMessageFromResponse)) {
                webRequest.showInvalidResponse(errorMessageFromResponse);
            }
        }
    }

    /*
    * handle responses
    * */

    private void handleAddTaxiResponse(WebRequest webRequest) {
        final TaxiResponseModel responseModel = webRequest.getResponsePojo(TaxiResponseModel.class);
        if(isValidObject(responseModel)) {
            String message = responseModel.getMessage();
            showCustomToast(message);

            List<TaxiModel> data = responseModel.getData();
            // When the reply carries no taxi, only the toast is shown, and the stored taxi and the
            // screen stay as they were.
            if(data!=null && data.size()>0) {
                taxiModel = data.get(0);

                switch (webRequest.getWebRequestId()){
                    // After an add, the listener is notified, the activity's vehicle count goes
                    // up, and the new taxi's document upload screen opens.
                    case 12:
                        if(onTaxiUpdatedListener!=null) {
                            onTaxiUpdatedListener.onTaxiAdded(taxiModel);
                        }


                        try {
                            getMainActivity().increaseVehicleCounts();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        addUploadDocumentFragment();
                        break;
                    case 13:

                        // In edit mode, the screen is closed first and the listener is notified
                        // afterwards. Otherwise the listener is notified and the document upload
                        // screen opens for the updated taxi.
                        if(openForEdit) {
                            getActivity().onBackPressed();
                            if(onTaxiUpdatedListener!=null) {
                                onTaxiUpdatedListener.onTaxiEdited(taxiModel);
                            }
                        }else {
                            if(onTaxiUpdatedListener!=null) {
                                onTaxiUpdatedListener.onTaxiEdited(taxiModel);
                            }
                            addUploadDocumentFragment();
                        }
                        break;
                }
            }
        }
    }

    private void addUploadDocumentFragment() {
        // The document screen needs a stored taxi, so nothing opens before an add succeeds or an
        // existing taxi is set.
        if(taxiModel==null) {
            return;
        }
        final UploadDocumentFragment fragment = new UploadDocumentFragment();
        fragment.setTaxiModel(taxiModel);
        if(onTaxiUpdatedListener!=null) {
            fragment.setOnTaxiUpdatedListener(onTaxiUpdatedListener);
        }

        try {
            // The upload screen gets its fade-in and fade-out animations through this call.
            getMainActivity().changeFragment(fragment, true, false, 0, R.anim.fadein, 0, 0, R.anim.fadeout, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void handleColorResponse(WebRequest webRequest) {
        final TaxiColorResponseModel responseModel = webRequest.getResponsePojo(TaxiColorResponseModel.class);
        if(isValidObject(responseModel)) {
            // The list is cleared before it is refilled, so repeated replies do not add duplicate
            // colors.
            colorList.clear();
            if(responseModel.getData()!=null && responseModel.getData().size()>0) {
                colorList.addAll(responseModel.getData());
            }else{
                showErrorMsg(getString(R.string.no_color_available_msg));
            }
        }
    }

    @Override
    public void viewCreateFromBackStack() {
        super.viewCreateFromBackStack();
        // On return from the back stack, the plate field is refilled from the stored taxi, which
        // after a successful add or update is the server's copy.
        if(taxiModel!=null) {
            et_plate_number.setText(taxiModel.getLicense_plate_no());
        }
    }

    private void handleModelResponse(WebRequest webRequest) {
        final TaxiModelsResponseModel responseModel = webRequest.getResponsePojo(TaxiModelsResponseModel.class);
        if(isValidObject(responseModel)) {
            // The old brand's models go even when the new list is empty.
            clearModelList();
            if(responseModel.getData()!=null && responseModel.getData().size()>0) {
                modelList.addAll(responseModel.getData());
            }else{
                showErrorMsg(getString(R.string.no_model_available_msg));
            }
        }
    }

    private void handleBrandResponse(WebRequest webRequest) {
        final TaxiBrandsResponseModel responseModel = webRequest.getResponsePojo(TaxiBrandsResponseModel.class);
        if(isValidObject(responseModel)) {
            // The brand list is cleared and refilled the same way. getColors is called even when
            // no brands came back, so the color request always follows the brand reply.
            brandList.clear();

            if(responseModel.getData() != null && responseModel.getData().size() > 0){
                brandList.addAll(responseModel.getData());
            }else{
                showErrorMsg(getString(R.string.no_brand_available_msg));
            }
            getColors();
        }
    }

    /**
     * clear model list
     */
    private void clearModelList() {
        // The size check only skips clearing a list that is already empty.
        if(modelList.size()>0) {
            modelList.clear();
        }
    }

    //getter setter
    public TaxiModel getTaxiModel() {
        return taxiModel;
    }

    public void setTaxiModel(TaxiModel taxiModel) {
        this.taxiModel = taxiModel;
    }

    public OnTaxiUpdatedListener getOnTaxiUpdatedListener() {
        return onTaxiUpdatedListener;
    }

    public void setOnTaxiUpdatedListener(OnTaxiUpdatedListener onTaxiUpdatedListener) {
        this.onTaxiUpdatedListener = onTaxiUpdatedListener;
    }

    /**
     * get year list
     * @return the current year followed by the 20 years before it
     */
    private List<String> getYear() {
        // For a current year Y, the list holds Y, Y-1 and so on down to Y-20, which is 21 entries,
        // newest first, and that is the order the picker shows.
        List<String> years = new ArrayList<>();
        final int y=20;
        int year = Calendar.getInstance().get(Calendar.YEAR);
        years.add(String.valueOf(year));
        for (int i=0; i<y; i++) {
            year--;
            years.add(String.valueOf(year));
        }
        return years;
    }

    /**
     * onTaxiAdded is called after a successful add reply. onTaxiEdited is called after a
     * successful update reply, and the listener is also passed on to the document upload screen.
     */
    public interface OnTaxiUpdatedListener{
        void onTaxiAdded(TaxiModel model);
        void onTaxiEdited(TaxiModel model);
    }
}
