/*
 * Drives both screens with Robolectric against the fixture's server. ForgotPasswordActivity sends
 * the number and opens NewPasswordActivity, which is then built from that intent. The OTP is read
 * from the toast; a different code is tried first, then the real one. A server login with the new
 * password confirms the change.
 */
package com.driver.ui.forgot;

import android.content.Intent;
import android.widget.EditText;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.login.LoginActivity;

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
 * Forgot password: the number gets an OTP (shown), the new-password screen refuses a wrong OTP in
 * the server's words, and with the right one the server takes the new password and Login opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /**
     * Fills both password fields with the same value, so only the OTP can make the server refuse.
     */
    private static void submit(NewPasswordActivity screen, String otp) {
        ((EditText) screen.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) screen.findViewById(R.id.et_confirm_password)).setText("newpass1");
        AppFixture.submitOtp(screen.getWindow().getDecorView(), otp);
    }

    @Test
    public void theOtpSetsANewPassword() {
        fx.signUp();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        ((EditText) forgot.findViewById(R.id.et_mobile)).setText("9876500001");
        forgot.findViewById(R.id.tv_submit).performClick();
        Intent next = fx.opened(NewPasswordActivity.class);
        // The toast reads "OTP: " followed by the code, and stripping the prefix leaves just the
        // code.
        String otp = ShadowToast.getTextOfLatestToast().replace("OTP: ", "");
        NewPasswordActivity screen = Robolectric.buildActivity(NewPasswordActivity.class, next).setup().get();

        // Picks a code certain to differ from the real one: 1111 when the OTP is 0000, otherwise
        // 0000.
        submit(screen, otp.equals("0000") ? "1111" : "0000");
        fx.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The OTP is not correct", AppFixture.alertMessage());
        // No activity was started, so the refusal kept the new-password screen open.
        assertNull(shadowOf(fx.app).getNextStartedActivity());

        submit(screen, otp);
        fx.opened(LoginActivity.class);
        // Logging in on the server with newpass1 checks that the new password took effect there,
        // not only that Login opened.
        fx.data(fx.post("login", AppFixture.json("email", "+919876500001", "password", "newpass1")));
    }
}
