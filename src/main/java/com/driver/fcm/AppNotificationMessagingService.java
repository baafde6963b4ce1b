/*
 * Receives push messages, turns each into an AppNotificationModel, and decides how to surface it.
 * When the app is in the background, sendNotification first updates the booking request table
 * through handleNotification and then posts one of three styles: an accept/reject booking card, an
 * admin picture notification built after an image download on a worker thread, or a plain title
 * and message notification. In the foreground the model goes to the application's notification
 * listener instead. Each notification reopens SplashActivity with the push data as extras and
 * posts to the channel whose id is the app name, which createNotificationChannel sets up.
 */
package com.driver.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.locationservice.NewBookingService;
import com.driver.ui.MyApplication;
import com.driver.ui.splash.SplashActivity;
import com.fcm.NotificationMessagingService;
import com.fcm.NotificationModal;
import com.google.firebase.messaging.RemoteMessage;
import com.utilities.MediaplayerHandler;

import java.util.concurrent.ExecutionException;

public class AppNotificationMessagingService extends NotificationMessagingService implements AppNotificationType {

    /**
     * Keys into the push data payload; AppNotificationModel reads every field through these names,
     * so changing a value here changes which payload field is read.
     */
    public static final String KEY_NOTIFICATION_TYPE = "noti_type";
    public static final String KEY_NOTIFICATION_TITLE = "title";
    public static final String KEY_NOTIFICATION_MESSAGE = "message";
    public static final String KEY_BOOKING_ID = "booking_id";
    public static final String KEY_TAXI_ID = "taxi_id";
    public static final String KEY_DRIVER_ID = "driver_id";
    public static final String KEY_DOC_TYPE = "document_type";
    public static final String KEY_DOC_STATUS = "document_status";
    public static final String KEY_STATUS = "status";
    public static final String KEY_NOTIFICATION_TIME = "noti_time";
    public static final String KEY_LATITUDE_FROM = "latitude_from";
    public static final String KEY_LONGITUDE_FROM = "longitude_from";
    public static final String KEY_BOOKING_DATE = "booking_date";
    public static final String KEY_JSON_DATA = "json_data";
    public static final String KEY_IMAGE_LARGE = "noti_large";
    public static final String KEY_IMAGE_SMALL = "noti_thumb";
    public static final String KEY_PICKUPADDRESS = "pickupaddress";

    /**
     * The base handler runs first. The cast assumes the model was built by getNotificationModal
     * below. Only the background path reaches handleNotification, so the booking table is not
     * updated from here while the app is in the foreground.
     */
    @Override
    public void pushMessageReceived(NotificationModal notificationModal) {
        super.pushMessageReceived(notificationModal);
        AppNotificationModel appNotificationModel = (AppNotificationModel) notificationModal;
        if (appNotificationModel != null) {
            if (isAppIsInBackground()) {
                //notification
                sendNotification(appNotificationModel);
            } else {
                //listener
                MyApplication.getInstance().getPushNotificationHelper().triggerNotificationListener(notificationModal);
            }
        }
    }

    /**
     * Builds the app-specific model that pushMessageReceived later casts back to
     * AppNotificationModel.
     */
    @Override
    public NotificationModal getNotificationModal(RemoteMessage remoteMessage) {
        return new AppNotificationModel(remoteMessage);
    }

    /**
     * Does nothing below Android 8.0 (API 26), where channels do not exist, or when the context is
     * null. The channel id must equal getString(R.string.app_name), because every builder in this
     * class passes that same id.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (context == null) {
                return;
            }
            final String channelId = context.getString(R.string.app_name);
            // channel id, name and description all use the app name; importance 4 = high
            createNotificationChannel(context, channelId, channelId, NotificationManager.IMPORTANCE_HIGH, channelId);
        }
    }

    /**
     * Keeps the local booking request table in step with the push: a new booking is stored, an
     * auto-cancel or rider cancel removes that booking's row, and other types leave the table
     * alone. getBookingId throws IllegalArgumentException when booking_id is absent or not a
     * number, and that exception is not caught here.
     */
    public void handleNotification(AppNotificationModel appNotificationModel) {
        if (appNotificationModel == null) return;

        if (appNotificationModel.isNewBookingNotification()) {
            BookingRequestTable.getInstance().addBookingRequest(appNotificationModel);
        } else if (appNotificationModel.isAutoCancelBookingNotification() || appNotificationModel.isBookingCancelledByRider()) {
            BookingRequestTable.getInstance().deleteBookingRequest(appNotificationModel.getBookingId());
        }
    }

