/*
 * Collects a cancellation reason for an active booking and sends it to the server along with the
 * driver's current coordinates. Pressing continue runs a chain: cancelBooking checks the input and
 * shows progress, fetchDriverLocation resolves the device location asynchronously,
 * submitCancelRequestOnServer sends the request with this dialog as the callback, and
 * onWebRequestResponse parses the reply. The booking must be supplied through setBookCabModel
 * before continue is pressed. On success the registered listener receives the booking returned by
 * the server and the dialog closes.
 */
package com.driver.ui.main.dialog.cancelbooking;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.addressfetching.AddressFetchModel;
import com.addressfetching.AddressResultReceiver;
import com.addressfetching.LocationModelFull;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.model.BookCabModel;
import com.driver.model.request_model.CancelTaxiRequestModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.medy.retrofitwrapper.WebRequest;

public class CancelBookingDialog extends AppBaseDialogFragment {
    private TextView tv_cancel, tv_continue;
    private EditText et_reason;
    /**
     * Booking being cancelled. If it was never set, cancelBooking returns silently without a
     * request or any message.
     */
    private BookCabModel bookCabModel;
    /**
     * Optional. When it is null, a successful cancellation still shows the server message and
     * dismisses, but nothing is notified.
     */
    private BokkingCancelListener listener;

    /**
     * This method is used for set active booking object for cancellation request
     */
    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    public void setListener(BokkingCancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Both back press and outside touch are disabled, so the dialog closes only through the
        // cancel button or after a handled server response.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void initializeComponent() {
        et_reason = (EditText) getView().findViewById(R.id.et_reason);
        tv_continue = (TextView) getView().findViewById(R.id.tv_continue);
        tv_cancel = (TextView) getView().findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(this);
        tv_continue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_continue:
                cancelBooking();
                break;
        }
    }

    private void cancelBooking() {
        // Trimmed so that a reason made only of spaces fails the validity check and shows the
        // toast instead of being sent.
        String reason = et_reason.getText().toString().trim();
        if (!isValidString(reason)) {
            showCustomToast("Enter reson");
            return;
        }

        if (!isValidObject(bookCabModel)) return;
        // Each failure path below and onWebRequestResponse hides this again, because the location
        // lookup and the web call both finish asynchronously.
        displayProgressBar(false);
        final CancelTaxiRequestModel requestModel = new CancelTaxiRequestModel();
        requestModel.booking_id = bookCabModel.getBooking_id();
        requestModel.reason = reason;
        fetchDriverLocation(requestModel);

    }

    /**
     * The request is sent only when the lookup succeeds with a non-null location model. Any other
     * outcome shows an error dialog and hides progress without contacting the server.
     */
    public void fetchDriverLocation(final CancelTaxiRequestModel requestModel) {
        try {
            super.getCurrentAddress(new AddressResultReceiver(getContext(), new Handler()) {
                @Override
                public void onAddressFetch(boolean isSuccess, final AddressFetchModel addressFetchModel) {
                    if (isSuccess) {
                        LocationModelFull.LocationModel locModel = addressFetchModel.getLocationModel();
                        if (locModel != null) {
                            requestModel.driver_lat = locModel.getLatitude();
                            requestModel.driver_lng = locModel.getLongitude();
                            submitCancelRequestOnServer(requestModel);
                            return;
                        }
                    }
                    displayErrorDialog("Current location address not found.");
                    dismissProgressBar();
                }
            });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }


    /**
     * This method is used for submit cancel taxi request on server
     */
    private void submitCancelRequestOnServer(CancelTaxiRequestModel requestModel) {
        // If the helper throws IllegalAccessException, the request is dropped and only the
        // progress bar is hidden, so the dialog stays open for another attempt.
        try {
            getMainActivity().getWebRequestHelper().cancel_accepted_trip(requestModel, this);
        } catch (IllegalAccessException e) {
            dismissProgressBar();
            e.printStackTrace();
        }
    }

    /**
     * This is callback method for web request response
     *
     * @param webRequest - current webRequest
     */
    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        super.onWebRequestResponse(webRequest);
        // Progress is hidden before the result is inspected, so it never stays visible after any
        // response.
        dismissProgressBar();
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                // Only request id 30 is handled. A successful response with any other id is
                // ignored and leaves the dialog open.
                case 30:
                    handleCancelTaxiResponse(webRequest);
                    break;
            }

        } else {
            String errorMsg = webRequest.getErrorMessageFromResponse();
            // Null or empty error messages are not displayed.
            if (isValidString(errorMsg))
                webRequest.showInvalidResponse(errorMsg);
        }
    }

    /**
     * This method is used for handle cancel taxi response
     */
    private void handleCancelTaxiResponse(final WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (isValidObject(responseModel)) {
            showCustomToast(responseModel.getMessage());
            BookCabModel cabModel = responseModel.getData();

            // The listener fires only when both the parsed response and its data are valid.
            if (isValidObject(cabModel) && listener != null) {
                listener.onBookingCanceled(cabModel);
            }
        }

        // Dismisses even when the response body could not be parsed, so the dialog never remains
        // after a successful call with id 30.
        dismiss();
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_cancel_booking;
    }

    /**
     * This interface is used for notify cancel booking response
     */
    public interface BokkingCancelListener {
        void onBookingCanceled(BookCabModel bookCabModel);
    }
}
