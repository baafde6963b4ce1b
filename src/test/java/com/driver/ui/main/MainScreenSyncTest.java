/*
 * Runs MainActivity under Robolectric and checks three things it keeps in step with the servers.
 * On start, the token in NotificationPrefs must match the device_token the server holds for the
 * driver, and a DialogAppUpdater prompt naming the served version must appear. After the offers
 * screen and back, the home header must show a name changed on the server, and the stored user
 * must take the new email. With both location permissions denied, no map handler is made and back
 * finishes the activity.
 */
package com.driver.ui.main;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import com.appupdater.DialogAppUpdater;
import com.driver.AppFixture;
import com.driver.R;
import com.driver.model.UserModel;
import com.fcm.NotificationPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.driver.AppFixture.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen keeps in step with the servers: the push token it sends on resume, the
 * driver's detail it fetches again on coming back home, and the update prompt for a newer
 * served version; while the location permission is not given, nothing of it is set up.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenSyncTest {

    @Rule
    public AppFixture fx = new AppFixture();

    @Test
    public void openingSendsThePushTokenAndPromptsANewerServedVersion() {
        fx.readyDriver();
        fx.startMain();
        String token = NotificationPrefs.getInstance(fx.app).getNotificationToken();
        // Asserting non-null first keeps the match below from passing with no token at all.
        assertNotNull(token);
        assertEquals(token, fx.driver().get("device_token").getAsString());

        // The prompt is shown later than the start, so the latest dialog is polled until it is the
        // updater before it is cast to AlertDialog.
        fx.waitFor("the update prompt", () -> ShadowDialog.getLatestDialog() instanceof DialogAppUpdater);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("(1.1.0)"));
    }

    @Test
    public void comingBackHomeBringsTheServersDetail() {
        fx.readyDriver();
        MainActivity main = fx.startMain();
        // The profile is changed on the server only after the screen has started, so only a later
        // fetch can bring these values; the phone is the stored user string without its first
        // three characters.
        fx.data(fx.post("update_profile", json("firstname", "Ramesh", "lastname", "Rao", "mobile_code", "+91",
                "phone", fx.user.substring(3), "email", "ramesh@example.com")));

        fx.tap(main.findViewById(R.id.ll_offers));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); // the back stack handler's delay
        TextView name = main.findViewById(R.id.tv_user_name);
        // The header is rewritten when the fetch answers, so the text is polled rather than read
        // once.
        fx.waitFor("the refreshed name", () -> name.getText().toString().equals("Ramesh Rao"));
        assertEquals("ramesh@example.com", fx.app.getUserPrefs().getLoggedInUser().getEmail());
    }

    @Test
    public void withoutTheLocationPermissionAnUpdatedDriverAndBackAreTaken() {
        UserModel driver = fx.readyDriver();
        shadowOf(fx.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = fx.startMain();
        // Without the permission the activity never creates a map handler.
        assertNull(main.getMapHandler());

        driver.setFirstname("Ramesh");
        fx.app.getUserPrefs().updateLoggedInUser(driver);
        // Even with the stored user just updated, back from home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
