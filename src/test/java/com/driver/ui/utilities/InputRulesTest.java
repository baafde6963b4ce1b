package com.driver.ui.utilities;

import android.widget.EditText;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.model.UserModel;
import com.driver.ui.login.LoginActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The input rules of the sign-up, login, new-password and profile screens (Validate, through an
 * activity's error dialog) and the base activity's phone and email checks, where they refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class InputRulesTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private LoginActivity screen;
    private Validate validate;

    @Before
    public void open() {
        screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        validate = screen.getValidate();
    }

    private EditText field(String text) {
        EditText field = new EditText(screen);
        field.setText(text);
        return field;
    }

    private TextView picked(String text, Object tag) {
        TextView view = new TextView(screen);
        view.setText(text);
        view.setTag(tag);
        return view;
    }

    /** The message the error dialog shows for a refused input. */
    private String refusal(boolean passed) {
        assertFalse(passed);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString();
    }

    @Test
    public void loginAndPasswordRules() {
        assertEquals("Please enter your valid email / mobile number.", refusal(validate.validEmailOrMobile(field("  "))));
        assertEquals("Mobile number should contain 7 to 15 digits.", refusal(validate.validEmailOrMobile(field("123456"))));
        assertTrue(validate.validEmailOrMobile(field("1234567")));
        // a leading '+' makes it an email
        assertEquals("You have entered an invalid email address.", refusal(validate.validEmailOrMobile(field("+919876543210"))));
        assertEquals("Please enter your valid email.", refusal(validate.validEmailAddress(field(" "))));
        assertEquals("Please enter your mobile number.", refusal(validate.validMobileNumber(field(""))));
        assertTrue(validate.validMobileNumber(field("+12345678901234")));
        assertEquals("Mobile number should contain 7 to 15 digits.", refusal(validate.validMobileNumber(field("+123456789012345"))));
        assertEquals("You have entered an invalid mobile number.", refusal(validate.validMobileNumber(field("98765-4321"))));

        assertEquals("Please enter your password.", refusal(validate.validPassword(field(""))));
        assertEquals("Your password can't start or end with a blank space.", refusal(validate.validPassword(field(" secret"))));
        String tooShort = "You must be provide at least 6 to 30 characters for password.";
        assertEquals(tooShort, refusal(validate.validPasswordLength(field("abcde"))));
        assertTrue(validate.validPasswordLength(field("abcdef")));
        assertEquals(tooShort, refusal(validate.validPasswordLength(field("abcdefghij0123456789abcdefghij0"))));
        assertEquals("Your password can't start or end with a blank space.", refusal(validate.validPasswordLength(field("secret1 "))));
        assertEquals("Please enter your confirm password.", refusal(validate.validConfirmPassword("secret1", field(""))));
        assertEquals("Password and confirm password does not match.", refusal(validate.validConfirmPassword("secret1", field("Secret1"))));
        assertEquals("Please enter your OTP.", refusal(validate.validOtp("", 4)));
        assertEquals("You have entered an invalid OTP.", refusal(validate.validOtp("123", 4)));
    }

    @Test
    public void nameAndPlaceRules() {
        assertEquals("Please enter your first name.", refusal(validate.validFirstName(field("   "))));
        assertEquals("First name should be 3 to 20 Alphabetic Characters only.", refusal(validate.validFirstName(field(" Ra "))));
        assertEquals("Last name should be 3 to 20 Alphabetic Characters only.",
                refusal(validate.validLastName(field("abcdefghij0123456789abcdefghij0"))));

        TextView none = picked("", null), india = picked("India", new Object()), state = picked("Karnataka", new Object());
        assertEquals("Please select Country.", refusal(validate.validCountry(picked("India", null), true)));
        assertTrue(validate.validCountry(picked("India", null), false));
        assertEquals("Please select Country first.", refusal(validate.validState(none, state, true)));
        assertEquals("Please select State.", refusal(validate.validState(india, none, true)));
        assertEquals("Please select State first.", refusal(validate.validCity(india, none, none, true)));
        assertEquals("Please select City.", refusal(validate.validCity(india, state, none, true)));
        assertEquals("Select mobile code.", refusal(validate.validMobileCode(picked(" ", null), false)));

        String noPhoto = "Please select a photo of your Profile photo.";
        assertEquals(noPhoto, refusal(validate.validDriverImage(null)));
        assertEquals(noPhoto, refusal(validate.validDriverImage(new UserModel())));
        assertTrue(validate.validDriverImage(new Gson().fromJson("{\"driver_image\":{\"image\":\"\"}}", UserModel.class)));
    }

    @Test
    public void phoneAndEmailChecks() {
        assertTrue(screen.isPhoneNumber("+4412345"));
        assertFalse(screen.isPhoneNumber("12-34"));
        assertFalse(screen.isPhoneNumber("+"));
        assertTrue(screen.checkValidPhoneNumber("+1 555-1234"));
        assertFalse(screen.checkValidPhoneNumber("555123"));
        assertFalse(screen.checkValidPhoneNumber("+1 555-123-45678"));
        assertTrue(screen.isValidEmail("ravi.k@example.co.in"));
        assertFalse(screen.isValidEmail(""));
        assertFalse(screen.isValidEmail("ravi@"));
    }
}
