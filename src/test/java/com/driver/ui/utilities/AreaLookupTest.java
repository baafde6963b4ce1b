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
 * Which service city and which toll a point falls in. Both areas are squares of [lat, lng].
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
    public void theKeptCityWhoseAreaHoldsThePointIsFound() {
        app.getSharedPreferences("city_helper", 0).edit().putString("city_response",
                "[{\"city_id\":3,\"city_name\":\"Pune\",\"path\":[[18.4,73.7],[18.4,74.0],[18.7,74.0],[18.7,73.7]]}]")
                .commit();
        CityHelper cityHelper = CityHelper.getNewInstances(app);

        assertEquals(3, cityHelper.getCityModelFromLatLng(18.5, 73.85).getCity_id());
        assertNull(cityHelper.getCityModelFromLatLng(19.07, 72.88));
    }

    @Test
    public void aTollIsFoundOnceWhenAFixEntersItsArea() {
        TollHelper tollHelper = TollHelper.getNewInstances(app);
        List<TollModel> tolls = new Gson().fromJson("[{\"id\":9,\"latitude\":18.5,\"longitude\":73.85,"
                + "\"path\":[[18.498,73.848],[18.498,73.852],[18.502,73.852],[18.502,73.848]]}]",
                new TypeToken<List<TollModel>>() {
                }.getType());
        tollHelper.setTollModelList(1, tolls);

        assertNull(tollHelper.getTollModelFromLocation(location(18.505, 73.85)));
        assertEquals(9, tollHelper.getTollModelFromLocation(location(18.5, 73.85)).getId());
        assertNull(tollHelper.getTollModelFromLocation(location(18.501, 73.85)));
    }
}
