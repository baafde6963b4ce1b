// Replacement of the maker's library, standing in for Firebase's token service: the push token is
// a random id, made once and kept in NotificationPrefs (made as soon as the prefs exist).
package com.fcm;

import java.util.UUID;

public class NotificationService {

    public static void generateLatestToken() {
        NotificationPrefs prefs = NotificationPrefs.getInstance();
        if (prefs != null && prefs.getNotificationToken() == null) {
            prefs.setNotificationToken(UUID.randomUUID().toString());
        }
    }
}
