// Replacement of the maker's library: where the push token is kept (SharedPreferences).
package com.fcm;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefs {

    private static final String KEY_TOKEN = "notification_token";
    private static NotificationPrefs instance;
    private final SharedPreferences prefs;

    private NotificationPrefs(Context context) {
        prefs = context.getSharedPreferences("notification_prefs", Context.MODE_PRIVATE);
    }

    public static synchronized NotificationPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationPrefs(context.getApplicationContext());
            NotificationService.generateLatestToken();
        }
        return instance;
    }

    static synchronized NotificationPrefs getInstance() {
        return instance;
    }

    public String getNotificationToken() {
        return prefs.getString(KEY_TOKEN, null);
    }

    void setNotificationToken(String token) {
        prefs.edit().putString(KEY_TOKEN, token).apply();
    }
}
