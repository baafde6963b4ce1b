// Replacement of the maker's library: the Firebase messaging service the app extends. Each
// message becomes the app's notification model (getNotificationModal) and goes to
// pushMessageReceived, on the thread Firebase calls it on.
package com.fcm;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

public abstract class NotificationMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        pushMessageReceived(getNotificationModal(remoteMessage));
    }

    public abstract NotificationModal getNotificationModal(RemoteMessage remoteMessage);

    public void pushMessageReceived(NotificationModal notificationModal) {
    }

    /**
     * True unless a process of this app is running in the foreground.
     */
    public boolean isAppIsInBackground() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) continue;
            for (String pkg : process.pkgList) {
                if (pkg.equals(getPackageName())) return false;
            }
        }
        return true;
    }

    public static void createNotificationChannel(Context context, String channelId, String channelName,
                                                 int importance, String description) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);
    }
}
