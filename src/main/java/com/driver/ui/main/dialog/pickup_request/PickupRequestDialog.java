/*
 * Presents an incoming ride request to the driver and resolves it by accepting, rejecting or
 * waiting for a status change. On show, it starts a 30-second timer, loads the cab image and
 * requests the distance and time from the current location to the pickup point. While resumed, it
 * loops a sound, polls the booking through BookingStatusHelper and listens for rider-cancel
 * pushes. Accept and decline responses (ids 35 and 36), polls and pushes all replace or update
 * bookCabModel and then pass through handleBookingStatusUpdate. That method closes the dialog on
 * status -1 or 6. On status 1 for this driver, it shows the status view and, one second later,
 * dismisses and notifies the listener.
 */
package com.driver.ui.main.dialog.pickup_request;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customviews.TimerProgressBar;
import com.distancematrix.DistanceMatrixHandler;
import com.distancematrix.DistanceMatrixModel;
import com.driver.R;
import com.driver.appbase.AppBaseDialogFragment;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.TaxiModel;
import com.driver.model.UserModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.utilities.BookingStatusHelper;
import com.fcm.NotificationModal;
import com.fcm.PushNotificationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceBaseResponseModel;
import com.utilities.MediaplayerHandler;

import java.util.List;

public class PickupRequestDialog extends AppBaseDialogFragment implements BookingStatusHelper.BookingStatusHelperListener,
        PushNotificationHelper.PushNotificationHelperListener,
        DistanceMatrixHandler.DistanceMatrixListener {

    /**
     * Timer length in ms; at the 1000 ms update step the bar ticks about 30 times before
     * onTimerProgressEnd declines the trip.
     */
    public static final long TIMER_SHOW_DURATION = 30000;
    public static final long TIMER_UPDATE_DURATION = 1000;

    /**
     * Delay between showing the accepted-status view and closing the dialog.
     */
    private final int TIME_INTERVAL = 1000; // 1 sec
    private Handler handler = new Handler();
    /**
     * Runs once after the delay; acceptedBookingByDriver dismisses the dialog and passes the
     * latest bookCabModel to the listener.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            dismiss();
            acceptedBookingByDriver();
        }
    };

    private TextView tv_reject,tv_accept;
    private RelativeLayout rl_pickup_request;
    private LinearLayout ll_pickup_status;
    private TextView tv_pickup_address,tv_time,tv_distance;
    private ProgressBar pb_time,pb_distance;
    private BookingStatusHelper bookingStatusHelper;
    private BookCabModel bookCabModel;
    private TimerProgressBar timerProgressBar;
    private TextView tv_timer_time;
    private ImageView iv_cab;
    private ProgressBar pb_image;
    private DistanceMatrixHandler distanceMatrixHandler;
    /**
     * Notified only from acceptedBookingByDriver; it may be null, in which case acceptance closes
     * the dialog silently.
     */
    private PickupRequestListener listeners;
    private PushNotificationHelper pushNotificationHelper;

    public interface PickupRequestListener {
        void onRequestAcceptListener(BookCabModel bookCabModel);
    }

    public PickupRequestListener getListeners() {
        return listeners;
    }

    public void setListeners(PickupRequestListener listeners) {
        this.listeners = listeners;
    }

    public void setBookCabModel(BookCabModel bookCabModel) {
        this.bookCabModel = bookCabModel;
    }

    @Override
    public int getFragmentContainerResourceId() {
        return -1;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.dialog_pickup_request;
    }

    @Override
    public void initializeComponent() {
        distanceMatrixHandler = new DistanceMatrixHandler(getActivity());
        try {
            pushNotificationHelper = getMyApplication().getPushNotificationHelper();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        tv_reject = getView().findViewById(R.id.tv_reject);
        tv_accept = getView().findViewById(R.id.tv_accept);

        rl_pickup_request = getView().findViewById(R.id.rl_pickup_request);
        ll_pickup_status = getView().findViewById(R.id.ll_pickup_status);

        tv_pickup_address = getView().findViewById(R.id.tv_pickup_address);
        pb_time = getView().findViewById(R.id.pb_time);
        pb_distance = getView().findViewById(R.id.pb_distance);
        tv_time = getView().findViewById(R.id.tv_time);
        tv_distance = getView().findViewById(R.id.tv_distance);

        timerProgressBar = getView().findViewById(R.id.timer_view);
        tv_timer_time = getView().findViewById(R.id.tv_timer_time);

        iv_cab = getView().findViewById(R.id.iv_cab);
        pb_image = getView().findViewById(R.id.pb_image);

        // Both buttons route to onClick, which tells them apart by view id.
        tv_accept.setOnClickListener(this);
        tv_reject.setOnClickListener(this);

        timerProgressBar.setTimerProgressListner(new TimerProgressBar.TimerProgressListner() {
            @Override
            public void onTimerProgressStart(TimerProgressBar timerProgressBar) {

            }

            @Override
            public void onTimerProgress(TimerProgressBar timerProgressBar, long millisLeftRemaining, long millisReached) {
                // Shows elapsed seconds, not remaining ones, padded to two digits; for example,
                // 7000 ms reached gives "07", and 12000 gives "12".
                long secondReached = millisReached / 1000;

                String timeLeft = "";

                if (secondReached < 10) {
                    timeLeft = "0";
                }

                tv_timer_time.setText(timeLeft + String.valueOf(secondReached) + "\nSec");
            }

            @Override
            public void onTimerProgressDraw(TimerProgressBar timerProgressBar, Canvas canvas) {
            }

            @Override
            public void onTimerProgressEnd(TimerProgressBar timerProgressBar) {
                // Letting the timer run out declines the trip without a progress bar, the same
                // request the reject button sends.
                declineTripFromServer(false);
            }
        });

        timerProgressBar.stratTimerProgress(TIMER_SHOW_DURATION, TIMER_UPDATE_DURATION); //show timer for 30sec and with updates 1/sec
        setUpData();
    }

    private void setUpData() {
        if(!isValidObject(bookCabModel)){
            // With no booking, bookingStatusHelper stays null, so onResume starts neither the
            // sound nor polling.
            dismiss();
            return;
        }

        bookingStatusHelper = BookingStatusHelper.getNewInstances((MainActivity) getActivity(),bookCabModel);

        tv_pickup_address.setText(bookCabModel.getPickup_address());

        try {
            TaxiModel taxiModel = getMainActivity().getUserModel().getOnlineTaxi();
            if(!isValidObject(taxiModel)){
                return;
            }
            TaxiDocumentModel taxiImage = taxiModel.getTaxi_image();
            if(!isValidObject(taxiImage)){
                return;
            }

            Glide.with(this).load(taxiImage.getImage()).placeholder(R.mipmap.ic_vehicle).dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false from both callbacks lets Glide carry on with its
                            // normal handling; the callbacks only hide the spinner, whether the
                            // load succeeds or fails.
                            updateViewVisibitity(pb_image, View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            updateViewVisibitity(pb_image, View.INVISIBLE);
                            return false;
                        }
                    }).diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_cab);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listener registration here is paired with removal in onPause, so pushes and polls reach
        // the dialog only while it is resumed.
        if(isValidObject(pushNotificationHelper)){
            pushNotificationHelper.addNotificationHelperListener(this);
        }
        if(isValidObject(bookingStatusHelper)){
            startSound();
            bookingStatusHelper.setBookingStatusHelperListener(this);
            bookingStatusHelper.startBookingUpdater();
        }
        // Re-checking on every resume picks up a status that was changed while the dialog was
        // paused.
        handleBookingStatusUpdate();
    }

    private void startSound() {
        // The true flag asks the handler to repeat the sound; it keeps playing until stopSound
        // runs in onPause or before an accept or decline request.
        MediaplayerHandler.getInstance(MyApplication.getInstance()).playSound(R.raw.newbooking, true);
    }

    private void stopSound() {
        MediaplayerHandler.getInstance(MyApplication.getInstance()).stopPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(isValidObject(pushNotificationHelper)){
            pushNotificationHelper.removeNotificationHelperListener(this);
        }
        if(isValidObject(bookingStatusHelper)){
            stopSound();
            bookingStatusHelper.stopBookingUpdater(true);
        }
    }

    private void updateUI() {
        rl_pickup_request.setVisibility(View.GONE);
        ll_pickup_status.setVisibility(View.VISIBLE);
        waitForSomeTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reject: {
                declineTripFromServer(true);
                break;
            }
            case R.id.tv_accept: {
                acceptTripFromServer();
                break;
            }
        }
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(LayoutInflater.from(getActivity()).inflate(getLayoutResourceId(), null));
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.windowAnimations = R.style.BadeDialogStyle;
        lp.gravity = Gravity.CENTER;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.setTitle(null);
        // Not cancelable: the driver must accept or reject, or wait for the timer or a status
        // change.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Distance lookup starts only once the dialog is showing, because
                // callDisTanceMatrix checks isShowing.
                callDisTanceMatrix();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling on dismiss keeps a late distance result from arriving for a closed
                // dialog.
                if(distanceMatrixHandler!=null){
                    distanceMatrixHandler.cancelPreviousRequest();
                }
            }
        });
    }

    @Override
    public void onBookingUpdate(BookCabModel bookCabModel) {
        if (!isValidObject(bookCabModel)) {
            return;
        }
        // Only a change of status is acted on; a poll that returns the same status leaves the
        // stored model untouched.
        if(this.bookCabModel.getStatus()==bookCabModel.getStatus()) {
            return;
        }
        this.bookCabModel = bookCabModel;
        if (this.bookCabModel.getStatus() == -1) {
            // The toast is shown here, and handleBookingStatusUpdate then dismisses the dialog for
            // -1.
            showCustomToast("Booking expired");
        }
        handleBookingStatusUpdate();
    }

    private void handleBookingStatusUpdate() {
        try{
            // Returns when the fragment is visible but its dialog is no longer showing, so a
            // closed dialog is not dismissed again.
            if(isVisible()&&!getDialog().isShowing()) {
                return;
            }
            if (!isValidObject(bookCabModel)) {
                return;
            }
            int cabStatus = bookCabModel.getStatus();
            // Only statuses -1, 6 and 1 are acted on; any other status leaves the dialog as it is.
            if(cabStatus==-1) {
                dismiss();
            } else if(cabStatus == 6) {
                showMessageDialog(getString(R.string.app_name),"Booking is cancelled by rider.");
                dismiss();
            } else if(cabStatus == 1) {
                try {
                    UserModel userModel = getMyApplication().getUserModel();
                    // Status 1 with this driver's id means this driver won the booking; status 1
                    // for another driver is shown as expired.
                    if(bookCabModel.isMyBooking(userModel.getDriver_id())) {
                        updateUI();
                    } else {
                        showCustomToast("Booking expired");
                        dismiss();
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch(IllegalStateException ignored) {

        }
    }

    public void showMessageDialog(String title,String message){
        MessageDialog dialogFragment = MessageDialog.getNewInstance(title,message);
        try {
            // Shown on the activity's fragment manager so the message stays visible after this
            // dialog dismisses.
            dialogFragment.show(getMainActivity().getFm(),MessageDialog.class.getSimpleName());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void acceptedBookingByDriver() {
        dismiss();
        if(listeners!=null){
            listeners.onRequestAcceptListener(bookCabModel);
        }
    }

    @Override
    public void onPushNotificationReceived(NotificationModal notificationModal) {
        // The cast assumes every notification delivered here is an AppNotificationModel.
        AppNotificationModel appNotificationModel = (AppNotificationModel) notificationModal;
        // Only rider-cancel notifications for the same booking id are used; all others are
        // ignored.
        if(!isValidObject(appNotificationModel) || !appNotificationModel.isBookingCancelledByRider()) {
            return;
        }
        BookCabModel bookingDetail = appNotificationModel.getBookingDetail();
        if(!isValidObject(bookingDetail)) {
            return;
        }
        if(!isValidObject(bookCabModel)) {
            return;
        }
        if(!bookCabModel.isSameBookingId(bookingDetail)){
            return;
        }
        if(bookCabModel.getStatus()!=bookingDetail.getStatus()) {
            // Only the status is copied onto the current model, and then the same routing runs as
            // for a poll, for example status 6 shows the cancellation message and closes.
            bookCabModel.setStatus(bookingDetail.getStatus());
            handleBookingStatusUpdate();
        }
    }

    private void waitForSomeTime() {
        // Removing the pending run first means repeated status-1 updates schedule a single close,
        // one second after the latest update.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, TIME_INTERVAL);
    }

    private void declineTripFromServer(boolean showProgressBar){
        // The sound stops even when the booking is missing and no request is sent.
        stopSound();
        try {
            WebRequestHelper webRequestHelper = getMainActivity().getWebRequestHelper();
            if(!isValidObject(bookCabModel)){
                return;
            }
            if(showProgressBar) {
                displayProgressBar(false);
            }
            // The dialog receives the response through onWebRequestResponse as request id 36.
            webRequestHelper.declineTrip(bookCabModel,PickupRequestDialog.this);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            dismissProgressBar();
        }
    }

    private void acceptTripFromServer(){
        stopSound();
        try {
            WebRequestHelper webRequestHelper = getMainActivity().getWebRequestHelper();
            if(!isValidObject(bookCabModel)){
                return;
            }
            displayProgressBar(false);
            // The response returns through onWebRequestResponse as request id 35.
            webRequestHelper.acceptTrip(bookCabModel,PickupRequestDialog.this);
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
        // The progress bar is cleared before the showing check, so it is hidden even when the
        // response itself is ignored.
        dismissProgressBar();
        if(getDialog()==null||!getDialog().isShowing()) {
            return;
        }
        super.onWebRequestResponse(webRequest);
        if (webRequest.isSuccess()) {
            switch (webRequest.getWebRequestId()) {
                case 35: {
                    handleAcceptTripResponse(webRequest);
                    break;
                }
                case 36: {
                    handleDeclineTripResponse(webRequest);
                    break;
                }
            }
        } else {
            String errorMessage = webRequest.getErrorMessageFromResponse();
            if(isValidString(errorMessage)){
                webRequest.showInvalidResponse(errorMessage);
            }
            WebServiceBaseResponseModel webServiceBaseResponseModel = webRequest.getBaseResponsePojo();
            // Only these three codes close the dialog after an error; for other failures it stays
            // open so the driver can try again.
            if(webServiceBaseResponseModel.getCode()==44 || webServiceBaseResponseModel.getCode()==39||webServiceBaseResponseModel.getCode()==42){
                try{
                    dismiss();
                }catch (IllegalStateException ignored){

                }
            }
        }
    }

    private void handleDeclineTripResponse(WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if(!isValidObject(responseModel)){
            return;
        }
        // The server's copy of the booking replaces the local one, and its status decides what
        // handleBookingStatusUpdate does next.
        bookCabModel = responseModel.getData();
        showCustomToast(responseModel.getMessage());
        handleBookingStatusUpdate();
    }

    private void handleAcceptTripResponse(WebRequest webRequest) {
        BookCabResponseModel responseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if(!isValidObject(responseModel)){
            return;
        }
        // After a successful accept, a returned status 1 for this driver leads to the status view
        // and the delayed close.
        bookCabModel = responseModel.getData();
        showCustomToast(responseModel.getMessage());
        handleBookingStatusUpdate();
    }

    public void getDistanceAndTime(Location currentLocationModel) {
        if(!isValidObject(bookCabModel)){
            return;
        }

        if(!isValidObject(currentLocationModel)){
            return;
        }

        LatLng sourceLatLng = new LatLng(currentLocationModel.getLatitude(),currentLocationModel.getLongitude());
        LatLng destinations = bookCabModel.getPickupLatLng();
        // Exactly one origin and one destination are sent, so the result is read from the first
        // element at each level.
        LatLng[] mSources = {sourceLatLng};
        LatLng[] mDestinations = {destinations};
        // The earlier request is cancelled first so only the answer for the latest location
        // arrives.
        distanceMatrixHandler.cancelPreviousRequest();
        try{
            // If the handler throws IllegalArgumentException, it is ignored and the time and
            // distance spinners stay visible.
            distanceMatrixHandler.getDistanceAndTime(mSources,mDestinations,this);
        }catch (IllegalArgumentException ignored){

        }
    }

    @Override
    public void onDistanceMatrixRequestStart() {

    }

    @Override
    public void onDistanceMatrixRequestEnd(List<DistanceMatrixModel> distanceMatrixModelList) {
        if(distanceMatrixModelList!=null && distanceMatrixModelList.size()>0) {
            DistanceMatrixModel distanceMatrixModel = distanceMatrixModelList.get(0);
            List<DistanceMatrixModel.DestinationModel> destinationModelList = distanceMatrixModel.getDestinationModelList();
            if (destinationModelList != null && destinationModelList.size() > 0) {
                final DistanceMatrixModel.DestinationModel destinationModel = destinationModelList.get(0);
                // The views are updated on the UI thread, and only while the dialog is still
                // showing.
                if (isValidActivity() && getDialog() != null && getDialog().isShowing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb_time.setVisibility(View.INVISIBLE);
                            pb_distance.setVisibility(View.INVISIBLE);
                            tv_distance.setText(destinationModel.getDistance_text());
                            tv_time.setText(destinationModel.getDuration_text());
                        }
                    });
                }
            } else {
                // An empty result is retried at once; retries continue for as long as the dialog
                // is showing.
                callDisTanceMatrix();
            }
        }else {
            callDisTanceMatrix();
        }
    }

    private void callDisTanceMatrix(){
        // Every lookup, first or retry, requires a valid activity and a showing dialog, so retries
        // end once the dialog is dismissed.
        if(isValidActivity() && getDialog()!=null && getDialog().isShowing()){
            try {
                getDistanceAndTime(getCurrentLocation());
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
