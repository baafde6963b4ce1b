package com.driver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.customviews.OtpView;
import com.driver.fcm.AppNotificationMessagingService;
import com.driver.locationservice.AppBaseLocationservice;
import com.driver.model.UserModel;
import com.driver.ui.MyApplication;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.booking.endtrip.EndTripFragment;
import com.driver.ui.main.booking.start_trip.StartTripFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.medy.retrofitwrapper.WebRequest;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import okhttp3.Credentials;
import okhttp3.Dispatcher;

import stubs.server.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' device and rider: starts the replacement server for each test and points the app at it,
 * grants what the app asks for, gives GPS fixes, and makes drivers through the server's API the way
 * the app's own screens would (sign-up, documents, a verified taxi), so a test can begin at the job.
 * Use it as {@code @Rule public AppFixture fx = new AppFixture();}.
 */
public class AppFixture extends ExternalResource {

    public static final double LATITUDE = 12.9716, LONGITUDE = 77.5946; // Bengaluru, a served city
    private static final String API = "/taxiii/apis/driver/v1/";

    public TaxiServer server;
    public MyApplication app;
    /** Basic auth of the driver last made or logged in through {@link #signUp}. */
    public String user, password;
    private int phones;

    @Override
    protected void before() throws Exception {
        server = TaxiServer.start(0);
        System.setProperty("taxi.server", server.url());
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Override
    protected void after() {
        try {
            quiet(); // no answer of this test's calls reaches the next test's main looper
        } catch (AssertionError stillBusy) {
            // the test has failed already
        }
        if (locationService != null) locationService.destroy();
        server.stop();
        System.clearProperty("taxi.server");
    }

    private LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE);
    }

    /** A GPS fix, 10 m accurate, handed to every location listener. */
    public void fix(double latitude, double longitude) {
        fix(latitude, longitude, 10f, SystemClock.elapsedRealtimeNanos());
    }

    /** A GPS fix {@code accuracy} metres accurate, taken at {@code elapsedNanos} of the device's clock. */
    public void fix(double latitude, double longitude, float accuracy, long elapsedNanos) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(elapsedNanos);
        shadowOf(locationManager()).simulateLocation(fix);
    }

    /**
     * Runs the main looper until every call the app sent through WebRequest (one at a time, in order) is answered and
     * its answer handled, and the calls those answers sent too; fails after 10 s.
     */
    public void quiet() {
        waitFor("the app's calls answered", () -> {
            if (callsPending()) return false;
            shadowOf(Looper.getMainLooper()).idle(); // answers posted before the last call finished
            return !callsPending();
        });
    }

    private static boolean callsPending() {
        try {
            Field field = WebRequest.class.getDeclaredField("DISPATCHER");
            field.setAccessible(true);
            Dispatcher calls = (Dispatcher) field.get(null);
            return calls.runningCallsCount() + calls.queuedCallsCount() > 0;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until {@code done} holds; fails after 10 s. */
    public void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            sleep(10);
        }
        fail("waited 10 s for " + what);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's main screen for the stored driver, once its opening calls are answered. */
    public MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        quiet();
        return main;
    }

    /** POSTs {@code body} as JSON to an API path (or a path starting with '/'), as the stored driver; the reply's envelope. */
    public JsonObject post(String path, JsonObject body) {
        return call("POST", path, body);
    }

    public JsonObject get(String path) {
        return call("GET", path, null);
    }

    private JsonObject call(String method, String path, JsonObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + (path.startsWith("/") ? path : API + path)).openConnection();
            c.setRequestMethod(method);
            if (user != null) c.setRequestProperty("Authorization", Credentials.basic(user, password));
            if (body != null) {
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(method + " " + path, e);
        }
    }

    /** The reply's data, failing on an error reply. */
    public JsonElement data(JsonObject reply) {
        if (reply.get("error").getAsBoolean()) fail(reply.get("message").getAsString());
        return reply.get("data");
    }

    public static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], new Gson().toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    /** A new driver in Bengaluru, signed up with the OTP the server hands back; its basic auth is kept. */
    public UserModel signUp() {
        String phone = "98765" + String.format("%05d", ++phones);
        JsonObject driver = json("firstname", "Ravi", "lastname", "Kumar", "email", "ravi" + phones + "@example.com",
                "mobile_code", "+91", "mobileno", phone, "password", "secret12", "confirm_password", "secret12",
                "country_id", 1, "state_id", 1, "city_id", 1);
        String otp = data(post("new_driver", driver)).getAsString();
        driver.addProperty("otp", otp);
        driver.addProperty("type", "V");
        UserModel model = new Gson().fromJson(data(post("verify_otp", driver)), UserModel.class);
        user = "+91" + phone;
        password = "secret12";
        return model;
    }

    /** Seconds since the epoch, two years ahead: a valid expiry. */
    private static long future() {
        return System.currentTimeMillis() / 1000 + 2 * 365 * 86400L;
    }

    /** The photo, licence, Aadhaar and PAN of the driver last signed up, as the document screens send them. */
    public void uploadDocuments() {
        data(post("update_profile", json("firstname", "Ravi", "lastname", "Kumar", "email", "ravi" + phones + "@example.com",
                "mobile_code", "+91", "phone", user.substring(3), "profile_image", server.url() + "/photo.jpg")));
        data(post("update_driver_documents", json("document_type", "DL", "document_number", "KA0120190001234",
                "document_expiry", future(), "image", server.url() + "/dl.jpg", "is_update", 0)));
        data(post("update_driver_documents", json("document_type", "AA", "document_number", "123412341234",
                "image", server.url() + "/aa.jpg", "is_update", 0)));
        data(post("update_driver_documents", json("document_type", "PC", "document_number", "ABCDE1234F",
                "image", server.url() + "/pc.jpg", "is_update", 0)));
    }

    /** A Sedan (individual and sharing) with its photo and four documents: verified. Its taxi_id. */
    public long addVerifiedTaxi(String plate) {
        JsonObject taxi = data(post("add_taxi", json("brand_id", 1, "model_id", 2, "license_plate_no", plate,
                "year", "2020", "color", "White", "taxi_color_hex_code", "#FFFFFF",
                "taxi_image", server.url() + "/taxi.jpg"))).getAsJsonArray().get(0).getAsJsonObject();
        long id = taxi.get("taxi_id").getAsLong();
        for (String type : new String[]{"RE", "IN", "PE", "PO"}) {
            data(post("update_taxi_documents", json("taxi_id", id, "ducument_type", type,
                    "document_number", type.equals("RE") ? plate : "", "document_expiry", future(),
                    "image", server.url() + "/" + type + ".jpg", "is_update", 0)));
        }
        return id;
    }

    /** A driver with every document and a verified taxi, stored as logged in on the device: the map screen opens. */
    public UserModel readyDriver() {
        signUp();
        uploadDocuments();
        addVerifiedTaxi("KA01AB" + String.format("%04d", phones));
        UserModel model = new Gson().fromJson(driver(), UserModel.class);
        app.getUserPrefs().saveLoggedInUser(model);
        return model;
    }

    /** A rider near the fix asks for a ride ("I" individual, "S" sharing); the payload of the push the driver gets. */
    public JsonObject rideRequest(String runningType, int seats) {
        return data(post("/stub/ride_request", json("latitude_from", LATITUDE + 0.001, "longitude_from", LONGITUDE + 0.001,
                "pickup_address", "MG Road", "latitude_to", LATITUDE + 0.03, "longitude_to", LONGITUDE + 0.02,
                "drop_address", "Hebbal", "name", "Asha", "mobile_code", "+91", "phone", "9000000001",
                "booking_running_type", runningType, "seat_no_count", seats))).getAsJsonObject();
    }

    /** Taps {@code camera}, chooses the gallery in the photo dialog and answers with a 1000x800 JPEG, as the gallery would. */
    public void pickPhoto(Activity activity, View camera) {
        tap(camera);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        File photo = new File(app.getCacheDir(), "gallery.jpg");
        try {
            ImageIO.write(new BufferedImage(1000, 800, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks {@code view} once the app's calls are answered (as a driver taps once the progress is gone) and runs what the click posted. */
    public void tap(View view) {
        quiet();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps {@code field}, sets the date picker it opens and confirms it. */
    public void pickDate(View field, int year, int month, int day) {
        tap(field);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Taps a picker field; picks the item at {@code position} in the list it opens. */
    public void pickItem(View field, int position) {
        tap(field);
        RecyclerView items = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        waitFor("the picker's items", () -> items.getChildCount() > position);
        tap(items.getChildAt(position));
    }

    /** The booking of {@link #acceptedBooking}. */
    public long bookingId;
    private ServiceController<AppBaseLocationservice> locationService;

    /**
     * A ready driver online ("I" or "S") at the fix, a rider's request for {@code seats} near it that the driver
     * accepted, and the main screen opened on it (an individual booking's trip screen), with the location service
     * bound as the host binds it.
     */
    public MainActivity acceptedBooking(String runningType, int seats) {
        onlineDriver(runningType);
        bookingId = rideRequest(runningType, seats).get("booking_id").getAsLong();
        data(post("accept_trip", json("booking_id", bookingId)));
        bindLocationService();
        fix(LATITUDE, LONGITUDE);
        MainActivity main = startMain();
        waitFor("the booking's screen", () -> main.getMapHandler().getLocationservice() != null && app.getRunningBookingModelById(bookingId) != null
                && (runningType.equals("S") || main.getMapHandler().getBottomFragment() instanceof StartTripFragment));
        quiet();
        return main;
    }

    /** Taps Arrived on the trip screen; once the server's answer turns it to Start Trip. */
    public void arrive(MainActivity main) {
        TextView button = main.findViewById(R.id.tv_start_trip);
        button.performClick();
        waitFor("the arrival", () -> button.getText().toString().equals(main.getString(R.string.StartTrip)));
    }

    /** Taps Start Trip and submits {@code otp} in the OTP dialog it opens. */
    public void startTripWith(MainActivity main, String otp) {
        tap(main.findViewById(R.id.tv_start_trip));
        DialogFragment dialog = (DialogFragment) main.getMapHandler().getBottomFragment().getChildFragmentManager()
                .findFragmentByTag("StartTripOtpDialog");
        submitOtp(dialog.getView(), otp);
    }

    /** The OTP the rider's app shows for the booking. */
    public String riderOtp(long bookingId) {
        return data(get("/stub/rider_otp/" + bookingId)).getAsJsonObject().get("otp").getAsString();
    }

    /** An individual {@link #acceptedBooking} arrived and started with the rider's OTP on the screen: the end-trip screen. */
    public MainActivity startedTrip() {
        MainActivity main = acceptedBooking("I", 1);
        arrive(main);
        startTripWith(main, riderOtp(bookingId));
        waitFor("the end-trip screen", () -> main.getMapHandler().getBottomFragment() instanceof EndTripFragment);
        quiet();
        return main;
    }

    /** A fix 3 s after the last, as they come on the road (the location client takes one every 2 s at most), and its effects settled. */
    public void drive(double latitude, double longitude) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        fix(latitude, longitude);
        quiet();
    }

    /**
     * A rider's ride ("I" or "S") taken by the driver last made, online with its first taxi at the fix, through the
     * API up to {@code step}: "accept_trip", "driver_arrived", "start_booking" (with the rider's OTP) or "end_trip".
     * The booking as the server then holds it.
     */
    public JsonObject ride(String runningType, String step) {
        goOnline(runningType);
        String id = rideRequest(runningType, 1).get("booking_id").getAsString();
        JsonObject booking = null;
        for (String s : new String[]{"accept_trip", "driver_arrived", "start_booking", "end_trip"}) {
            booking = data(post(s, json("booking_id", id, "otp", s.equals("start_booking") ? riderOtp(Long.parseLong(id)) : "",
                    "start_lat", LATITUDE, "start_lng", LONGITUDE, "end_lat", LATITUDE + 0.03, "end_lng", LONGITUDE + 0.02))).getAsJsonObject();
            if (s.equals(step)) break;
        }
        return booking;
    }

    /** Selects tab {@code position} of the latest screen; its page, a {@code type}, once {@code shown} holds for its view. */
    public View tab(MainActivity main, int position, Class<?> type, Predicate<View> shown) {
        ((TabLayout) main.getLatestFragment().getView().findViewById(R.id.tab_layout)).getTabAt(position).select();
        View[] page = new View[1];
        waitFor("tab " + position, () -> {
            for (Fragment f : main.getLatestFragment().getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) page[0] = f.getView();
            }
            return page[0] != null && shown.test(page[0]);
        });
        return page[0];
    }

    /** The rows of the screen's list (R.id.recycler_view), without the load-more row (view type 404). */
    public static int rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (list.getAdapter().getItemViewType(i) != 404) rows++;
        return rows;
    }

    /** The text of view {@code id} in the row at {@code position}, scrolled to (a page it asks for is answered). */
    public String textAt(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        quiet();
        return text(row(list, position), id);
    }

    /** The row at {@code position} of a laid-out list. */
    public static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView {@code id} in {@code parent}. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A ready driver online on the server with its taxi, running "I", "S" or "B", placed at the fix; stored as logged in. */
    public UserModel onlineDriver(String runningType) {
        readyDriver();
        UserModel model = goOnline(runningType);
        app.getUserPrefs().saveLoggedInUser(model);
        return model;
    }

    /** The driver last made online with its first verified taxi, placed at the fix; the driver as the server then holds it. */
    private UserModel goOnline(String runningType) {
        JsonObject taxi = data(get("precheckonline/1")).getAsJsonArray().get(0).getAsJsonObject();
        data(get("onlineoffline/Y/" + runningType + "/" + taxi.get("taxi_id") + "/" + taxi.get("vehicle_type_id")));
        return new Gson().fromJson(data(post("updatedriverlocation", json("latitude", LATITUDE, "longitude", LONGITUDE))), UserModel.class);
    }

    /** The location service MapHandler binds to, as the host binds it (Robolectric hands back none unless one is registered); ended with the test. */
    public AppBaseLocationservice bindLocationService() {
        locationService = Robolectric.buildService(AppBaseLocationservice.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppBaseLocationservice.class),
                locationService.get().onBind(null));
        return locationService.get();
    }

    /** A push message with these data fields, handed to the app's messaging service as the host would. */
    public void push(JsonObject fields) {
        Bundle bundle = new Bundle();
        for (String key : fields.keySet()) bundle.putString(key, fields.get(key).getAsString());
        Robolectric.buildService(AppNotificationMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    /** While {@code down}, the app's calls go to a server that is gone, as with no network. */
    public void serverDown(boolean down) {
        String url = server.url();
        if (down) {
            TaxiServer gone = TaxiServer.start(0);
            gone.stop();
            url = gone.url();
        }
        System.setProperty("taxi.server", url);
    }

    /** No process of the app in the foreground, as when the driver has left it: pushes become notifications. */
    public void background() {
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
    }

    public NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    /** The booking as the server holds it, as the driver last made sees it. */
    public JsonObject booking(long bookingId) {
        return data(get("get_bookings_detail/" + bookingId)).getAsJsonObject();
    }

    public int bookingStatus(long bookingId) {
        return booking(bookingId).get("status").getAsInt();
    }

    /** The message of the app's latest message dialog (errors, confirmations). */
    public static String dialogMessage() {
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_message);
    }

    /** The message of the latest alert, where WebRequest shows a refusal in the server's words. */
    public static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The driver last made, as the server holds it. */
    public JsonObject driver() {
        return data(get("get_driver_detail")).getAsJsonObject();
    }

    /** Enters {@code otp} in the OTP view of {@code screen} and taps its submit button. */
    public static void submitOtp(View screen, String otp) {
        ((OtpView) screen.findViewById(R.id.otpView)).setOTP(otp);
        screen.findViewById(R.id.tv_submit).performClick();
    }

    /** The activity the app starts next, once it has, checked to be {@code screen}. */
    public Intent opened(Class<? extends Activity> screen) {
        waitFor(screen.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** An {@link #onlineDriver} at the fix with the location service bound: its main screen. */
    public MainActivity onlineMain(String runningType) {
        onlineDriver(runningType);
        bindLocationService();
        fix(LATITUDE, LONGITUDE);
        return startMain();
    }
}
