/*
 * Exercises the profile's vehicle list and the screens it leads to: add, edit, the registration
 * document and delete. openVehicles starts MainActivity unless a test already did, walks profile
 * then vehicles, and waits for an exact row count. view looks ids up in whatever fragment is on
 * top, taxi reads one vehicle from the server's taxi list, and error reads and closes the error
 * dialog. Each test checks the toast, the server's stored vehicle and the screen, so the UI and
 * the server data must agree.
 */
package com.driver.ui.main.sidemenu.profile.my_vehicles;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.AddVehicleFragment;
import com.driver.ui.main.sidemenu.profile.my_vehicles.addvehicle.upload_document.UploadDocumentFragment;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

import static com.driver.AppFixture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the profile's vehicle list: listing, adding with the pickers and a photo
 * (then the documents hub), editing, the registration document (which sets the plate), and
 * deleting down to the last vehicle.
 */
@RunWith(RobolectricTestRunner.class)
public class VehiclesTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private MainActivity main;

    /**
     * rows is the exact count the list must reach before it is returned. main is reused when set,
     * so the delete test keeps the activity it started and toggled offline.
     */
    private RecyclerView openVehicles(int rows) {
        if (main == null) main = fx.startMain();
        fx.tap(main.findViewById(R.id.ll_profile));
        fx.tap(view(R.id.ll_vehicle));
        RecyclerView list = view(R.id.recycler_view);
        fx.waitFor("the vehicle list", () -> list.getChildCount() == rows);
        return list;
    }

    private <T extends View> T view(int id) {
        // The generic return lets callers assign the result to any View subtype without a cast;
        // the lookup always follows the latest fragment, so it tracks navigation.
        return main.getLatestFragment().getView().findViewById(id);
    }

    private JsonObject taxi(int index) {
        // The list is fetched from the server on every call, so it shows what the app has saved.
        // Index 0 is the ready driver's vehicle and index 1 is one added after it.
        return fx.data(fx.get("taxi_list/0")).getAsJsonArray().get(index).getAsJsonObject();
    }

    /** The error dialog's message; the dialog is closed. */
    private String error() {
        // The message is read first; tapping tv_ok then closes the dialog, so later steps do not
        // run with it still open.
        String message = AppFixture.dialogMessage();
        fx.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        return message;
    }

    @Test
    public void addVehicleWithPickersAndPhotoOpensItsDocuments() {
        fx.readyDriver();
        openVehicles(1);
        fx.tap(main.findViewById(R.id.iv_right_menu));
        fx.tap(view(R.id.tv_vehicle_model));
        // Tapping the model before any brand is picked is refused with the brand message.
        assertEquals(main.getString(R.string.brand_validation), error());
        fx.tap(view(R.id.tv_submit));
        // Submitting with no photo is refused with the photo message, even though all pickers are
        // still empty.
        assertEquals(main.getString(R.string.taxi_photo_mandatory), error());

        // Brand is picked before model because the model list follows the brand; year index 0 is
        // checked below to be the current calendar year.
        fx.pickItem(view(R.id.tv_vehicle_brand), 1);
        fx.pickItem(view(R.id.tv_vehicle_model), 1);
        fx.pickItem(view(R.id.tv_vehicle_year), 0);
        fx.pickItem(view(R.id.tv_vehicle_color), 2);
        assertEquals("Verna", ((TextView) view(R.id.tv_vehicle_model)).getText().toString());
        ((EditText) view(R.id.et_plate_number)).setText("KA03EF3333");
        fx.pickPhoto(main, view(R.id.ic_camera));
        fx.tap(view(R.id.tv_submit));
        fx.waitFor("the documents hub", () -> main.getLatestFragment() instanceof UploadDocumentFragment);

        assertEquals("Vehicle added: now upload its documents", ShadowToast.getTextOfLatestToast());
        JsonObject added = taxi(1);
        assertEquals("KA03EF3333", added.get("license_plate_no").getAsString());
        assertEquals("Hyundai", added.getAsJsonObject("brand").get("brand_name").getAsString());
        assertEquals("Silver", added.getAsJsonObject("color").get("name").getAsString());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), added.get("year").getAsInt());
        // Only the prefix of the image URL is checked: the server address plus the taxi image
        // path.
        assertTrue(added.getAsJsonObject("taxi_image").get("image").getAsString().startsWith(fx.server.url() + "/brtaxinew/taxi_image/large/"));
        // The ready driver had one vehicle, so the user model's count goes from 1 to 2.
        assertEquals(2, fx.app.getUserModel().getTotal_vehicle_count());
    }

    @Test
    public void editedVehicleIsSavedAndListed() {
        fx.readyDriver();
        RecyclerView list = openVehicles(1);
        assertEquals("Sedan", text(list.getChildAt(0), R.id.tv_taxi_type_name));
        fx.tap(list.getChildAt(0).findViewById(R.id.iv_edit));
        fx.pickItem(view(R.id.tv_vehicle_color), 1);
        ((EditText) view(R.id.et_plate_number)).setText("KA09ZZ9999");
        fx.tap(view(R.id.tv_submit));
        // Saving returns to the vehicle list, whose fragment is new, so its RecyclerView is looked
        // up again.
        fx.waitFor("the vehicle list", () -> main.getLatestFragment() instanceof MyVehiclesFragment);

        assertEquals("Vehicle saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Black", taxi(0).getAsJsonObject("color").get("name").getAsString());
        RecyclerView shown = view(R.id.recycler_view);
        // The new list is polled until its single row shows the edited plate.
        fx.waitFor("the edited row", () -> shown.getChildCount() == 1 && text(shown.getChildAt(0), R.id.tv_license_plate_no).equals("KA09ZZ9999"));
    }

    @Test
    public void registrationDocumentSetsThePlate() {
        fx.readyDriver();
        RecyclerView list = openVehicles(1);
        fx.tap(list.getChildAt(0));
        fx.tap(view(R.id.cv_doc_layout));
        fx.tap(view(R.id.ll_vehicle_registration));
        // An expiry three years past the current year stays in the future whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 3;

        ((EditText) view(R.id.et_register_number)).setText("KA05GH5555");
        fx.pickDate(view(R.id.tv_expiry_date), year, Calendar.JUNE, 1);
        fx.pickPhoto(main, view(R.id.ic_camera));
        fx.tap(view(R.id.tv_submit));
        fx.waitFor("the documents hub", () -> main.getLatestFragment() instanceof UploadDocumentFragment);

        assertEquals("Document saved: it is in review", ShadowToast.getTextOfLatestToast());
        JsonObject taxi = taxi(0);
        // Saving the registration document also writes its number into the taxi's license_plate_no
        // on the server.
        assertEquals("KA05GH5555", taxi.get("license_plate_no").getAsString());
        assertTrue(taxi.getAsJsonObject("registration_image").get("image").getAsString()
                .startsWith(fx.server.url() + "/brtaxinew/vehicle_registration/large/"));
        main.onBackPressed();
        // MainActivity refreshes the screen come back to 100 ms after the back stack settles
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The back press has popped the documents hub, leaving the add vehicle form on top with
        // its plate field refreshed from the registration.
        assertTrue(main.getLatestFragment() instanceof AddVehicleFragment);
        assertEquals("KA05GH5555", ((EditText) view(R.id.et_plate_number)).getText().toString());
    }

    @Test
    public void vehiclesDeletedDownToTheLastEmptyTheOnlineTaxi() {
        // The driver goes online with its first taxi, whose id is kept for the check after going
        // offline.
        long first = fx.onlineDriver("I").getOnlineTaxi().getTaxi_id();
        // A second verified taxi gives the list two rows, so one delete can leave a vehicle
        // behind.
        fx.addVerifiedTaxi("KA02CD0002");
        main = fx.startMain();
        // online with the first taxi, then offline: the profile keeps it as its online taxi
        fx.tap(main.findViewById(R.id.sw_online_status));
        fx.waitFor("offline", () -> !fx.app.getUserModel().isOnline());
        assertEquals(first, fx.app.getUserModel().getOnlineTaxi().getTaxi_id());

        RecyclerView list = openVehicles(2);
        assertEquals("KA02CD0002", text(list.getChildAt(1), R.id.tv_license_plate_no));
        fx.tap(list.getChildAt(1).findViewById(R.id.iv_delete));
        // tv_call_now is the confirming button of the delete dialog; both deletes go through it.
        fx.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call_now));
        fx.waitFor("one row", () -> list.getChildCount() == 1);
        assertEquals("Vehicle KA02CD0002 deleted", ShadowToast.getTextOfLatestToast());

        fx.tap(list.getChildAt(0).findViewById(R.id.iv_delete));
        fx.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_call_now));
        // The last delete is awaited on the user model's vehicle count reaching 0, and the
        // server's list is then checked to be empty.
        fx.waitFor("no vehicle", () -> fx.app.getUserModel().getTotal_vehicle_count() == 0);
        assertEquals(0, fx.data(fx.get("taxi_list/0")).getAsJsonArray().size());
        // With no vehicle left, the online taxi kept from the offline step is reset to id 0.
        assertEquals(0L, fx.app.getUserModel().getOnlineTaxi().getTaxi_id());
    }
}
