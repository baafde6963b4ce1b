/*
 * Opens LoginActivity before each test and takes its Validate, then calls each rule on throwaway
 * views. field builds an EditText holding some text, and picked builds a TextView with text and a
 * tag. Every call here is expected to fail; refusal asserts that and returns the message of the
 * error dialog the failure opened, which is compared to the exact wording.
 */
package com.driver.ui.utilities;

import android.widget.EditText;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.model.UserModel;
import com.driver.ui.login.LoginActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The input rules of the sign-up, login, new-password and profile screens (Validate, through an
 * activity's error dialog), where they refuse; what passes, the job tests pass.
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
        // The Validate comes from the activity, so its error dialog opens on that screen for
        // refusal to read.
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
        // The tag marks a picked choice: with a null tag the view counts as nothing picked, even
        // when it shows text.
        view.setTag(tag);
        return view;
    }

    /** The message the error dialog shows for a refused input. */
    private static String refusal(boolean passed) {
        assertFalse(passed);
        // The dialog is read right after the failing call, so each assertion sees the message of
        // its own input.
        return AppFixture.dialogMessage();
    }

    @Test
    public void loginAndPasswordRules() {
        assertEquals("Please enter your valid email / mobile number.", refusal(validate.validEmailOrMobile(field("  "))));
        // Six digits is one below the 7-digit minimum.
        assertEquals("Mobile number should contain 7 to 15 digits.", refusal(validate.validEmailOrMobile(field("123456"))));
        // a leading '+' makes it an email
        assertEquals("You have entered an invalid email address.", refusal(validate.validEmailOrMobile(field("+919876543210"))));
        assertEquals("Please enter your mobile number.", refusal(validate.validMobileNumber(field(""))));
        // The hyphen makes this mobile number invalid.
        assertEquals("You have entered an invalid mobile number.", refusal(validate.validMobileNumber(field("98765-4321"))));

        assertEquals("Please enter your password.", refusal(validate.validPassword(field(""))));
        assertEquals("Your password can't start or end with a blank space.", refusal(validate.validPassword(field(" secret"))));
        // Five characters is one under the 6-character minimum.
        assertEquals("You must be provide at least 6 to 30 characters for password.", refusal(validate.validPasswordLength(field("abcde"))));
        // At eight characters the length passes, but the trailing blank is refused.
        assertEquals("Your password can't start or end with a blank space.", refusal(validate.validPasswordLength(field("secret1 "))));
        assertEquals("Please enter your confirm password.", refusal(validate.validConfirmPassword("secret1", field(""))));
        // The comparison is case-sensitive: "Secret1" does not match "secret1".
        assertEquals("Password and confirm password does not match.", refusal(validate.validConfirmPassword("secret1", field("Secret1"))));
        assertEquals("Please enter your OTP.", refusal(validate.validOtp("", 4)));
        // Three digits against a required length of 4 is refused as invalid.
        assertEquals("You have entered an invalid OTP.", refusal(validate.validOtp("123", 4)));
    }

    @Test
    public void nameAndPlaceRules() {
        assertEquals("Please enter your first name.", refusal(validate.validFirstName(field("   "))));
        // " Ra " is refused with the 3 to 20 length message.
        assertEquals("First name should be 3 to 20 Alphabetic Characters only.", refusal(validate.validFirstName(field(" Ra "))));
        assertEquals("Last name should be 3 to 20 Alphabetic Characters only.",
                refusal(validate.validLastName(field("abcdefghij0123456789abcdefghij0"))));

        TextView none = picked("", null), india = picked("India", new Object()), state = picked("Karnataka", new Object());
        // "India" is shown but has no tag, so no country counts as selected.
        assertEquals("Please select Country.", refusal(validate.validCountry(picked("India", null), true)));
        // A state with no country picked is refused for the country first.
        assertEquals("Please select Country first.", refusal(validate.validState(none, state, true)));
        assertEquals("Please select State.", refusal(validate.validState(india, none, true)));
        assertEquals("Please select State first.", refusal(validate.validCity(india, none, none, true)));
        assertEquals("Please select City.", refusal(validate.validCity(india, state, none, true)));
        assertEquals("Select mobile code.", refusal(validate.validMobileCode(picked(" ", null), false)));

        // A new UserModel carries no profile photo, so the photo rule refuses it.
        assertEquals("Please select a photo of your Profile photo.", refusal(validate.validDriverImage(new UserModel())));
    }
}
