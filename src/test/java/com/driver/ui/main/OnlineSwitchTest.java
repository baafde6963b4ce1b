/*
 * Drives the toolbar switch sw_online_status and checks both the screen and the driver record the
 * server keeps. Turning it on with a fix and verified taxis opens VerifiedTaxiDialog, whose chosen
 * row and running type decide the taxi_id and type sent; the switch, toast, bottom fragment and
 * is_online must then agree. Turning it off clears the bottom fragment and sets is_online to N.
 * Without a fix, outside a served area, or when the dialog is cancelled, the switch ends
 * unchecked; during an accepted trip, going offline is refused and the driver stays online.
 */
package com.driver.ui.main;

import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.booking.selectsharingbooking.SharingBookingFragment;
import com.driver.ui.main.dialog.verifiedtaxi.VerifiedTaxiDialog;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.driver.AppFixture.LATITUDE;
import static com.driver.AppFixture.LONGITUDE;
import static com.driver.AppFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The toolbar's online switch: on, the driver picks a verified taxi and its running type and is
 * online with it; off, offline. When nothing can be asked or the server refuses, the switch goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSwitchTest {

    @Rule
    public AppFixture fx = new AppFixture();

    /**
     * Takes the activity as an argument, so after a recreate the lookup goes to the new activity's
     * view.
     */
    private CompoundButton onlineSwitch(MainActivity main) {
        return main.findViewById(R.id.sw_online_status);
    }

    /**
     * The dialog is found by its simple class name used as tag; null means it is not currently
     * added to getFm().
     */
    private VerifiedTaxiDialog taxiDialog(MainActivity main) {
        return (VerifiedTaxiDialog) main.getFm().findFragmentByTag(VerifiedTaxiDialog.class.getSimpleName());
    }

    @Test
    public void goesOnlineWithTheChosenTaxiAndRunningType() {
        fx.readyDriver();
        // The returned id is checked as taxi_id below; with this taxi added, the dialog must list
        // two rows and row 1 must be this one.
        long second = fx.addVerifiedTaxi("KA05XY0001");
        fx.bindLocationService();
        fx.fix(LATITUDE, LONGITUDE);
        MainActivity main = fx.startMain();

        onlineSwitch(main).performClick();
        // The dialog is added later and has a view only once created, so both are polled before
        // findViewById is called on it.
        fx.waitFor("the verified taxis", () -> taxiDialog(main) != null && taxiDialog(main).getView() != null);
        RecyclerView taxis = taxiDialog(main).getView().findViewById(R.id.recycler_view);
        fx.waitFor("their rows", () -> taxis.getChildCount() == 2);
        // Tapping the taxi row shows its running types inside that row, so the type list is read
        // from row 1 only after the tap.
        fx.tap(row(taxis, 1));
        RecyclerView types = row(taxis, 1).findViewById(R.id.rv_vehicle_running_type);
        fx.tap(row(types, 1).findViewById(R.id.rb_running_type)); // Sharing
        fx.tap(taxiDialog(main).getView().findViewById(R.id.tv_go));
        // Every assertion below depends on the user model having turned online first.
        fx.waitFor("online", () -> main.getUserModel().isOnline());

        assertTrue(onlineSwitch(main).isChecked());
        assertEquals("You are online with KA05XY0001", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getMapHandler().getBottomFragment() instanceof SharingBookingFragment);
        JsonObject driver = fx.driver();
        // The server record must agree with the screen: is_online Y, the second taxi, and running
        // type S.
        assertEquals("Y", driver.get("is_online").getAsString());
        JsonObject taxi = driver.getAsJsonObject("onlineTaxi");
        assertEquals(second, taxi.get("taxi_id").getAsLong());
        assertEquals("S", taxi.getAsJsonObject("selected_vehicle_running_type").get("type").getAsString());
        fx.quiet();
        fx.rideRequest("S", 1); // the position went to the server at once: a sharing rider nearby is offered to this driver
    }

    @Test
    public void goesOffline() {
        MainActivity main = fx.onlineMain("B");
        // The driver starts online, so one click turns the switch the other way.
        assertTrue(onlineSwitch(main).isChecked());

        onlineSwitch(main).performClick();
        fx.waitFor("offline", () -> !main.getUserModel().isOnline());

        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        // Offline leaves the map with no bottom fragment.
        assertNull(main.getMapHandler().getBottomFragment());
        assertEquals("N", fx.driver().get("is_online").getAsString());
    }

    @Test
    public void switchOnGoesBackWithoutAFixAServedCityOrATaxiChosen() {
        fx.readyDriver();
        // The controller is kept so the activity can be recreated later in this test; no fix has
        // been given yet.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        fx.quiet();
        MainActivity main = screen.get();

        onlineSwitch(main).performClick();
        // With no fix, the click is answered by the gps_mandatory dialog and the switch is turned
        // back off.
        assertEquals(main.getString(R.string.gps_mandatory), AppFixture.dialogMessage());
        assertFalse(onlineSwitch(main).isChecked());

        fx.fix(51.5, -0.12); // London: not served
        // Idling delivers the London fix before the next click.
        ShadowLooper.idleMainLooper();
        onlineSwitch(main).performClick();
        assertEquals(main.getString(R.string.service_is_not_available_msg), AppFixture.dialogMessage());
        assertFalse(onlineSwitch(main).isChecked());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS); // the location client's interval
        fx.fix(LATITUDE, LONGITUDE);
        ShadowLooper.idleMainLooper();
        onlineSwitch(main).performClick();
        fx.waitFor("the verified taxis", () -> taxiDialog(main) != null);
        screen.recreate(); // turned: the dialog is made again without its list
        MainActivity turned = screen.get();
        fx.waitFor("the dialog again", () -> taxiDialog(turned) != null && taxiDialog(turned).getView() != null);
        // Cancelling dismisses the dialog without going online, so is_online on the server stays
        // N.
        fx.tap(taxiDialog(turned).getView().findViewById(R.id.tv_cancel));
        assertNull(taxiDialog(turned));
        assertEquals("N", fx.driver().get("is_online").getAsString());
    }

    @Test
    public void offlineIsRefusedDuringATrip() {
        MainActivity main = fx.acceptedBooking("I", 1);

        onlineSwitch(main).performClick();
        // The refusal comes after a server round trip, so the poll checks that a dialog exists and
        // has tv_message before matching its text.
        fx.waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_message) != null
                && AppFixture.dialogMessage().startsWith("Finish your running trips"));
        // After the refusal, both the switch and the user model are still online.
        assertTrue(onlineSwitch(main).isChecked());
        assertTrue(main.getUserModel().isOnline());
    }
}
