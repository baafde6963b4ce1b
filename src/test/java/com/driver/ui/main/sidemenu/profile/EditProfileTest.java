/*
 * Edits the driver's first name, country code and photo from the profile screen and saves with the
 * toolbar button. The test then checks the server's driver record, the app's cached user model and
 * the profile screen. The same toolbar button first opens the edit screen and then saves it.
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The driver edits the profile from the profile screen: a new name, a country code from the
 * picker and a photo from the gallery; the photo goes to the bucket, the profile to the server, and
 * the profile screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Rule
    public AppFixture fx = new AppFixture();

    @Test
    public void newNameAndPhotoAreSavedAndShown() {
        fx.readyDriver();
        MainActivity main = fx.startMain();
        fx.tap(main.findViewById(R.id.ll_profile));
        // The toolbar's right icon opens the edit screen from the profile screen.
        fx.tap(main.findViewById(R.id.iv_right_menu));
        View edit = main.getLatestFragment().getView();

        ((EditText) edit.findViewById(R.id.et_first_name)).setText("Ravindra");
        // The picker's second item gives the "+971" code.
        fx.pickItem(edit.findViewById(R.id.tv_country_code), 1);
        assertEquals("+971", AppFixture.text(edit, R.id.tv_country_code));
        // The gallery photo goes to the bucket, whose drivers/large URL the server then stores.
        fx.pickPhoto(main, edit.findViewById(R.id.iv_camera));
        main.findViewById(R.id.iv_right_menu).performClick();
        fx.waitFor("the profile screen back", () -> main.getLatestFragment() instanceof ProfileFragment);

        assertEquals("Your profile is saved", ShadowToast.getTextOfLatestToast());
        // fx.user is rewritten to start with +971 in place of its first three characters before
        // the server's driver record is read.
        fx.user = "+971" + fx.user.substring(3);
        JsonObject driver = fx.driver();
        assertEquals("Ravindra", driver.get("firstname").getAsString());
        assertEquals("+971", driver.get("mobile_code").getAsString());
        String photo = driver.getAsJsonObject("driver_image").get("image").getAsString();
        assertTrue(photo, photo.startsWith(fx.server.url() + "/brtaxinew/drivers/large/"));
        // The app's cached user model holds the same photo URL as the server.
        assertEquals(photo, fx.app.getUserModel().getDriver_image().getImage());
        // The profile screen shows the new first name together with the existing last name.
        assertEquals("Ravindra Kumar", AppFixture.text(main.getLatestFragment().getView(), R.id.tv_user_name));
    }
}
