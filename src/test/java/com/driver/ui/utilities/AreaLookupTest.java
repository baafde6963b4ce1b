/*
 * Builds a TollHelper for the Robolectric application and gives it one toll parsed from JSON,
 * whose path is a square from 18.498 to 18.502 latitude and 73.848 to 73.852 longitude. Three
 * fixes are then fed in order, and the helper keeps state between calls. A fix outside gives null,
 * the first fix inside returns toll 9, and a later fix still inside gives null again.
 */
package com.driver.ui.utilities;

import android.app.Application;
import android.location.Location;

import com.driver.model.TollModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Which toll a fix falls in (its area a square of [lat, lng]), once on entering it. The service
 * city of a point, inside and outside: OnlineSwitchTest.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaLookupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void aTollIsFoundOnceWhenAFixEntersItsArea() {
        TollHelper tollHelper = TollHelper.getNewInstances(app);
        List<TollModel> tolls = new Gson().fromJson("[{\"id\":9,\"latitude\":18.5,\"longitude\":73.85,"
                + "\"path\":[[18.498,73.848],[18.498,73.852],[18.502,73.852],[18.502,73.848]]}]",
                new TypeToken<List<TollModel>>() {
                }.getType());
        tollHelper.setTollModelList(1, tolls);

        // 18.505 lies north of the square's top edge at 18.502, so no toll matches.
        assertNull(tollHelper.getTollModelFromLocation(location(18.505, 73.85)));
        assertEquals(9, tollHelper.getTollModelFromLocation(location(18.5, 73.85)).getId());
        // 18.501 is still within 18.498 to 18.502, yet null comes back because the toll was
        // already returned on entry.
        assertNull(tollHelper.getTollModelFromLocation(location(18.501, 73.85)));
    }
}
