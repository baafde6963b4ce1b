/*
 * Turns an accept or reject tap on a booking-request notification into a server call and shows the
 * outcome. onHandleIntent finds the stored request for the intent's booking id, deletes it and
 * keeps it in appNotificationModel; the accept or decline path then shows a loading notification
 * and sends the request. onWebRequestResponse cancels that notification. On success,
 * handleBookingStatusUpdate shows a toast and, for status 1 on this driver's booking, stores the
 * booking and opens the app. appNotificationModel is the state shared across these steps, so each
 * of them depends on getNotificationData having run first.
 */
package com.driver.locationservice;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.database.tables.BookingTable;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.fcm.AppNotificationModel;
import com.driver.model.BookCabModel;
import com.driver.model.UserModel;
import com.driver.model.web_response.BookCabResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.driver.ui.splash.SplashActivity;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.utilities.DeviceUtils;

import java.util.List;

/**
 * Handles accept and reject taps on a booking-request notification on the IntentService worker
 * thread. It acts on the stored booking request whose id the intent carries.
 */
public class NewBookingService extends IntentService implements WebServiceResponseListener, WebRequestConstants {

    /**
     * Intent actions matched in onHandleIntent; an intent with any other action makes no server
     * call.
     */
    public static final String ACTION_ACCEPT = "accept";
    public static final String ACTION_REJECT = "reject";

    private WebRequestHelper webRequestHelper;
    /**
     * The stored request found by getNotificationData; sendNotification and cancelNotification
     * take the notification id from it.
     */
    private AppNotificationModel appNotificationModel;

    public NewBookingService() {
        super("NewBookingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        webRequestHelper = new WebRequestHelper(this);
    }

    /**
     * Sets only the target class; callers must add an action and the booking id under
     * KEY_BOOKING_ID before starting it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, NewBookingService.class);
        return intent;
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) return;
        // The stored request is read and deleted before the action is checked, so every handled
        // intent uses up its stored request.
        BookCabModel bookCabModel = getNotificationData(intent.getLongExtra(AppNotificationMessagingService.KEY_BOOKING_ID, 0));
        // A missing extra reads as 0 and is looked up like any other id. When no stored request
        // matches, the method ends here without a server call.
        if(bookCabModel == null){
            return;
        }

        final String action = intent.getAction();
        switch (action) {
            case ACTION_ACCEPT:
                acceptTripFromServer(bookCabModel);
                break;
            case ACTION_REJECT:
                declineTripFromServer(bookCabModel);
                break;
        }
    }



    private void acceptTripFromServer(BookCabModel bookCabModel) {
        if (bookCabModel == null) return;
        // Shows the loading notification before the request goes out; a notification already
        // posted under the same id is replaced.
        sendNotification(appNotificationModel);
        webRequestHelper.acceptTrip(bookCabModel, this);
    }


    private void declineTripFromServer(BookCabModel bookCabModel) {
        if (bookCabModel == null) return;
        sendNotification(appNotificationModel);
        webRequestHelper.declineTrip(bookCabModel, this);
    }


    /**
     * Also sets appNotificationModel, which sendNotification and cancelNotification read later.
     * Because the row is deleted here, a repeated tap finds none.
     */
    private BookCabModel getNotificationData(long bookingId) {
        // If several stored requests share the id, the last match wins. An empty or null list
        // returns null.
        List<AppNotificationModel> appNotificationModels = BookingRequestTable.getInstance().getBooingRequests();
        if(appNotificationModels != null && appNotificationModels.size()>0){
            appNotificationModel = null;
            for (AppNotificationModel request : appNotificationModels) {
                if (request.getBookingId() == bookingId) appNotificationModel = request;
            }
        }
        else {
            return  null;
        }
        if (appNotificationModel == null) return null;
        // Deleted before the booking detail is returned, so the row is gone even if the server
        // call later fails.
        BookingRequestTable.getInstance().deleteBookingRequest(appNotificationModel.getBookingId());

        BookCabModel bookCabModel = appNotificationModel.getBookingDetail();
        return bookCabModel;
    }



    @Override
    public void onWebRequestCall(WebRequest webRequest) {
        // Adds lang 1 and the device id as token to every request. When a user is set it also adds
        // basic auth, with mobile code plus phone as the user name.
        webRequest.addHeader("lang", "1");
        webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());

        UserModel userModel = ((MyApplication) getApplication()).getUserModel();
        if (userModel != null) {
            webRequest.setBasicAuth(userModel.getMobile_code() + userModel.getPhone(), userModel.getPassword());
        }
    }



    @Override
    public void onWebRequestResponse(WebRequest webRequest) {
        // Runs first, so the loading notification is removed for every response, including auth
        // failures and errors.
        cancelNotification();
        boolean isAuthFail = checkUnAuthCode(webRequest);
        // A 401 or 412 only ends handling here; nothing else is stopped.
        if (isAuthFail) return;
        if (webRequest.checkSuccess()) {

            switch (webRequest.getWebRequestId()) {

                // Ids 35 and 36 both end in handleBookingStatusUpdate.
                case 35:
                    handleAcceptTripResponse(webRequest);
                    break;

                case 36:
                    handleDeclineTripResponse(webRequest);
                    break;
            }
        } else {
            // On failure, only a non-empty server error message is shown.
            String message = webRequest.getErrorMessageFromResponse();
            if (message != null && !message.isEmpty()) {
                showToastMessage(message);
            }
        }
    }

