/*
 * Runs as a started service that floats a draggable head view over other apps and reopens the app
 * when the head is tapped. onCreate inflates the view, attaches a touch listener and adds the view
 * to the window manager with overlay layout params, and onDestroy removes it. The touch listener
 * moves the head by the finger's offset from where it went down. A gesture counts as a tap only if
 * the finger never strayed more than 10px, and a tap launches SplashActivity as if from the
 * launcher. The layout params are static, so the head's last position is reused the next time the
 * service is created in the same process.
 */
package com.driver.ui;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.driver.R;
import com.driver.ui.splash.SplashActivity;

public class RunningBookingHead extends Service {

    MyApplication myApplication;
    private static final String TAG = "RunningBookingHead";
    View v;
    private WindowManager windowManager;
    static WindowManager.LayoutParams params;

    /**
     * Returns null, so the service cannot be bound and runs only when started.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Gives the straight-line distance between two points. For example, (0,0) to (6,8) gives 10,
     * which is not above the 10px limit, so the gesture still counts as a tap.
     */
    public double calculateDistance(PointF a, PointF b) {
        float x  = a.x - b.x;
        float y = a.y - b.y;
        double dist = Math.sqrt(x*x + y*y);
        return Math.abs(dist);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        myApplication = (MyApplication) getApplication();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(R.layout.bookinghead_layout, null);

        v.setOnTouchListener(new View.OnTouchListener() {
            private int initialX, initialY;
            private float initialTouchX, initialTouchY;
            boolean clickHandle = false;
            private PointF downpoint = new PointF();

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers the head's position and the raw touch point, and marks the
                        // gesture as a possible tap.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        downpoint.set(event.getRawX(), event.getRawY());
                        clickHandle = true;
                        return true;
                    case MotionEvent.ACTION_UP:
                        // clickHandle is still true here only if the gesture never moved beyond
                        // 10px.
                        if (clickHandle) {
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                        clickHandle = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:

                        // a drag beyond 10px is no longer treated as a tap
                        PointF point = new PointF(event.getRawX(), event.getRawY());
                        double movementDistance = calculateDistance(downpoint, point);
                        if (movementDistance > 10)
                            clickHandle = false;

                        // The new position is the start position plus the finger's raw offset. Raw
                        // coordinates are relative to the screen, so they stay steady while the
                        // view moves under the finger.
                        int x = initialX + (int) (event.getRawX() - initialTouchX);
                        int y = initialY + (int) (event.getRawY() - initialTouchY);

                        params.x = x;
                        params.y = y;

                        windowManager.updateViewLayout(v, params);
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, are not consumed, and clickHandle keeps
                // its value until the next ACTION_DOWN.
                return false;
            }
        });


        // The params are built only once per process, so later service instances reuse the last
        // dragged position.
        if (params == null) {
            int type;
            // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else
                type = WindowManager.LayoutParams.TYPE_PHONE;


            params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Top-left gravity makes x and y offsets from the screen's top-left corner.
            params.gravity = Gravity.TOP | Gravity.LEFT;

            // The head starts 70dp in from the right edge and 200dp down. On a 1080px-wide display
            // at density 3.0, x = 1080 - 210 = 870.
            params.x = width - dpToPx(70);
            params.y = dpToPx(200);
        }
        windowManager.addView(v, params);

    }


    private int dpToPx(int dp) {
        // Scale is the display's density. For example, density 2.0 turns 70dp into 140px.
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the overlay so the head disappears when the service stops.
        if (v != null)
            windowManager.removeView(v);
    }

}
