/*
 * Opens the profile fragment from MainActivity and reads it through two helpers: text returns a
 * view's text, and dot returns the resource an ImageView's drawable was created from. The test
 * waits until the name is filled, checks every field against the fixture's driver, then passes
 * MainActivity an edited copy of that driver record to see one status dot redrawn.
 */
package com.driver.ui.main.sidemenu.profile;

import android.widget.ImageView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.model.UserModel;
import com.driver.ui.main.MainActivity;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile from the side menu shows the driver as the server holds it: name, email, phone,
 * password, the document numbers with a yellow dot while in review, and a green one once the
 * refreshed driver has the licence approved.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    private String text(int id) {
        return AppFixture.text(main.getLatestFragment().getView(), id);
    }

    private int dot(int id) {
        // Robolectric's drawable shadow records the resource id the drawable was built from, which
        // is what lets the test tell the yellow dot from the green one.
        return shadowOf(((ImageView) main.getLatestFragment().getView().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileShowsTheDriverAndItsDocumentStatus() {
        fx.readyDriver();
        main = fx.startMain();
        main.findViewById(R.id.ll_profile).performClick();
        // The fragment can be on top before its data arrives, so an empty name means the server's
        // answer is not shown yet.
        fx.waitFor("the profile", () -> main.getLatestFragment() instanceof ProfileFragment && !text(R.id.tv_user_name).isEmpty());

        assertEquals("Ravi Kumar", text(R.id.tv_user_name));
        assertEquals("ravi1@example.com", text(R.id.tv_user_email));
        assertEquals("+91", text(R.id.tv_country_code));
        assertEquals("9876500001", text(R.id.et_user_mobile));
        assertEquals("secret12", text(R.id.et_user_password));
        assertEquals("KA0120190001234", text(R.id.tv_license_number));
        assertEquals("123412341234", text(R.id.tv_aadhaar_number));
        assertEquals("ABCDE1234F", text(R.id.tv_pan_number));
        assertEquals(R.mipmap.yellow_dot, dot(R.id.iv_verified_license));
        assertEquals(R.mipmap.yellow_dot, dot(R.id.iv_verified_pancard));

        // The server's driver JSON becomes a UserModel, and only the licence status is set to "A"
        // before updateDriverProfile applies it. The Aadhaar dot therefore stays yellow.
        UserModel approved = new Gson().fromJson(fx.driver(), UserModel.class);
        approved.getDriving_license().setStatus("A");
        main.updateDriverProfile(approved);
        assertEquals(R.mipmap.green_dot, dot(R.id.iv_verified_license));
        assertEquals(R.mipmap.yellow_dot, dot(R.id.iv_verified_aadhar));
    }
}
