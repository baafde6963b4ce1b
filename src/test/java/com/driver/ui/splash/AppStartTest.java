package com.driver.ui.splash;

import android.content.Intent;

import com.driver.AppFixture;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher opens the login screen when nobody is stored, and the main screen for a stored
 * driver, passing on a notification's extras (the main screen itself: DocumentGateTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(fx.app).getNextStartedActivity();
    }

    @Test
    public void opensLoginForNobodyAndMainForAStoredDriver() {
        Intent next = launch(new Intent(fx.app, SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        fx.app.getUserPrefs().saveLoggedInUser(fx.signUp());
        next = launch(new Intent(fx.app, SplashActivity.class).putExtra("noti_type", "adminalert"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("adminalert", next.getStringExtra("noti_type"));
    }
}
