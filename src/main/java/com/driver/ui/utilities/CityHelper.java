package com.driver.ui.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.driver.model.CityModel;
import com.driver.model.UserModel;
import com.driver.model.web_response.CityResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.utilities.DeviceUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Keeps the service cities of the logged-in driver's state in the "city_helper" preferences file
 * and in memory, and finds the city whose area holds a point.
 */
public class CityHelper implements WebRequestConstants {
    private final String KEY_CITY_RESPONSE = "city_response";
    private SharedPreferences preferences;
    private List<CityModel> cityModelList;

    private Context context;
    private WebRequestHelper webRequestHelper;

    private CityHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("city_helper", Context.MODE_PRIVATE);
        webRequestHelper = new WebRequestHelper(context);
        // A missing key defaults to "[]", so the list is empty rather than null.
        Type listType = new TypeToken<List<CityModel>>() {
        }.getType();
        cityModelList = new Gson().fromJson(preferences.getString(KEY_CITY_RESPONSE, "[]"), listType);
    }

    public static CityHelper getNewInstances(Context context) {
        return new CityHelper(context);
    }

    /**
     * Asks for the cities of the driver's state; without a logged-in driver or state it does
     * nothing. The answer arrives asynchronously in webServiceResponseListener.
     */
    public void getCitiesFromServer() {
        UserModel userModel = ((MyApplication) context.getApplicationContext()).getUserModel();
        if (userModel == null || userModel.getState() == null) return;
        webRequestHelper.cities(userModel.getState().getState_id(), webServiceResponseListener);
    }

    /**
     * The first kept city whose area holds the point, or null when none does.
     */
    public CityModel getCityModelFromLatLng(double lat, double lng) {
        for (CityModel cityModel : cityModelList) {
            Object[] pathArray = cityModel.getPathArray();
            if (pathArray == null) continue;
            if (TollHelper.isPointInPolygon(lat, lng, (double[]) pathArray[0], (double[]) pathArray[1])) {
                return cityModel;
            }
        }
        return null;
    }

    private void setCityModelList(List<CityModel> cityModels) {
        preferences.edit().putString(KEY_CITY_RESPONSE, new Gson().toJson(cityModels)).commit();
        cityModelList = cityModels;
    }

    private WebServiceResponseListener webServiceResponseListener = new WebServiceResponseListener() {
        @Override
        public void onWebRequestCall(WebRequest webRequest) {
            webRequest.addHeader("lang", "1");
            webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
        }

        @Override
        public void onWebRequestResponse(WebRequest webRequest) {
            if (webRequest.getResponseCode() == 401 || webRequest.getResponseCode() == 412) {
                return;
            }

            if (webRequest.checkSuccess()) {
                CityResponseModel responsePojo = webRequest.getResponsePojo(CityResponseModel.class);
                // A reply without a list leaves the kept cities as they were.
                if (responsePojo != null && responsePojo.getData() != null) {
                    setCityModelList(responsePojo.getData());
                }
            }
        }
    };
}
