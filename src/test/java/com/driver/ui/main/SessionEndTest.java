/*
 * Checks the two ways the main screen ends a session. Both are judged by loginOpened: a
 * LoginActivity start was recorded, and neither the application nor the user prefs keep a user.
 * Logout confirmed in ConfirmationDialog also shows a toast and leaves get_driver_detail refused
 * by the server. A password changed on the server makes starting MainActivity end the session by
 * itself, and the Login built from the recorded intent shows the server's message.
 */
package com.driver.ui.main;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.login.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The session ends: logout from the side menu, confirmed, logs the driver out on the server and
 * opens Login with nothing stored; a stored password the server refuses does the same by itself,
 * and Login then shows the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /**
     * Returns the recorded intent so a test can start Login with it and check what it shows.
     */
    private Intent loginOpened() {
        Intent next = fx.opened(LoginActivity.class);
        assertNull(fx.app.getUserModel());
        assertNull(fx.app.getUserPrefs().getLoggedInUser());
        return next;
    }

    @Test
    public void logoutFromTheSideMenu() {
        fx.readyDriver();
        MainActivity main = fx.startMain();
        main.findViewById(R.id.ll_logout).performClick();
        // Idling runs the pending fragment transaction, so the confirmation can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        assertEquals(main.getString(R.string.logout_msg), AppFixture.text(confirm.getView(), R.id.tv_mobile));
        // In this dialog tv_call_now is the confirming button.
        confirm.getView().findViewById(R.id.tv_call_now).performClick();

        loginOpened();
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
        // The server now refuses the driver's detail with this message, so the logout took effect
        // there too.
        assertEquals("You are logged out: log in again", fx.get("get_driver_detail").get("message").getAsString());
    }

    @Test
    public void aRefusedPasswordLogsOutWithTheServersMessage() {
        fx.readyDriver();
        fx.data(fx.post("update_profile", AppFixture.json("firstname", "Ravi", "lastname", "Kumar",
                "mobile_code", "+91", "phone", "9876500001", "password", "changed1"))); // on another device
        // No click is needed: starting with the stale stored password is enough to reach Login.
        fx.startMain();

        Intent next = loginOpened();
        // Login is built from the recorded intent, and its message dialog is read straight after
        // setup.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals("Your login is no longer valid: log in again", AppFixture.dialogMessage());
    }
}