    /**
     * The table update runs before any notification is built, so the stored requests already
     * reflect the push. The method returns early for a new booking and for an admin alert with a
     * non-blank large image; an admin alert without an image, and every other type, falls through
     * to the simple notification.
     */
    private void sendNotification(AppNotificationModel appNotificationModel) {
        handleNotification(appNotificationModel);

        if (appNotificationModel.isNewBookingNotification()) {
            sendNewBookingNotification(appNotificationModel);
            return;
        } else if (appNotificationModel.isAdminAlert()) {
            String imageLarge = appNotificationModel.getImageLarge();
            // A blank or missing image URL drops to the simple path instead of starting a
            // download.
            if (imageLarge != null && imageLarge.trim().length() > 0) {
                //-----generate custom notification-----
                GeneratePictureNotification generatePictureNotification = new GeneratePictureNotification(appNotificationModel);
                // The task posts its own notification from onPostExecute, so returning here keeps
                // a second, plain notification from being posted for the same alert.
                generatePictureNotification.execute();
                return;
            }
        }
        //-----generate simple notification-----
        String title = appNotificationModel.getTitle();
        String message = appNotificationModel.getMessage();
        Bundle bundle = appNotificationModel.getBundle();

        // The launcher action and category with NEW_TASK start SplashActivity as a fresh launch
        // from outside an activity; the extras carry the push fields.
        Intent intent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // notification attributes
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Only cancellation pushes use their booking id as notification id; every other type stays
        // at 0 and so replaces the previous one. For booking 57 the new-booking card was posted
        // under id 57, so a rider cancel for 57 replaces that card with this plain message.
        long bookingId = 0;
        if (appNotificationModel.isBookingCancelledByRider() || appNotificationModel.isAutoCancelBookingNotification()) {
            bookingId = appNotificationModel.getBookingId();
        }
        // The notification id is also the request code, so a notification shown under another id
        // keeps its own content intent; FLAG_UPDATE_CURRENT gives the one it replaces the new bundle.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) bookingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(alarmSound);

        mBuilder.setContentTitle(title).setContentText(message);
        mBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.colorPrimaryDark);
            mBuilder.setColor(color);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The long id is cast to int, which keeps its low 32 bits: booking 4294967353 (2^32 + 57)
        // is posted under id 57.
        notificationManager.notify((int) bookingId, mBuilder.build());
    }

    /**
     * Posts a custom card showing the pickup address with Accept and Reject buttons, under the
     * booking id as notification id so later pushes about the same booking replace it. It plays
     * the raw newbooking sound rather than the default notification sound.
     */
    private void sendNewBookingNotification(AppNotificationModel appNotificationModel) {
        Bundle bundle = appNotificationModel.getBundle();
        Intent intent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        long bookingId = appNotificationModel.getBookingId();
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) bookingId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = MediaplayerHandler.getInstance(MyApplication.getInstance()).getUriFromResource(R.raw.newbooking);

        // Collapsed and expanded views inflate the same layout and get identical text and click
        // intents, so the card looks the same in both states.
        RemoteViews smallContentView = new RemoteViews(getPackageName(), R.layout.layout_booking_notification);
        RemoteViews largeContentView = new RemoteViews(getPackageName(), R.layout.layout_booking_notification);

        smallContentView.setTextViewText(R.id.tv_pickup_address, appNotificationModel.getPickupAddress());
        largeContentView.setTextViewText(R.id.tv_pickup_address, appNotificationModel.getPickupAddress());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(alarmSound);

        mBuilder.setCustomContentView(smallContentView)
                .setCustomBigContentView(largeContentView)
                .setShowWhen(false);

        // Button taps start NewBookingService directly, without opening the app. Both intents
        // carry the same booking id extra, so the action string is the only thing telling a reject
        // from an accept.
        Intent rejectBookingIntent = NewBookingService.createIntent(this);
        rejectBookingIntent.setAction("reject");
        rejectBookingIntent.putExtra(KEY_BOOKING_ID, bookingId);
        // The distinct actions "reject" and "accept" keep these two service intents apart, and the
        // booking id as request code keeps them apart from another booking's. FLAG_ONE_SHOT lets
        // each fire only once.
        PendingIntent pendingIntentRejectBooking = PendingIntent.getService(this, (int) bookingId, rejectBookingIntent, PendingIntent.FLAG_ONE_SHOT);
        smallContentView.setOnClickPendingIntent(R.id.tv_reject, pendingIntentRejectBooking);
        largeContentView.setOnClickPendingIntent(R.id.tv_reject, pendingIntentRejectBooking);

        Intent acceptBookingIntent = NewBookingService.createIntent(this);
        acceptBookingIntent.setAction("accept");
        acceptBookingIntent.putExtra(KEY_BOOKING_ID, bookingId);
        PendingIntent pendingIntentAcceptBooking = PendingIntent.getService(this, (int) bookingId, acceptBookingIntent, PendingIntent.FLAG_ONE_SHOT);
        smallContentView.setOnClickPendingIntent(R.id.tv_accept, pendingIntentAcceptBooking);
        largeContentView.setOnClickPendingIntent(R.id.tv_accept, pendingIntentAcceptBooking);

        // A tap outside the buttons opens SplashActivity with the push extras, as the simple
        // notification does.
        mBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.colorPrimaryDark);
            mBuilder.setColor(color);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) bookingId, mBuilder.build());
    }

    /**
     * Downloads the admin alert image off the main thread, then posts from the main thread; being
     * non-static, it holds the enclosing service instance that builds the notification.
     */
    public class GeneratePictureNotification extends AsyncTask<Void, Void, Bitmap> {

        AppNotificationModel appNotificationModel;

        public GeneratePictureNotification(AppNotificationModel appNotificationModel) {
            this.appNotificationModel = appNotificationModel;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            // The URL is checked again because this public task can be started on its own.
            // FutureTarget.get blocks this worker thread until a 200x200 bitmap is ready; an
            // interrupt or a load failure yields null.
            String imageLarge = appNotificationModel.getImageLarge();
            if (imageLarge != null && imageLarge.trim().length() > 0) {
                try {
                    FutureTarget<Bitmap> futureTarget = Glide.with(AppNotificationMessagingService.this.getApplication())
                            .load(imageLarge)
                            .asBitmap()
                            .into(200, 200);
                    return futureTarget.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                return null;
            }
            return null;
        }

        /**
         * Runs on the main thread and always posts, so a failed download still gives a
         * notification, just without the image.
         */
        @Override
        protected void onPostExecute(final Bitmap bitmap) {
            super.onPostExecute(bitmap);
            sendPictureNotification(appNotificationModel, bitmap);
        }
    }

    /**
     * Uses 0 both as notification id and as PendingIntent request code, the same values a
     * non-cancellation simple notification uses, so the two kinds replace each other.
     * PendingIntent matching ignores extras, so FLAG_UPDATE_CURRENT also swaps this alert's bundle
     * into any notification already showing under request code 0.
     */
    public void sendPictureNotification(AppNotificationModel appNotificationModel, Bitmap bitmap) {
        Bundle bundle = appNotificationModel.getBundle();
        Intent intent = new Intent(this, SplashActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int notificationId = 0;

        RemoteViews smallContentView = new RemoteViews(getPackageName(), R.layout.layout_image_notification_small);
        RemoteViews largeContentView = new RemoteViews(getPackageName(), R.layout.layout_image_notification_big);

        smallContentView.setTextViewText(R.id.tv_title, appNotificationModel.getTitle());
        largeContentView.setTextViewText(R.id.tv_title, appNotificationModel.getTitle());

        smallContentView.setTextViewText(R.id.tv_message, appNotificationModel.getMessage());
        largeContentView.setTextViewText(R.id.tv_message, appNotificationModel.getMessage());

        // Without a bitmap only the collapsed view hides its image container; the expanded view
        // keeps its layout as inflated, with no image set.
        if (bitmap != null) {
            smallContentView.setImageViewBitmap(R.id.iv_image, bitmap);
            largeContentView.setImageViewBitmap(R.id.iv_image, bitmap);
            smallContentView.setViewVisibility(R.id.ll_image_layout, View.VISIBLE);
        } else {
            smallContentView.setViewVisibility(R.id.ll_image_layout, View.GONE);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher_notification)
                .setAutoCancel(true)
                .setSound(alarmSound);

        mBuilder.setCustomContentView(smallContentView)
                .setCustomBigContentView(largeContentView)
                .setShowWhen(false);

        mBuilder.setContentIntent(contentIntent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getResources().getColor(R.color.colorPrimaryDark);
            mBuilder.setColor(color);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, mBuilder.build());

    }
}