    /**
     * Reads the booking from the response body and passes it to the shared status handling; a
     * missing body is ignored.
     */
    private void handleDeclineTripResponse(WebRequest webRequest) {
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (bookCabResponseModel == null) return;

        BookCabModel bookCabModel = bookCabResponseModel.getData();
        handleBookingStatusUpdate(bookCabModel);
    }


    private void handleAcceptTripResponse(WebRequest webRequest) {
        BookCabResponseModel bookCabResponseModel = webRequest.getResponsePojo(BookCabResponseModel.class);
        if (bookCabResponseModel == null) return;

        BookCabModel bookCabModel = bookCabResponseModel.getData();
        handleBookingStatusUpdate(bookCabModel);
    }

    /**
     * Only statuses -1, 6 and 1 produce output, and any other status does nothing. An
     * IllegalStateException thrown inside is swallowed.
     */
    private void handleBookingStatusUpdate(BookCabModel bookCabModel) {
        try {
            if (bookCabModel == null) return;

            int bookingStatus = bookCabModel.getStatus();

            if (bookingStatus == -1) {
                showToastMessage("Booking expired");
                cancelNotification();
            } else if (bookingStatus == 6) {
                showToastMessage("Booking is cancelled by rider.");
                cancelNotification();
            } else if (bookingStatus == 1) {
                // Needs a logged-in user, since getDriver_id is called on the user model directly.
                // A booking for this driver becomes the running booking, is saved locally and
                // opens the app; any other booking is reported as expired.
                boolean isOfferForMe = bookCabModel.isMyBooking(MyApplication.getInstance().getUserModel().getDriver_id());
                if (isOfferForMe) {
                    MyApplication.getInstance().setRunningBookingModel(bookCabModel);
                    BookingTable.getInstance().addOrUpdateBooking(bookCabModel);
                    showToastMessage("Booking accepted");
                    cancelNotification();
                    openApp();
                } else {
                    showToastMessage("Booking expired");
                    cancelNotification();
                }
            }
        } catch (IllegalStateException e) {
            return;
        }
    }

    /**
     * Starts the splash screen as a fresh task: NEW_TASK is needed to start an activity from a
     * service, and together with CLEAR_TASK it clears any existing task first.
     */
    private void openApp() {
        Intent openApp = new Intent(getApplicationContext(),SplashActivity.class);
        openApp.setAction(Intent.ACTION_MAIN);
        openApp.addCategory(Intent.CATEGORY_LAUNCHER);
        openApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openApp);
    }

    private void showToastMessage(String message) {
        // Null or empty messages are ignored, so no blank toast appears.
        if (message == null || message.isEmpty()) return;

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

    }

    public boolean checkUnAuthCode(WebRequest webRequest) {
        // Only reports the 401 or 412 case; the caller then stops handling.
        return webRequest.getResponseCode() == 401 || webRequest.getResponseCode() == 412;
    }


    //----------------------------------------Notification send---------------------------------

    private void sendNotification( AppNotificationModel appNotificationModel) {
        // Without a stored request, no notification is shown.
        if (appNotificationModel == null) return;

        Bundle bundle = appNotificationModel.getBundle();
        Intent intent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The booking id as request code keeps this PendingIntent apart from another booking's;
        // FLAG_UPDATE_CURRENT gives the one this notification replaces the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, appNotificationModel.getBookingId().intValue(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        final RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.layout_booking_notification);
        final RemoteViews expandedView = new RemoteViews(getPackageName(),
                R.layout.layout_booking_notification);

        collapsedView.setTextViewText(R.id.tv_pickup_address,  appNotificationModel.getPickupAddress());
        expandedView.setTextViewText(R.id.tv_pickup_address,  appNotificationModel.getPickupAddress());


        // Both views show the progress bar and hide the button row, marking the request as in
        // progress.
        collapsedView.setViewVisibility(R.id.pb_loading, View.VISIBLE);
        collapsedView.setViewVisibility(R.id.ll_btn_lay, View.GONE);
        expandedView.setViewVisibility(R.id.pb_loading, View.VISIBLE);
        expandedView.setViewVisibility(R.id.ll_btn_lay, View.GONE);



        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The notification id is the booking id cast to int, the same value cancelNotification
        // uses, so a later cancel removes this notification.
        long notificationId = this.appNotificationModel.getBookingId();
        // The app name string is passed as the channel id.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        notificationBuilder.setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)
                .setShowWhen(false);

        notificationBuilder.setContentIntent(pendingIntent);

        // setColor is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify((int) notificationId, notificationBuilder.build());
    }

    private void cancelNotification() {
        if(appNotificationModel == null) return;
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Cancels by the booking id's int value, which matches the id given to notify; an
            // IllegalArgumentException here is ignored.
            Long bookingId = appNotificationModel.getBookingId();
            if (bookingId != null) {
                notificationManager.cancel(bookingId.intValue());
            }
        } catch (IllegalArgumentException e) {
        }
    }

}
