// Replacement of the maker's library: the device id the app sends as its token header and
// device_id. It is a random id made once and kept in the app's preferences. The callers pass no
// Context, so the application is looked up through ActivityThread.currentApplication().
package com.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUtils {

    private static String deviceId;

    public static synchronized String getUniqueDeviceId() {
        if (deviceId != null) return deviceId;
        SharedPreferences prefs = application().getSharedPreferences("device_utils", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
