/*
 * Drives SignUpActivity through its pickers and fields, then through the OTP dialog found by its
 * fragment tag. The server's OTP is read from the latest toast. A code certain to differ is
 * submitted first and must be refused, storing no user and starting nothing. The right code then
 * stores the new driver and opens MainActivity.
 */
package com.driver.ui.signup;

import android.support.v4.app.DialogFragment;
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
 * Sign-up: country, state and city from the pickers (each list fetched for the choice before it),
 * the OTP the server sends is shown, the OTP dialog refuses a wrong one in the server's words, and
 * the right one stores the new driver and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private SignUpActivity signUp;

    private void type(int id, String text) {
        ((EditText) signUp.findViewById(id)).setText(text);
    }

    @Test
    public void signUpWithTheOtpLogsTheNewDriverIn() {
        signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Pickers go country, state, then city, since each list is fetched for the choice before
        // it; index 0 takes the first entry each time.
        fx.pickItem(signUp.findViewById(R.id.ll_country), 0);
        fx.pickItem(signUp.findViewById(R.id.ll_state), 0);
        fx.pickItem(signUp.findViewById(R.id.ll_city), 0);
        assertEquals("Bengaluru", ((TextView) signUp.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("+91", ((TextView) signUp.findViewById(R.id.tv_country_code)).getText().toString());
        type(R.id.et_fname, "Ravi");
        type(R.id.et_lname, "Kumar");
        type(R.id.et_pass, "secret1");
        type(R.id.et_cPass, "secret1");
        type(R.id.et_mobile, "9876543210");
        signUp.findViewById(R.id.tv_next).performClick();
        fx.waitFor("the OTP dialog", () -> signUp.getSupportFragmentManager().findFragmentByTag("VerifyOtpDialog") != null);

        // The toast reads "OTP: " followed by the code, so removing that prefix leaves the code
        // itself.
        String otp = ShadowToast.getTextOfLatestToast().replace("OTP: ", "");
        DialogFragment otpDialog = (DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("VerifyOtpDialog");
        // The wrong code is "1111" when the real one is "0000", and "0000" otherwise, so it never
        // matches.
        AppFixture.submitOtp(otpDialog.getView(), otp.equals("0000") ? "1111" : "0000");
        fx.waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The OTP is not correct", AppFixture.alertMessage());
        // After a refusal no user model is stored and no activity has been started.
        assertNull(fx.app.getUserModel());
        assertNull(shadowOf(fx.app).getNextStartedActivity());

        AppFixture.submitOtp(otpDialog.getView(), otp);
        fx.waitFor("the new driver", () -> fx.app.getUserModel() != null);
        assertEquals("9876543210", fx.app.getUserModel().getPhone());
        fx.opened(MainActivity.class);
        // The fixture's user and password are set to the new account, the country code plus the
        // mobile number and the typed password, before driver() reads its record.
        fx.user = "+919876543210";
        fx.password = "secret1";
        assertEquals("Bengaluru", fx.driver().getAsJsonObject("city").get("city_name").getAsString());
    }
}
