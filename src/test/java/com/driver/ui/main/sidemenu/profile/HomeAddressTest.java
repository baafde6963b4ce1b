/*
 * Drives the home address screen through MainActivity and the AppFixture rule, which prepares a
 * driver, taps views, polls conditions and reads the driver record back from the server as JSON.
 * Both tests share pickForum, which types a query, waits for the single prediction row, taps it
 * and waits for the screen to close. The first test reaches the screen through the profile. The
 * second is sent there by the go-to-home switch when no home address is set, then checks the
 * switch and the server's home_enable flag.
 */
package com.driver.ui.main.sidemenu.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.profile.homeaddress.HomeAddressFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The home address found by typing and picked from the server's place predictions; then
 * go-to-home from the side menu, which first asks for a home address and is sent once it is
 * saved, then turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeAddressTest {

    /**
     * The one prediction expected for the typed query; the profile's home line and the saved
     * fulladdress must both equal it exactly.
     */
    private static final String FORUM = "Forum Mall, Hosur Rd, Koramangala, Bengaluru, Karnataka 560029, India";

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    /** Types on the home address screen and taps the one prediction. */
    private void pickForum() {
        View screen = main.getLatestFragment().getView();
        ((EditText) screen.findViewById(R.id.et_address)).setText("forum koramangala");
        RecyclerView predictions = screen.findViewById(R.id.recycler_view);
        // The prediction list fills after the text changes, so the row count is polled until
        // exactly one row exists; reading child 0 any earlier would find nothing.
        fx.waitFor("the predictions", () -> predictions.getChildCount() == 1);
        assertEquals(FORUM, AppFixture.text(predictions.getChildAt(0), android.R.id.text1));
        predictions.getChildAt(0).performClick();
        // Saving closes the home address fragment, so waiting for it to leave the top makes the
        // caller's assertions see the saved state.
        fx.waitFor("the address saved", () -> !(main.getLatestFragment() instanceof HomeAddressFragment));
    }

    @Test
    public void homeAddressFromPlaceSearch() {
        fx.readyDriver();
        main = fx.startMain();
        fx.tap(main.findViewById(R.id.ll_profile));
        fx.tap(main.getLatestFragment().getView().findViewById(R.id.ll_home));

        pickForum();
        assertEquals("Home address saved", ShadowToast.getTextOfLatestToast());
        assertEquals(FORUM, AppFixture.text(main.getLatestFragment().getView(), R.id.tv_home));
        JsonObject home = fx.driver().getAsJsonObject("home_address");
        assertEquals(FORUM, home.get("fulladdress").getAsString());
        // The latitude is a double parsed from JSON, so it is compared with a tolerance of 1e-6
        // rather than exactly.
        assertEquals(12.9345, home.get("latitude").getAsDouble(), 1e-6);
    }

    @Test
    public void goToHomeWaitsForTheHomeAddressThenTurnsOnAndOff() {
        fx.onlineDriver("I");
        main = fx.startMain();
        // The switch lives in the left navigation drawer, so it is looked up there and not in the
        // current fragment.
        CompoundButton homeSwitch = main.findViewById(R.id.navigation_view_left).findViewById(R.id.sw_home_status);

        fx.tap(homeSwitch);
        assertEquals("Please set Home Address first", ShadowToast.getTextOfLatestToast());
        assertFalse(homeSwitch.isChecked());
        assertTrue(main.getLatestFragment() instanceof HomeAddressFragment);

        pickForum();
        // Once the address is saved, go-to-home turns itself on without another tap on the switch,
        // so the checked state is awaited.
        fx.waitFor("go-to-home on", () -> homeSwitch.isChecked());
        assertEquals("Y", fx.driver().get("home_enable").getAsString());

        homeSwitch.performClick();
        // The off state is awaited on the user model because the change lands only after the
        // request completes; the switch and the server's "N" are checked after that.
        fx.waitFor("go-to-home off", () -> !fx.app.getUserModel().isHomeEnabled());
        assertEquals("N", fx.driver().get("home_enable").getAsString());
        assertFalse(homeSwitch.isChecked());
    }
}
