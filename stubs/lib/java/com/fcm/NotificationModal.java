// Replacement of the maker's library: a push message's data fields (key to text), read from a
// RemoteMessage or from the extras of an intent that carried them.
package com.fcm;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class NotificationModal {

    private Map<String, String> data = new HashMap<>();

    public NotificationModal(RemoteMessage remoteMessage) {
        if (remoteMessage != null) data.putAll(remoteMessage.getData());
    }

    public NotificationModal(Bundle bundle) {
        if (bundle == null) return;
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
    }

    /**
     * Null when the message has no such key.
     */
    public String getDataFromKey(String key) {
        return data.get(key);
    }

    /**
     * The data fields as extras, the inverse of the Bundle constructor.
     */
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }
}
