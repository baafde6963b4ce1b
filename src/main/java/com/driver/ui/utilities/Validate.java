/*
 * Checks driver sign-up, profile and taxi form input. Each public check returns false at its first
 * failing rule and passes a fixed English message to showErrorMessage, which forwards it to the
 * activity's showErrorMsg. The chained checks (state, city, taxi model) test the parent selections
 * first, so the message names the earliest missing field. Selection checks take an auto-complete
 * flag. When it is set, a non-null view tag is required. Otherwise, non-blank text is required.
 */
package com.driver.ui.utilities;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.model.CityModel;
import com.driver.model.TaxiDocumentModel;
import com.driver.model.UserDocumentModel;
import com.driver.model.UserModel;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * The activity is used only to show messages and to read one string resource.
 */
public class Validate {
    private static final String EMAIL_MSG_EMPTY = "Please enter your valid email.";
    private static final String EMAIL_MSG_INVALID = "You have entered an invalid email address.";
    private static final String EMAIL_OR_MOBILE_MSG_EMPTY = "Please enter your valid email / mobile number.";

    private static final String MOBILENUMBER_MSG_INVALID = "You have entered an invalid mobile number.";
    private static final String MOBILENUMBER_MSG_EMPTY = "Please enter your mobile number.";
    private static final String MOBILE_CODE_MSG_EMPTY = "Select mobile code.";
    private static final String MOBILENUMBER_VALIDATION = "Mobile number should contain 7 to 15 digits.";

    private static final String PASSWORD_MSG_EMPTY = "Please enter your password.";
    private static final String PASSWORD_MSG_INVALID = "Your password can't start or end with a blank space.";
    private static final String PASSWORD_MSG_INVALID_LENGTH = "You must be provide at least 6 to 30 characters for password.";
    private static final String CONFIRM_PASSWORD_MSG_EMPTY = "Please enter your confirm password.";
    private static final String CONFIRM_PASSWORD_MSG_INVALID = "Password and confirm password does not match.";

    private static final String OTP_MSG_EMPTY = "Please enter your OTP.";
    private static final String OTP_MSG_INVALID = "You have entered an invalid OTP.";

    private static final String COUNTRY_MSG_EMPTY = "Please select Country.";
    private static final String COUNTRY_MSG_VALIDATION = "Please select Country first.";

    private static final String STATE_MSG_EMPTY = "Please select State.";
    private static final String STATE_MSG_VALIDATION = "Please select State first.";

    private static final String CITY_MSG_EMPTY = "Please select City.";
    private static final String CITY_MODEL_MSG_EMPTY = "Service is not available in current city.";

    private static final String FIRST_NAME_MSG_EMPTY = "Please enter your first name.";
    private static final String FIRST_NAME_MSG_INVALID = "Your first name can't start or end with a blank space.";
    private static final String FIRST_NAME_MSG_INVALID_LENGTH = "First name should be 3 to 20 Alphabetic Characters only.";

    private static final String LAST_NAME_MSG_EMPTY = "Please enter your last name.";
    private static final String LAST_NAME_MSG_INVALID = "Your last name can't start or end with a blank space.";
    private static final String LAST_NAME_MSG_INVALID_LENGTH = "Last name should be 3 to 20 Alphabetic Characters only.";

    private static final String DRIVING_LICENSE_IMAGE_MSG_EMPTY = "Please select a photo of your Driving License.";
    private static final String CARD_NUMBER_IMAGE_EMPTY = "Please select a photo of your Pan Card.";
    private static final String AADHAR_CARD_NUMBER_IMAGE_EMPTY = "Please select a photo of your Aadhaar Card.";
    private static final String PROFILE_PHOTO_EMPTY = "Please select a photo of your Profile photo.";
    private static final String CARD_NUMBER_MSG_EMPTY = "Please enter pan card number.";
    private static final String AADHAR_CARD_NUMBER_MSG_EMPTY = "Enter aadhar card number.";

