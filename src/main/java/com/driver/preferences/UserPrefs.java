package com.driver.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.driver.model.UserModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the logged-in driver as Gson JSON in the "user_prefs" preferences file. The stored user
 * is read once and then handed out as one cached instance, so changes made to it in place are
 * kept by the next update. Listeners are told in the order they were added, on the calling thread.
 */
public class UserPrefs {
    private final String KEY_LOGGED_IN_USER = "logged_in_user";
    private SharedPreferences preferences;
    private UserModel loggedInUser;
    private List<UserPrefsListener> listeners = new ArrayList<>();

    public UserPrefs(Context context) {
        preferences = context.getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A listener already added is not added twice.
     */
    public void addListener(UserPrefsListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
    }

    public void removeListener(UserPrefsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null when no user is stored.
     */
    public UserModel getLoggedInUser() {
        if (loggedInUser == null) {
            String jsonString = preferences.getString(KEY_LOGGED_IN_USER, null);
            if (jsonString != null) {
                loggedInUser = new Gson().fromJson(jsonString, UserModel.class);
            }
        }
        return loggedInUser;
    }

    public void saveLoggedInUser(UserModel userModel) {
        if (userModel == null) return;
        loggedInUser = userModel;
        saveUser();
        for (UserPrefsListener listener : new ArrayList<>(listeners)) {
            listener.userLoggedIn(userModel);
        }
    }

    /**
     * Another object is merged into the stored user through updateDetail, which keeps is_login,
     * is_online and current_duty_status; the stored user itself is just saved again. Listeners get
     * the stored user. Without one, nothing happens.
     */
    public void updateLoggedInUser(UserModel userModel) {
        UserModel storedUser = getLoggedInUser();
        if (storedUser == null || userModel == null) return;
        if (userModel != storedUser) {
            storedUser.updateDetail(userModel);
        }
        saveUser();
        for (UserPrefsListener listener : new ArrayList<>(listeners)) {
            listener.loggedInUserUpdate(storedUser);
        }
    }

    public void clearLoggedInUser() {
        loggedInUser = null;
        preferences.edit().remove(KEY_LOGGED_IN_USER).commit();
        for (UserPrefsListener listener : new ArrayList<>(listeners)) {
            listener.loggedInUserClear();
        }
    }

    private void saveUser() {
        preferences.edit().putString(KEY_LOGGED_IN_USER, new Gson().toJson(loggedInUser)).commit();
    }

    public interface UserPrefsListener {
        void userLoggedIn(UserModel userModel);

        void loggedInUserUpdate(UserModel userModel);

        void loggedInUserClear();
    }
}
