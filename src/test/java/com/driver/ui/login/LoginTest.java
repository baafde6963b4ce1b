package com.driver.ui.login;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in from the login screen: a phone number takes the code picked in the country picker, the
 * server's refusal (an unknown number, a wrong password) stays on the screen in its own words, and
 * the right password stores the driver, logs it in on the server and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private LoginActivity login;

    private void open() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signIn(String user, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(user);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.tv_sign_in).performClick();
        fx.waitFor("the login's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before || login.isFinishing());
    }

    @Test
    public void phoneLoginWithThePickedCodeOpensTheMainScreen() {
        fx.signUp();
        fx.data(fx.post("logout", null));
        open();

        ((EditText) login.findViewById(R.id.et_email)).setText("9876500001");
        TextView code = login.findViewById(R.id.tv_country_code);
        assertEquals(View.VISIBLE, code.getVisibility());
        fx.pickItem(code, 1);
        assertEquals("+971", code.getText().toString());
        signIn("9876500001", "secret12");
        assertEquals("No driver is registered with +9719876500001", AppFixture.alertMessage());

        fx.pickItem(code, 0);
        signIn("9876500001", "secret12");
        assertEquals("Welcome back, Ravi", ShadowToast.getTextOfLatestToast());
        assertEquals("+919876500001", fx.app.getUserModel().getMobile_code() + fx.app.getUserModel().getPhone());
        fx.opened(MainActivity.class);
        assertEquals("Ravi", fx.driver().get("firstname").getAsString()); // logged in again on the server
    }

    @Test
    public void wrongPasswordStaysOnLogin() {
        fx.signUp();
        open();
        signIn("ravi1@example.com", "secret13");
        assertEquals("The password is not correct", AppFixture.alertMessage());
        assertNull(fx.app.getUserModel());
        assertNull(shadowOf(fx.app).getNextStartedActivity());
    }
}
