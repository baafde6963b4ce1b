package com.driver.ui.splash;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.driver.R;
import com.driver.model.UserModel;
import com.driver.ui.MyApplication;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.MainActivity;
import com.driver.ui.main.sidemenu.profile.upload_license.UploadLicenseFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.server.TaxiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher opens the login screen when nobody is stored, and the main screen for a stored
 * driver, passing on a notification's extras; the main screen then brings the driver up to date
 * from the server and, for a driver without documents, opens the licence screen under its title.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private TaxiServer server;
    private MyApplication app;

    @Before
    public void setUp() {
        server = TaxiServer.start(0);
        System.setProperty("taxi.server", server.url());
        app = (MyApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("taxi.server");
    }

    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void nobodyStoredOpensLogin() {
        Intent next = launch(new Intent(app, SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void storedDriverOpensMainAndSyncsWithTheServer() throws Exception {
        app.getUserPrefs().saveLoggedInUser(signUp());
        Intent fromNotification = new Intent(app, SplashActivity.class).putExtra("noti_type", "adminalert");

        Intent next = launch(fromNotification);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("adminalert", next.getStringExtra("noti_type"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the detail and running-booking calls were answered, not refused: the driver stays
        assertNotNull(app.getUserModel());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(main.getLatestFragment() instanceof UploadLicenseFragment);
        assertEquals(main.getString(R.string.title_driving_license),
                ((TextView) main.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fl_map_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sw_online_status).getVisibility());
    }

    /** A new driver, signed up on the server with the OTP it hands back. */
    private UserModel signUp() throws Exception {
        JsonObject driver = new JsonObject();
        driver.addProperty("firstname", "Ravi");
        driver.addProperty("lastname", "Kumar");
        driver.addProperty("mobile_code", "+91");
        driver.addProperty("mobileno", "9876500001");
        driver.addProperty("password", "secret12");
        driver.addProperty("country_id", 1);
        driver.addProperty("state_id", 1);
        driver.addProperty("city_id", 1);
        String otp = post("new_driver", driver).get("data").getAsString();
        driver.addProperty("otp", otp);
        driver.addProperty("type", "V");
        return new Gson().fromJson(post("verify_otp", driver).get("data"), UserModel.class);
    }

    private JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/taxiii/apis/driver/v1/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