    private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Optional leading '+', then 7 to 15 digits. For example, "+1234567" matches and "12-345678"
     * does not.
     */
    private static final String MOBILE_REGEX = "^[+]?[0-9]{7,15}$";
    // Taxi
    private static final String REGISTRATION_IMAGE_MSG_EMPTY = "Select registration image.";
    private static final String INSURANCE_PHOTO_EMPTY = "Select insurance image.";
    private static final String PERMIT_IMAGE_MSG_EMPTY = "Select permit image.";
    private static final String POLLUTION_IMAGE_MSG_EMPTY = "Select pollution image.";
    private static final String REGISTRATION_NUMBER_MSG_EMPTY = "Enter registeration number.";
    private static final String TAXI_BRAND__EMPTY = "Please select brand.";
    private static final String TAXI_BRAND_VALIDATION = "Please select brand first.";
    private static final String TAXI_MODELS_EMPTY = "Please select model.";
    private static final String LICENSE_PLATE_NUMBER_EMPTY = "Please enter license plate number.";
    private static final String YEAR_EMPTY = "Please select year.";
    private static final String COLOR_EMPTY = "Please select color.";
    private static final String TAXI_IMAGE_MSG_EMPTY = "Please upload taxi image.";
    private static final String AADHAR_CARD_NUMBER_MSG_VALIDATION = "Aadhaar card number should contain 12 digits.";

    private static final String CARD_NUMBER_MSG_VALIDATION = "PAN card number should contain 10 digits.";
    // Document type
    public static final int REGISTRATION_TAXI_DOC = 1;
    public static final int INSURANCE_TAXI_DOC = 2;
    public static final int PERMIT_TAXI_DOC = 3;
    public static final int POLLUTION_TAXI_DOC = 4;
    public static final int DRIVING_LICENSE = 5;
    public static final int PAN_CARD = 6;
    public static final int AADHAR_CARD = 7;
    public static final int TAXI_IMAGE = 8;
    private static final String INVALID_DATE_EMPTY = "Invalid dates";
    private static final String EXPIRY_DATE_EMPTY = "Select expiry date.";

    /**
     * May be null; showErrorMessage then drops messages while the checks still return their
     * results.
     */
    private AppBaseActivity context;

    public Validate(AppBaseActivity activity) {
        this.context = activity;
    }

    /**
     * Input made only of digits goes through the mobile rules. Anything else, including a number
     * with a leading '+', goes through the email rules.
     */
    public boolean validEmailOrMobile(EditText editText) {
        String emailOrMobile = editText.getText().toString().trim();
        if (emailOrMobile.length() == 0) {
            showErrorMessage(EMAIL_OR_MOBILE_MSG_EMPTY);
            return false;
        }
        // Both branches re-read and re-trim the field, so the delegate can show its own message.
        if (TextUtils.isDigitsOnly(emailOrMobile))
            return validMobileNumber(editText);
        else
            return validEmailAddress(editText);
    }

    /**
     * Empty text gets the "enter email" message before the regex check, which would only report
     * "invalid".
     */
    public boolean validEmailAddress(EditText editText) {
        String email = editText.getText().toString().trim();
        if (email.length() == 0) {
            showErrorMessage(EMAIL_MSG_EMPTY);
            return false;
        }
        return validEmailPattern(editText);
    }

    public boolean validEmailPattern(EditText editText) {
        String email = editText.getText().toString().trim();
        if (!Pattern.matches(EMAIL_REGEX, email)) {
            showErrorMessage(EMAIL_MSG_INVALID);
            return false;
        }
        return true;
    }

