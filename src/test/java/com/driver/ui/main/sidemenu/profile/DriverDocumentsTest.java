/*
 * Updates the driver's licence, Aadhaar and PAN from the profile screen and checks what the server
 * then holds. The licence test sets a number, a future expiry from the date picker and a new
 * photo. The Aadhaar and PAN tests first submit a number of the wrong length, read the refusal
 * dialog, then save a valid one. The open helper readies the driver and starts MainActivity on
 * each call, so a test calls it once.
 */
package com.driver.ui.main.sidemenu.profile;

import android.view.View;
import android.widget.EditText;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The driver's licence, Aadhaar and PAN updated from the profile screen. The licence
 * takes the whole path (number, expiry from the date picker, a new photo through the bucket); the
 * Aadhaar and PAN screens differ in their number rule and keep the stored photo.
 */
@RunWith(RobolectricTestRunner.class)
public class DriverDocumentsTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    /**
     * Taps the profile entry, then the document row, and returns the document screen's view.
     */
    private View open(int row) {
        fx.readyDriver();
        main = fx.startMain();
        fx.tap(main.findViewById(R.id.ll_profile));
        fx.tap(main.getLatestFragment().getView().findViewById(row));
        return main.getLatestFragment().getView();
    }

    /**
     * Reads one document object from the server's copy of the driver.
     */
    private JsonObject document(String key) {
        return fx.driver().getAsJsonObject(key);
    }

    @Test
    public void licenceWithNewExpiryAndPhotoIsSavedAndShown() {
        View screen = open(R.id.ll_license);
        // An expiry three years ahead keeps the date in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;

        ((EditText) screen.findViewById(R.id.et_license_number)).setText("KA0520230009999");
        fx.pickDate(screen.findViewById(R.id.tv_expiry_date), year, Calendar.MARCH, 15);
        // The picked date shows on screen as day-month-year, for example 15-03- followed by the
        // year.
        assertEquals("15-03-" + year, AppFixture.text(screen, R.id.tv_expiry_date));
        fx.pickPhoto(main, screen.findViewById(R.id.ic_camera));
        screen.findViewById(R.id.tv_submit).performClick();
        fx.waitFor("the profile screen back", () -> main.getLatestFragment() instanceof ProfileFragment);

        assertEquals("Document saved: it is in review", ShadowToast.getTextOfLatestToast());
        JsonObject licence = document("driving_license");
        assertEquals("KA0520230009999", licence.get("document_number").getAsString());
        // The server stores the expiry in seconds, so it is multiplied by 1000 before formatting
        // in the default time zone.
        assertEquals(year + "-03-15", new SimpleDateFormat("yyyy-MM-dd").format(new Date(licence.get("expiry").getAsLong() * 1000)));
        // A new photo is uploaded under the bucket's license/large path of the server.
        assertTrue(licence.get("image").getAsString().startsWith(fx.server.url() + "/brtaxinew/license/large/"));
        assertEquals("KA0520230009999", AppFixture.text(main.getLatestFragment().getView(), R.id.tv_license_number));
    }

    /** On the document screen behind {@code row}, a number refused with {@code refusal}, then one saved; the document as the server then holds it. */
    private JsonObject refusedThenSaved(int row, int field, String refused, String refusal, String saved, String key) {
        View screen = open(row);
        EditText number = screen.findViewById(field);
        number.setText(refused);
        screen.findViewById(R.id.tv_submit).performClick();
        // A number of the wrong length is refused in a message dialog, and the screen stays open.
        assertEquals(refusal, AppFixture.dialogMessage());

        number.setText(saved);
        screen.findViewById(R.id.tv_submit).performClick();
        // A valid number returns to the profile screen, after which the server's document is read.
        fx.waitFor("the profile screen back", () -> main.getLatestFragment() instanceof ProfileFragment);
        JsonObject document = document(key);
        assertEquals(saved, document.get("document_number").getAsString());
        return document;
    }

    @Test
    public void aadhaarNeedsTwelveCharactersAndKeepsItsStoredPhoto() {
        // Eleven characters are refused, and twelve are saved.
        JsonObject aadhaar = refusedThenSaved(R.id.ll_aadhar, R.id.et_aadhar_number, "12341234123",
                "Aadhaar card number should contain 12 digits.", "567856785678", "driver_aadhar_image");
        // No new photo was picked, so the image URL stays the stored one.
        assertEquals(fx.server.url() + "/aa.jpg", aadhaar.get("image").getAsString());
    }

    @Test
    public void panNeedsTenCharacters() {
        // Eleven characters are refused for PAN, and ten are saved.
        refusedThenSaved(R.id.ll_pan, R.id.et_pan_number, "ABCDE12345X", "PAN card number should contain 10 digits.", "FGHIJ6789K", "driver_pancard_image");
    }
}
