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

/**
 * The launcher opens the login screen when nobody is stored, and the main screen for a stored
 * driver, passing on a notification's extras (the main screen itself: DocumentGateTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public AppFixture fx = new AppFixture();

    private void launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void opensLoginForNobodyAndMainForAStoredDriver() {
        launch(new Intent(fx.app, SplashActivity.class));
        fx.opened(LoginActivity.class);

        fx.app.getUserPrefs().saveLoggedInUser(fx.signUp());
        launch(new Intent(fx.app, SplashActivity.class).putExtra("noti_type", "adminalert"));
        assertEquals("adminalert", fx.opened(MainActivity.class).getStringExtra("noti_type"));
    }
}