    /**
     * The length is checked on the trimmed text before the regex. "123456" (6 chars) gets the
     * 7-to-15 message, and "12345a7" passes the length but fails the regex.
     */
    public boolean validMobileNumber(EditText editText) {
        String mobile = editText.getText().toString().trim();
        if (mobile.length() == 0) {
            showErrorMessage(MOBILENUMBER_MSG_EMPTY);
            return false;
        }
        if (mobile.length() < 7 || mobile.length() > 15) {
            showErrorMessage(MOBILENUMBER_VALIDATION);
            return false;
        }
        return validMobilePattern(editText);
    }

    public boolean validMobilePattern(EditText editText) {
        String mobile = editText.getText().toString().trim();
        if (!Pattern.matches(MOBILE_REGEX, mobile)) {
            showErrorMessage(MOBILENUMBER_MSG_INVALID);
            return false;
        }
        return true;
    }

    /**
     * The text is not trimmed, so " abc" fails the blank-space rule instead of being silently
     * accepted.
     */
    public boolean validPassword(EditText editText) {
        String password = editText.getText().toString();
        if (password.length() == 0) {
            showErrorMessage(PASSWORD_MSG_EMPTY);
            return false;
        }
        if (!password.equals(password.trim())) {
            showErrorMessage(PASSWORD_MSG_INVALID);
            return false;
        }
        return true;
    }

    /**
     * Same rules as validPassword plus 6 to 30 characters inclusive. "abc12" (5) fails, "abc123"
     * (6) passes.
     */
    public boolean validPasswordLength(EditText editText) {
        String password = editText.getText().toString();
        if (password.length() == 0) {
            showErrorMessage(PASSWORD_MSG_EMPTY);
            return false;
        }
        if (!password.equals(password.trim())) {
            showErrorMessage(PASSWORD_MSG_INVALID);
            return false;
        }
        if (password.length() < 6 || password.length() > 30) {
            showErrorMessage(PASSWORD_MSG_INVALID_LENGTH);
            return false;
        }
        return true;
    }

    /**
     * The password argument must be non-null. The comparison is exact and case-sensitive, with no
     * trimming on either side.
     */
    public boolean validConfirmPassword(String password, EditText editText) {
        String confirmPassword = editText.getText().toString();
        if (confirmPassword.length() == 0) {
            showErrorMessage(CONFIRM_PASSWORD_MSG_EMPTY);
            return false;
        }
        if (!password.equals(confirmPassword)) {
            showErrorMessage(CONFIRM_PASSWORD_MSG_INVALID);
            return false;
        }
        return true;
    }

    /**
     * The otp must be non-null. Only a minimum length is enforced: with minLength 4, "123" fails
     * and "12345" passes.
     */
    public boolean validOtp(String otp, int minLength) {
        if (otp.length() == 0) {
            showErrorMessage(OTP_MSG_EMPTY);
            return false;
        }
        if (otp.length() < minLength) {
            showErrorMessage(OTP_MSG_INVALID);
            return false;
        }
        return true;
    }

    /**
     * Accepts 3 to 30 characters after trimming. For example, "  Al " trims to "Al" (2) and gets
     * the length message.
     */
    public boolean validFirstName(EditText editText) {
        String firstName = editText.getText().toString().trim();
        if (firstName.length() == 0) {
            showErrorMessage(FIRST_NAME_MSG_EMPTY);
            return false;
        }
        if (!firstName.equals(firstName.trim())) {
            showErrorMessage(FIRST_NAME_MSG_INVALID);
            return false;
        }
        if (firstName.length() < 3 || firstName.length() > 30) {
            showErrorMessage(FIRST_NAME_MSG_INVALID_LENGTH);
            return false;
        }
        return true;
    }

    /**
     * Same rules and range as validFirstName, applied to the last name.
     */
    public boolean validLastName(EditText editText) {
        String lastName = editText.getText().toString().trim();
        if (lastName.length() == 0) {
            showErrorMessage(LAST_NAME_MSG_EMPTY);
            return false;
        }
        if (!lastName.equals(lastName.trim())) {
            showErrorMessage(LAST_NAME_MSG_INVALID);
            return false;
        }
        if (lastName.length() < 3 || lastName.length() > 30) {
            showErrorMessage(LAST_NAME_MSG_INVALID_LENGTH);
            return false;
        }
        return true;
    }

