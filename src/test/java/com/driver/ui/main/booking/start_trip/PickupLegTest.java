/*
 * Puts the driver on the trip screen of an accepted individual booking and exercises its
 * navigation and call buttons. Navigation needs a maps app that handles google.navigation links,
 * and it needs the overlay permission. Without them it shows a toast, or goes through the overlay
 * setting. With them it starts the maps app at the pickup and starts RunningBookingHead. That
 * service draws a TYPE_APPLICATION_OVERLAY head that moves when dragged and opens SplashActivity
 * when tapped; resuming the trip screen stops the service, and destroying it removes the head.
 * Calling asks for CALL_PHONE once and then dials the rider.
 */
package com.driver.ui.main.booking.start_trip;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.driver.AppFixture;
import com.driver.R;
import com.driver.ui.RunningBookingHead;
import com.driver.ui.main.MainActivity;
import com.driver.ui.splash.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the way to an accepted booking's pickup: navigation in the maps app, the floating head that
 * brings the app back from it, and the call to the rider.
 */
@RunWith(RobolectricTestRunner.class)
public class PickupLegTest {

    /**
     * The package installMaps registers, which the navigation intent must target.
     */
    private static final String MAPS = "com.google.android.apps.maps";

    @Rule
    public AppFixture fx = new AppFixture();

    /** The host's part: the maps app is installed and handles navigation links. */
    private void installMaps() {
        ComponentName maps = new ComponentName(MAPS, MAPS + ".MapsActivity");
        shadowOf(fx.app.getPackageManager()).addActivityIfNotPresent(maps);
        // The VIEW filter with the default category and the google.navigation scheme lets intent
        // resolution find the registered activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(fx.app.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** The booking's trip screen, with what its start left queued cleared. */
    private MainActivity tripScreen() {
        MainActivity main = fx.acceptedBooking("I", 1);
        // Clearing what the setup started means each test's next started activity or service is
        // one its own click caused.
        shadowOf(fx.app).clearStartedServices();
        shadowOf(fx.app).clearNextStartedActivities();
        while (shadowOf(fx.app).getNextStoppedService() != null) ;
        return main;
    }

    @Test
    public void navigationOpensTheMapsAppAtThePickup() {
        MainActivity main = tripScreen();
        View navigation = main.findViewById(R.id.iv_navigation);
        navigation.performClick();
        // With no maps app installed, the click only shows a toast and starts nothing.
        assertEquals("Please install a maps application", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fx.app).getNextStartedActivity());

        installMaps();
        // drawing over other apps not allowed: its setting is opened, and a refusal explained
        ShadowSettings.setCanDrawOverlays(false);
        navigation.performClick();
        // The setting is started for a result, so the refusal can be fed back through
        // receiveResult.
        ShadowActivity.IntentForResult setting = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, setting.intent.getAction());
        // RESULT_CANCELED returns without the permission, and the screen answers with its
        // explanation dialog.
        shadowOf(main).receiveResult(setting.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please allow required permission for navigation.",
                AppFixture.dialogMessage());

        ShadowSettings.setCanDrawOverlays(true);
        navigation.performClick();
        Intent maps = shadowOf(fx.app).getNextStartedActivity();
        assertEquals(MAPS, maps.getPackage());
        // The destination is the pickup, the base position plus 0.001 on each axis, with mode d.
        assertEquals("google.navigation:q=" + (AppFixture.LATITUDE + 0.001) + "," + (AppFixture.LONGITUDE + 0.001) + "&mode=d",
                maps.getData().toString());
        // The head service is started together with the maps app.
        assertEquals(RunningBookingHead.class.getName(), shadowOf(fx.app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theHeadOverTheMapsAppBringsTheAppBack() {
        MainActivity main = tripScreen();
        installMaps();
        main.findViewById(R.id.iv_navigation).performClick();
        // Consumes the maps intent so the queue later holds only what the head opens.
        shadowOf(fx.app).getNextStartedActivity();
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Pausing and stopping the activity puts the app in the background, as the maps app would.
        host.callActivityOnPause(main);
        host.callActivityOnStop(main);
        // The service is built from the very intent the navigation click started.
        ServiceController<RunningBookingHead> head = Robolectric.buildService(RunningBookingHead.class,
                shadowOf(fx.app).getNextStartedService()).create();
        ShadowWindowManagerImpl windows = Shadow.extract(fx.app.getSystemService(WindowManager.class));
        // The head is the last view added to the window manager.
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        WindowManager.LayoutParams place = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, place.type);

        // a drag moves the head and opens nothing; a tap opens the launcher
        int x = place.x;
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        touch(overlay, MotionEvent.ACTION_MOVE, 60, 10);
        touch(overlay, MotionEvent.ACTION_UP, 60, 10);
        // The drag went from x 10 to 60, so the head moved 50 px and, being a drag, opened
        // nothing.
        assertEquals(x + 50, place.x);
        assertNull(shadowOf(fx.app).getNextStartedActivity());
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        // A move of only 2 by 1 px counts as a tap and opens SplashActivity.
        touch(overlay, MotionEvent.ACTION_UP, 12, 11);
        Intent back = fx.opened(SplashActivity.class);

        // over the running task the launcher just closes, and the trip screen comes back
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, back);
        // Not being task root means the app's task is already running below it; Splash then
        // finishes at once and starts nothing.
        shadowOf(splash.get()).setIsTaskRoot(false);
        assertTrue(splash.setup().get().isFinishing());
        assertNull(shadowOf(fx.app).getNextStartedActivity());
        host.callActivityOnRestart(main);
        host.callActivityOnStart(main);
        host.callActivityOnResume(main);
        // Bringing the trip screen back to the front stops the head service.
        assertEquals(RunningBookingHead.class.getName(), shadowOf(fx.app).getNextStoppedService().getComponent().getClassName());
        head.destroy();
        // Destroying the service removes its overlay from the window manager.
        assertFalse(windows.getViews().contains(overlay));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and position matter
        // here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void callingTheRiderAsksForThePermissionOnceAndDials() {
        // Denied up front, so the first click has to ask.
        shadowOf(fx.app).denyPermissions(Manifest.permission.CALL_PHONE);
        MainActivity main = tripScreen();
        View call = main.findViewById(R.id.ll_call);
        call.performClick();
        // requestPermissions shows up as a started activity with this action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(fx.app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);

        // the driver allows it: the call asked for is placed
        shadowOf(fx.app).grantPermissions(Manifest.permission.CALL_PHONE);
        // The result is delivered by hand with the activity's own request code, and the call it
        // was waiting for then goes ahead.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(fx.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // The rider's number is dialled as served, with its code and a space.
        assertEquals("tel:+91 9000000001", dial.getData().toString());

        call.performClick();
        // Once granted, a second click dials straight away: a new permission request would have
        // been the next started activity, with no data.
        assertEquals(dial.getData(), shadowOf(fx.app).getNextStartedActivity().getData());
    }
}
