// Replacement of the maker's library: hands a push that arrives while the app is in the foreground
// to the screens listening for it, on the main looper.
package com.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationHelper {

    private final List<PushNotificationHelperListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PushNotificationHelper(Context context) {
    }

    public void addNotificationHelperListener(PushNotificationHelperListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeNotificationHelperListener(PushNotificationHelperListener listener) {
        listeners.remove(listener);
    }

    /**
     * May be called from any thread. Listeners added or removed by a listener take effect with
     * the next notification.
     */
    public void triggerNotificationListener(final NotificationModal notificationModal) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PushNotificationHelperListener listener : new ArrayList<>(listeners)) {
                    listener.onPushNotificationReceived(notificationModal);
                }
            }
        });
    }

    public interface PushNotificationHelperListener {
        void onPushNotificationReceived(NotificationModal notification);
    }
}
