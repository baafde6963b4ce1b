/*
 * Feeds pushes to AppNotificationMessagingService through AppFixture.push as string-valued data
 * fields, then runs the main looper so whatever the service posted is handled. Foreground tests
 * start the main screen from AppFixture and check the MessageDialog text, the app's user model and
 * the driver as the server holds it. The background test calls fx.background() first and reads the
 * NotificationManager's posted notifications and their content intents.
 */
package com.driver.fcm;

import android.app.Notification;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.CompoundButton;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.database.tables.BookingRequestTable;
import com.driver.model.UserModel;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.dialog.pickup_request.PickupRequestDialog;
import com.driver.ui.main.dialog.message.MessageDialog;
import com.driver.ui.splash.SplashActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each kind of push: with the app open the main screen shows or applies it and nothing goes to the
 * notification tray; in the background it becomes a notification that opens the app with its data.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /**
     * Arguments go in key, value pairs; AppFixture.json turns them into a JsonObject and fx.push
     * copies every value into the bundle as a string. Idling afterwards runs what the service
     * posted to the main looper.
     */
    private void push(Object... keysAndValues) {
        fx.push(AppFixture.json(keysAndValues));
        ShadowLooper.idleMainLooper();
    }

    /**
     * The dialog is found by its simple class name as tag and read as "title: message", e.g.
     * "Heavy rain: Drive safely".
     */
    private static String message(MainActivity main) {
        MessageDialog dialog = (MessageDialog) main.getFm().findFragmentByTag(MessageDialog.class.getSimpleName());
        return AppFixture.text(dialog.getView(), R.id.tv_title) + ": " + AppFixture.text(dialog.getView(), R.id.tv_message);
    }

    /**
     * Offline is checked in three places: the activity's user model, the online switch, and the
     * server's is_online field, which must read "N".
     */
    private void waitOffline(MainActivity main) {
        fx.waitFor("offline", () -> !main.getUserModel().isOnline());
        assertFalse(((CompoundButton) main.findViewById(R.id.sw_online_status)).isChecked());
        assertEquals("N", fx.driver().get("is_online").getAsString());
    }

    @Test
    public void messagesWhileTheAppIsOpen() {
        fx.readyDriver();
        MainActivity main = fx.startMain();
        push("noti_type", "adminalert", "title", "Heavy rain", "message", "Drive safely");
        assertEquals("Heavy rain: Drive safely", message(main));

        // Home is turned on first so that the false read after the push can only come from the
        // push.
        fx.app.getUserModel().setHome_enable("Y");
        push("noti_type", "home_auto_disable", "title", "Go-to-home off", "message", "You reached home");
        assertEquals("Go-to-home off: You reached home", message(main));
        assertFalse(fx.app.getUserModel().isHomeEnabled());

        // A notification posted with the booking's id 7 must be gone after the autocancel push for
        // booking 7, so the tray is expected to be empty.
        fx.notifications().notify(7, new Notification());
        push("noti_type", "autocancel_booking", "booking_id", "7", "title", "Expired", "message", "Nobody answered");
        assertTrue(shadowOf(fx.notifications()).getAllNotifications().isEmpty());

        push("noti_type", "new_booking", "booking_id", "8", "pickupaddress", "MG Road", "booking_date", "1700000000",
                "noti_time", "1700000000", "status", "0"); // no coordinates: no request to show
        // Here the dialog is looked up by the full class name, not the simple name message() uses.
        assertNull(main.getFm().findFragmentByTag(PickupRequestDialog.class.getName()));
    }

    @Test
    public void driverDocumentPushesUpdateTheDriver() {
        // The driver must be online with its taxi for the rejection to be seen taking it offline.
        MainActivity main = fx.onlineMain("I");
        push("noti_type", "driver_doc", "title", "Licence rejected", "message", "Upload it again",
                "document_type", "DL", "document_status", "R");
        assertEquals("Licence rejected: Upload it again", message(main));
        assertEquals("R", fx.app.getUserModel().getDriving_license().getStatus());
        waitOffline(main);

        // The driver is fetched from the server and only its licence number is altered, so the new
        // number exists only in json_data; reading it back shows the user model was filled from
        // the push.
        JsonObject approved = fx.driver();
        approved.getAsJsonObject("driving_license").addProperty("document_number", "KA0120190009999");
        push("noti_type", "driver_doc_approved", "title", "Approved", "message", "Your documents are approved",
                "driver_id", approved.get("driver_id").getAsString(), "json_data", approved.toString());
        assertEquals("KA0120190009999", fx.app.getUserModel().getDriving_license().getDocument_number());
    }

    @Test
    public void taxiDocumentRejectedTakesTheTaxiOffline() {
        MainActivity main = fx.onlineMain("I");
        // The model is held from before the push, so the following assertion expects the taxi in
        // that same object to have changed.
        UserModel driver = fx.app.getUserModel();
        push("noti_type", "taxi_doc", "title", "Permit rejected", "message", "Upload it again",
                "taxi_id", String.valueOf(driver.getOnlineTaxi().getTaxi_id()), "document_status", "R");
        assertFalse(driver.getOnlineTaxi().isTaxiVerified());
        waitOffline(main);

        // This push carries no taxi_id; only the dialog it shows is checked.
        push("noti_type", "taxi_doc_approved", "title", "Permit approved", "message", "Drive on");
        assertEquals("Permit approved: Drive on", message(main));
    }

    @Test
    public void pushesInTheBackgroundBecomeNotifications() {
        // With no foreground process listed, every push that follows goes to the notification tray
        // instead of the main screen.
        fx.background();
        push("noti_type", "new_booking", "booking_id", "7", "title", "New ride request", "message", "Asha waits",
                "pickupaddress", "MG Road", "latitude_from", "12.97", "longitude_from", "77.59",
                "booking_date", "1700000000", "noti_time", "1700000000", "status", "0"); // stored and notified: PickupRequestTest
        push("noti_type", "new_booking", "booking_id", "8", "pickupaddress", "Hebbal", "latitude_from", "13.03",
                "longitude_from", "77.59", "booking_date", "1700000000", "noti_time", "1700000000", "status", "0");
        // Booking 8's push came after 7's, yet notification 7 still opens with booking_id 7:
        // request notifications are read back under their booking id, so 8 does not replace 7.
        assertEquals("7", shadowOf(shadowOf(fx.notifications()).getNotification(7).contentIntent).getSavedIntent().getStringExtra("booking_id"));

        // Cancelling 7 removes its stored request, leaving only 8, and replaces notification 7
        // with the cancellation's title.
        push("noti_type", "ridercancel_booking", "booking_id", "7", "title", "Booking cancelled", "message", "The rider cancelled");
        assertEquals(1, BookingRequestTable.getInstance().getBooingRequests().size()); // 8 waits
        assertEquals("Booking cancelled", shadowOf(fx.notifications()).getNotification(7).extras.getString(NotificationCompat.EXTRA_TITLE));

        push("noti_type", "adminalert", "title", "Heavy rain", "message", "Drive safely");
        // The admin alert is read under id 0, not under any booking id.
        assertEquals("Heavy rain", shadowOf(fx.notifications()).getNotification(0).extras.getString(NotificationCompat.EXTRA_TITLE));

        push("noti_type", "driver_doc", "title", "Licence rejected", "message", "Upload it again", "document_type", "DL");
        // The document push is read under the same id 0 as the alert, so it is expected to have
        // replaced the alert.
        Notification notification = shadowOf(fx.notifications()).getNotification(0);
        assertEquals("Upload it again", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        // Tapping it opens SplashActivity with the document type carried along as an extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("DL", opens.getStringExtra("document_type"));
    }
}
