/*
 * Robolectric runs a plain Application so UserPrefs gets a real Context. Each test writes through
 * one UserPrefs instance and reads through a fresh one, to check that the driver was persisted.
 * The second test also records listener callbacks, to check how an update merges and in what order
 * listeners are told.
 */
package com.driver.preferences;

import android.app.Application;

import com.driver.model.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPrefsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a driver with id 42. Passing null for isOnline leaves the online flag unset, which
     * the update test uses to show that a missing field does not overwrite the stored one.
     */
    private static UserModel driver(String firstname, String isOnline) {
        UserModel userModel = new UserModel();
        userModel.setDriver_id(42);
        userModel.setFirstname(firstname);
        userModel.setIs_online(isOnline);
        return userModel;
    }

    @Test
    public void theDriverOutlivesANewInstance() {
        new UserPrefs(app).saveLoggedInUser(driver("Asha", "Y"));

        UserModel stored = new UserPrefs(app).getLoggedInUser();
        assertEquals(42, stored.getDriver_id());
        assertEquals("Asha", stored.getFirstname());
        assertTrue(stored.isOnline());
    }

    @Test
    public void updateMergesIntoTheStoredDriverAndListenersAreToldInOrder() {
        final List<String> events = new ArrayList<>();
        UserPrefs prefs = new UserPrefs(app);
        // Two listeners register in order, each tagging its events with its name, so the event
        // list shows both who was told and in what order.
        for (final String name : new String[]{"first", "second"}) {
            prefs.addListener(new UserPrefs.UserPrefsListener() {
                public void userLoggedIn(UserModel userModel) {
                    events.add(name + " in " + userModel.getFirstname());
                }

                public void loggedInUserUpdate(UserModel userModel) {
                    events.add(name + " update " + userModel.getFirstname());
                }

                public void loggedInUserClear() {
                    events.add(name + " clear");
                }
            });
        }
        UserModel stored = driver("Asha", "Y");
        prefs.saveLoggedInUser(stored);

        // a server copy: new name, no online flag
        prefs.updateLoggedInUser(driver("Ravi", null));
        // updateLoggedInUser copies into the stored instance rather than replacing it. The same
        // object now has the new name but still reads online, because the update's null flag does
        // not overwrite it.
        assertSame(stored, prefs.getLoggedInUser());
        assertEquals("Ravi", stored.getFirstname());
        assertTrue(stored.isOnline());
        // A fresh instance reading Ravi shows the merge was also written to storage, not only to
        // the in-memory object.
        assertEquals("Ravi", new UserPrefs(app).getLoggedInUser().getFirstname());

        prefs.clearLoggedInUser();
        // After clear, a new instance finds no driver; each of the three calls reached both
        // listeners, first before second.
        assertNull(new UserPrefs(app).getLoggedInUser());
        assertEquals(Arrays.asList("first in Asha", "second in Asha", "first update Ravi",
                "second update Ravi", "first clear", "second clear"), events);
    }
}
