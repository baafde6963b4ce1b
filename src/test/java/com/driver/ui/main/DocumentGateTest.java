package com.driver.ui.main;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.model.UserModel;
import com.driver.ui.main.sidemenu.profile.aadharcard.AadharCardFragment;
import com.driver.ui.main.sidemenu.profile.edit_profile.EditProfileFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.pancard.PanCardFragment;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The document gate: a new driver gets the licence screen under its title, with neither the map
 * nor the online switch, then the Aadhaar, PAN, photo and vehicle screens in turn, each once the
 * one before is saved (handed to MainActivity as each screen hands the server's reply), and back on
 * a gated screen offers Exit or Logout; Exit closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentGateTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    private void showsNext(Class<?> screen) {
        fx.waitFor(screen.getSimpleName(), () -> main.getLatestFragment() != null && main.getLatestFragment().getClass() == screen);
    }

    @Test
    public void theScreensOpenInTurnAndBackOffersExitOrLogout() {
        fx.app.getUserPrefs().saveLoggedInUser(fx.signUp());
        main = fx.startMain();
        showsNext(UploadLicenseFragment.class);
        assertEquals(main.getString(R.string.title_driving_license),
                ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fl_map_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sw_online_status).getVisibility());

        fx.uploadDocuments();
        UserModel saved = new Gson().fromJson(fx.driver(), UserModel.class);
        main.updateDriverLicense(saved.getDriving_license());
        showsNext(AadharCardFragment.class);
        main.updateAadhaarCard(saved.getDriver_aadhar_image());
        showsNext(PanCardFragment.class);
        main.updatePanCard(saved.getDriver_pancard_image());
        showsNext(EditProfileFragment.class);
        main.updateDriverProfile(saved);
        showsNext(AddVehicleFragment.class);

        main.onBackPressed();
        fx.quiet();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmationDialog");
        TextView exit = dialog.getView().findViewById(R.id.tv_cancel);
        assertEquals(main.getString(R.string.Exit), exit.getText().toString());
        assertEquals(main.getString(R.string.text_side_menu_logout), AppFixture.text(dialog.getView(), R.id.tv_call_now));
        exit.performClick();
        assertTrue(main.isFinishing());
    }
}
