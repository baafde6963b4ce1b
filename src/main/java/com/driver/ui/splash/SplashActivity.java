package com.driver.ui.splash;

import android.content.Intent;

import com.driver.R;
import com.driver.appbase.AppBaseActivity;
import com.driver.ui.login.LoginActivity;
import com.driver.ui.main.MainActivity;

/**
 * The launcher. It opens the main screen when a driver is stored, otherwise the login screen,
 * passing on the extras it was started with (a notification's data). Started over a running task
 * (from a notification or the booking head) it just closes, so that task comes back as it was.
 */
public class SplashActivity extends AppBaseActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initializeComponent() {
        super.initializeComponent();
        Intent intent = getIntent();
        if (!isTaskRoot() && Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            finish();
            return;
        }
        if (getMyApplication().getUserModel() != null) {
            sendActivityFinish(this, MainActivity.class, intent.getExtras());
        } else {
            sendActivityFinish(this, LoginActivity.class, intent.getExtras());
        }
    }
}