    public boolean validCountry(TextView textView, boolean isAutoComlete) {
        return validCountryValidation(textView, isAutoComlete, COUNTRY_MSG_EMPTY);
    }

    /**
     * The country is checked first with the "select Country first" text, then the state with its
     * own empty message.
     */
    public boolean validState(TextView tvCountry, TextView tvState, boolean isAutoComlete) {
        if (!validCountryValidation(tvCountry, isAutoComlete, COUNTRY_MSG_VALIDATION))
            return false;
        if (!validStateValidation(tvState, isAutoComlete, STATE_MSG_EMPTY))
            return false;
        return true;
    }

    /**
     * Checks country, then state, then city, stopping at the first failure. Missing parents get
     * the "first" wording.
     */
    public boolean validCity(TextView tvCountry, TextView tvState, TextView tvCity, boolean isAutoComlete) {
        if (!validCountryValidation(tvCountry, isAutoComlete, COUNTRY_MSG_VALIDATION))
            return false;
        if (!validStateValidation(tvState, isAutoComlete, STATE_MSG_VALIDATION))
            return false;
        if (!validCityValidation(tvCity, isAutoComlete, CITY_MSG_EMPTY))
            return false;
        return true;
    }

    /**
     * With auto-complete set, typed text is ignored and only the tag matters. Without it,
     * whitespace-only text counts as empty. The caller chooses the message.
     */
    public boolean validCountryValidation(TextView textView, boolean isAutoComlete, String CntryValidation) {
        if (isAutoComlete) {
            if (textView.getTag() == null) {
                showErrorMessage(CntryValidation);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(CntryValidation);
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as validCountryValidation, applied to the state view.
     */
    public boolean validStateValidation(TextView textView, boolean isAutoComlete, String StateValidation) {
        if (isAutoComlete) {
            if (textView.getTag() == null) {
                showErrorMessage(StateValidation);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(StateValidation);
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as validCountryValidation, applied to the city view.
     */
    public boolean validCityValidation(TextView textView, boolean isAutoComlete, String CityValidation) {
        if (isAutoComlete) {
            if (textView.getTag() == null) {
                showErrorMessage(CityValidation);
                return false;
            }
        } else {
            if (textView.getText().toString().trim().isEmpty()) {
                showErrorMessage(CityValidation);
                return false;
            }
        }
        return true;
    }

    /**
     * Same tag-or-text rule, always with the mobile-code message.
     */
    public boolean validMobileCode(TextView tvCntryCode, boolean isAutoComlete) {
        if (isAutoComlete) {
            if (tvCntryCode.getTag() == null) {
                showErrorMessage(MOBILE_CODE_MSG_EMPTY);
                return false;
            }
        } else {
            if (tvCntryCode.getText().toString().trim().isEmpty()) {
                showErrorMessage(MOBILE_CODE_MSG_EMPTY);
                return false;
            }
        }
        return true;
    }

    /**
     * Only a null city model fails. Its contents are not inspected.
     */
    public boolean hasCity(CityModel cityModel) {
        if (!isValidObject(cityModel)) {
            showErrorMessage(CITY_MODEL_MSG_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * Only null fails. The msg argument lets callers choose the wording.
     */
    public boolean isValidDate(Calendar mDatecalendar, String msg) {
        if (mDatecalendar == null) {
            showErrorMessage(msg);
            return false;
        }
        return true;
    }


    public boolean validExpiryDate(Calendar mDatecalendar) {
        if (!isValidDate(mDatecalendar, EXPIRY_DATE_EMPTY)) {
            return false;
        }
        return true;
    }


    /**
     * Both dates must be non-null and the start must not be after the end. Equal instants pass.
     * Any failure shows the same "Invalid dates" text.
     */
    public boolean validDatesValidation(Calendar mStratCalender, Calendar mEndCalender) {
        if (!isValidDate(mStratCalender, INVALID_DATE_EMPTY)) {
            return false;
        }
        if (!isValidDate(mEndCalender, INVALID_DATE_EMPTY)) {
            return false;
        }

        if (mStratCalender.after(mEndCalender)) {
            showErrorMessage(INVALID_DATE_EMPTY);
            return false;
        }
        return true;
    }


    /**
     * Only the registration category requires a number. Every other category id returns true
     * without checking.
     */
    public boolean validDocumentNumber(String taxiDocumentNumber, int categoryId) {
        if (categoryId == REGISTRATION_TAXI_DOC) {
            if (!isValidString(taxiDocumentNumber)) {
                showErrorMessage(REGISTRATION_NUMBER_MSG_EMPTY);
                return false;
            }
        }
        return true;
    }


    /**
     * Categories 1 to 4 and 8 require a document that passes isValidDocument. Any other id,
     * including the user-document ids 5 to 7, returns true.
     */
    public boolean validTaxiDocument(TaxiDocumentModel taxiDocumentModel, int categoryId) {
        switch (categoryId) {
            case REGISTRATION_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)) {
                    showErrorMessage(REGISTRATION_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case INSURANCE_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)) {
                    showErrorMessage(INSURANCE_PHOTO_EMPTY);
                    return false;
                }
                break;
            case PERMIT_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)) {
                    showErrorMessage(PERMIT_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case POLLUTION_TAXI_DOC:
                if (!isValidDocument(taxiDocumentModel)) {
                    showErrorMessage(POLLUTION_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case TAXI_IMAGE:
                if (!isValidDocument(taxiDocumentModel)) {
                    showErrorMessage(TAXI_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
        }
        return true;
    }


    private boolean isValidDocument(TaxiDocumentModel taxiDocumentModel) {
        return taxiDocumentModel != null && taxiDocumentModel.isValidDocument();
    }


    private boolean hasValidImage(TaxiDocumentModel taxiDocumentModel) {
        return taxiDocumentModel != null && taxiDocumentModel.hasValidImage();
    }

    private boolean hasValidImage(UserDocumentModel userDocumentModel) {
        return userDocumentModel != null && userDocumentModel.hasValidImage();
    }

    /**
     * Only categories 5 to 7 are checked, each requiring a model with a valid image. Any other id
     * returns true.
     */
    public boolean validUserDocumentModel(UserDocumentModel userDocumentModel, int categoryId) {
        switch (categoryId) {
            case DRIVING_LICENSE:
                if (!hasValidImage(userDocumentModel)) {
                    showErrorMessage(DRIVING_LICENSE_IMAGE_MSG_EMPTY);
                    return false;
                }
                break;
            case PAN_CARD:
                if (!hasValidImage(userDocumentModel)) {
                    showErrorMessage(CARD_NUMBER_IMAGE_EMPTY);
                    return false;
                }
                break;
            case AADHAR_CARD:
                if (!hasValidImage(userDocumentModel)) {
                    showErrorMessage(AADHAR_CARD_NUMBER_IMAGE_EMPTY);
                    return false;
                }
                break;
        }
        return true;
    }


    /**
     * Null or empty input gets the empty message. Otherwise the length must be exactly 10;
     * characters are not inspected.
     */
    public boolean validPanCardNumber(String panCardNumber) {
        if (!isValidString(panCardNumber)) {
            showErrorMessage(CARD_NUMBER_MSG_EMPTY);
            return false;
        }

        if (panCardNumber.length() != 10) {
            showErrorMessage(CARD_NUMBER_MSG_VALIDATION);
            return false;
        }
        return true;
    }

    /**
     * Null or empty input gets the empty message. Otherwise the length must be exactly 12, with
     * any characters.
     */
    public boolean validAadharCardNumber(String aadharCardNumber) {
        if (!isValidString(aadharCardNumber)) {
            showErrorMessage(AADHAR_CARD_NUMBER_MSG_EMPTY);
            return false;
        }

        if (aadharCardNumber.length() != 12) {
            showErrorMessage(AADHAR_CARD_NUMBER_MSG_VALIDATION);
            return false;
        }
        return true;
    }


    /**
     * Only presence is checked. Any non-empty string passes.
     */
    public boolean validLicenseNumber(String licenseNumber) {
        if (!isValidString(licenseNumber)) {
            showErrorMessage(LICENSE_PLATE_NUMBER_EMPTY);
            return false;
        }

        return true;
    }


    public boolean validBrandModel(TextView brand, boolean isAutoComlete) {
        return validationBrandModel(brand, isAutoComlete, TAXI_BRAND__EMPTY);
    }

    /**
     * Shared by validBrandModel and validTaxiModel, which differ only in the message.
     */
    private boolean validationBrandModel(TextView brand, boolean isAutoComlete, String BrandValidation) {
        if (isAutoComlete) {
            if (brand.getTag() == null) {
                showErrorMessage(BrandValidation);
                return false;
            }
        } else {
            if (brand.getText().toString().trim().isEmpty()) {
                showErrorMessage(BrandValidation);
                return false;
            }
        }
        return true;
    }

    private boolean validationTaxiModel(TextView model, boolean isAutoComlete, String ModelValidation) {
        if (isAutoComlete) {
            if (model.getTag() == null) {
                showErrorMessage(ModelValidation);
                return false;
            }
        } else {
            if (model.getText().toString().trim().isEmpty()) {
                showErrorMessage(ModelValidation);
                return false;
            }
        }
        return true;

    }

    /**
     * The brand is checked before the model, so a missing brand shows "select brand first" even if
     * the model is also missing.
     */
    public boolean validTaxiModel(TextView brand, TextView model, boolean isAutoComlete) {
        if (!validationBrandModel(brand, isAutoComlete, TAXI_BRAND_VALIDATION))
            return false;
        if (!validationTaxiModel(model, isAutoComlete, TAXI_MODELS_EMPTY))
            return false;

        return true;
    }


    /**
     * Besides an empty value, rejects the placeholder text from R.string.Selset_Year, compared
     * ignoring case.
     */
    public boolean validYear(String year) {
        if (!isValidString(year)) {
            showErrorMessage(YEAR_EMPTY);
            return false;
        }
        if (year.equalsIgnoreCase(context.getString(R.string.Selset_Year))) {
            showErrorMessage(YEAR_EMPTY);
            return false;
        }
        return true;
    }

    /**
     * Same tag-or-text rule as the other selection checks, with the color message.
     */
    public boolean validColorOfTaxi(TextView color, boolean isAutoComlete) {
        if (isAutoComlete) {
            if (color.getTag() == null) {
                showErrorMessage(COLOR_EMPTY);
                return false;
            }
        } else {
            if (color.getText().toString().trim().isEmpty()) {
                showErrorMessage(COLOR_EMPTY);
                return false;
            }
        }
        return true;

    }

    /**
     * Whitespace-only strings count as present here.
     */
    private boolean isValidString(String value) {
        return value != null && !value.isEmpty();
    }


    public void showErrorMessage(String msg) {
        if (context == null)
            return;

        context.showErrorMsg(msg);
    }


    /**
     * Passes when the user model has any non-null driver image value.
     */
    public boolean validDriverImage(UserModel userModel) {
        if (userModel == null || userModel.getDriver_image() == null) {
            showErrorMessage(PROFILE_PHOTO_EMPTY);
            return false;
        }
        return true;
    }

    private boolean isValidObject(Object object) {
        return object != null;
    }
}
