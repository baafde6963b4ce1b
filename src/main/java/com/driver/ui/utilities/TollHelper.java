/*
 * Keeps per-booking toll zones for the first running individual booking and reports when the
 * driver's location enters one of them. Toll lists are cached twice: as Gson JSON in the
 * "toll_helper" preferences file under "toll_response_<bookingId>", and in an in-memory map keyed
 * by booking id. getTollsFromServer sends a request built from the booking, and the response
 * listener stores the returned list through setTollModelList. getTollModelFromLocation scans the
 * map, runs a ray-casting polygon test, and remembers the matched toll so the same toll is not
 * reported twice in a row. Whenever no individual booking is running, both caches are wiped.
 */
package com.driver.ui.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.driver.model.BookCabModel;
import com.driver.model.TollModel;
import com.driver.model.request_model.TollRequestModel;
import com.driver.model.web_response.TollResponseModel;
import com.driver.rest.WebRequestConstants;
import com.driver.rest.WebRequestHelper;
import com.driver.ui.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.medy.retrofitwrapper.WebRequest;
import com.medy.retrofitwrapper.WebServiceResponseListener;
import com.utilities.DeviceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TollHelper implements WebRequestConstants {
    private static final String TAG = TollHelper.class.getSimpleName();
    /**
     * Prefix for per-booking keys; booking 42 is stored under "toll_response_42".
     */
    private final String KEY_TOLL_RESPONSE = "toll_response";
    private final String KEY_LAST_PAID_TOLL_ID = "last_paid_toll_id";
    private SharedPreferences preferences;
    /**
     * The toll most recently returned as entered; it suppresses repeat reports and is reset once
     * the location is outside every zone.
     */
    private TollModel lastPaidTollModel;
    /**
     * Booking id to toll list. Filled from preferences at construction and from server responses;
     * it is the only source read by getTollModelFromLocation.
     */
    private Map<Long, List<TollModel>> tollMap = new HashMap<>();

    private SharedPreferences.Editor editor;
    private Context context;
    private WebRequestHelper webRequestHelper;

    private TollHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("toll_helper", Context.MODE_PRIVATE);
        editor = preferences.edit();
        webRequestHelper = new WebRequestHelper(context);
        // Loads the cached list for the running booking. With no individual booking running, this
        // clears the whole preferences file.
        getTollModelList();
    }

    /**
     * Returns a new object on every call. Instances share the same preferences file but not the
     * in-memory map or the last paid toll.
     */
    public static TollHelper getNewInstances(Context context) {
        return new TollHelper(context);
    }

    public void getTollsFromServer() {
        BookCabModel bookCabModel = getRunningIndividualBooking();
        // With no individual booking running, no request is sent and in-memory state is dropped.
        // Stored preferences are kept here, unlike in getTollModelList.
        if (bookCabModel == null) {
            lastPaidTollModel = null;
            tollMap.clear();
            return;
        }

        TollRequestModel tollRequest = new TollRequestModel();
        tollRequest.area = bookCabModel.getToll_area_distance();
        tollRequest.lat = bookCabModel.getLatitude_from();
        tollRequest.lng = bookCabModel.getLongitude_from();
        tollRequest.booking_id = bookCabModel.getBooking_id();
        webRequestHelper.getTolls(tollRequest, webServiceResponseListener);
    }

    private BookCabModel getRunningIndividualBooking() {
        // Iterates over a copy of the application's running bookings, and the first individual
        // booking wins.
        List<BookCabModel> bookCabModels = new ArrayList<>(((MyApplication) context.getApplicationContext()).getRunningBookings());
        for (BookCabModel bookCabModel : bookCabModels) {
            if (bookCabModel.isIndividualBooking()) return bookCabModel;
        }
        return null;
    }

    public void setLastPaidTollId(TollModel tollModel) {
        if (tollModel == null) return;
        this.lastPaidTollModel = tollModel;
        // commit writes synchronously, so the id is on disk before the toll is returned to the
        // caller.
        editor.putLong(KEY_LAST_PAID_TOLL_ID, tollModel.getId());
        editor.commit();
    }

    public void setTollModelList(long BookingId, List<TollModel> tollModelLists) {
        // A null list is stored as "[]", so later reads yield an empty list, not null.
        if (tollModelLists == null) tollModelLists = new ArrayList<>();
        String key = KEY_TOLL_RESPONSE + "_" + String.valueOf(BookingId);
        String jsonString = new Gson().toJson(tollModelLists);
        editor.putString(key, jsonString);
        editor.commit();
        tollMap.put(BookingId, tollModelLists);
    }

    public List<TollModel> getTollModelList() {
        BookCabModel bookCabModel = getRunningIndividualBooking();
        if (bookCabModel == null) {
            // clear() removes every key in the file, including other bookings' lists and the last
            // paid id.
            editor.clear().commit();
            tollMap.clear();
            lastPaidTollModel = null;
            return null;
        }
        String key = KEY_TOLL_RESPONSE + "_" + String.valueOf(bookCabModel.getBooking_id());
        // The default "[]" makes Gson return an empty list when nothing is cached for this
        // booking.
        String jsonString = preferences.getString(key, "[]");
        Type listType = new TypeToken<List<TollModel>>() {
        }.getType();
        List<TollModel> tollModelList = new Gson().fromJson(jsonString, listType);
        tollMap.put(bookCabModel.getBooking_id(), tollModelList);
        return tollModelList;
    }

    public TollModel getTollModelFromLocation(Location location) {
        if (tollMap == null || tollMap.size() == 0) {
            lastPaidTollModel = null;
            return null;
        }
        synchronized (tollMap) {
            for (List<TollModel> tollModelList : tollMap.values()) {
                for (TollModel tollModel : tollModelList) {
                    Object[] pathArray = tollModel.getPathArray();
                    // A toll is tested only if it has a path and its point lies within 1000 m.
                    // Element 0 of the path holds the values compared with latitude and element 1
                    // those compared with longitude.
                    if (pathArray == null || !(location.distanceTo(tollModel.getLocation()) < 1000)) continue;
                    if (isPointInPolygon(location.getLatitude(), location.getLongitude(), (double[]) pathArray[0], (double[]) pathArray[1])) {
                        // Still inside the toll already reported, so null is returned. Each toll
                        // is reported once per entry.
                        if (lastPaidTollModel != null && lastPaidTollModel.equals(tollModel)) return null;
                        setLastPaidTollId(tollModel);
                        return tollModel;
                    }
                }
            }
        }
        // Outside every zone: forgetting the last toll lets a later re-entry be reported again.
        lastPaidTollModel = null;
        return null;
    }

    public void deleteToll(long bookingId) {
        tollMap.remove(bookingId);
        String key = KEY_TOLL_RESPONSE + "_" + String.valueOf(bookingId);
        editor.remove(key).commit();
        // Once no bookings remain, the last paid toll is forgotten too.
        if (tollMap.isEmpty())
            lastPaidTollModel = null;
    }

    private WebServiceResponseListener webServiceResponseListener = new WebServiceResponseListener() {
        @Override
        public void onWebRequestCall(WebRequest webRequest) {
            webRequest.addHeader("lang", "1");
            webRequest.addHeader("token", DeviceUtils.getUniqueDeviceId());
        }

        @Override
        public void onWebRequestResponse(WebRequest webRequest) {
            // 401 and 412 responses are dropped without touching any cache.
            if (webRequest.getResponseCode() == 401 || webRequest.getResponseCode() == 412) {
                return;
            }

            if (webRequest.checkSuccess()) {
                // The request attached under "tolls" tells which booking the response belongs to.
                TollRequestModel tollRequest = (TollRequestModel) webRequest.getExtraData("tolls");
                TollResponseModel responsePojo = webRequest.getResponsePojo(TollResponseModel.class);
                if (responsePojo != null && tollRequest != null) {
                    List<TollModel> convertedTollList = responsePojo.getData();
                    // An empty or missing list leaves the previously cached list in place.
                    if (convertedTollList != null && convertedTollList.size() > 0) {
                        setTollModelList(tollRequest.booking_id, convertedTollList);
                    }
                }
            }
        }
    };

    /**
     * Ray casting: each polygon edge whose x-range straddles x and that lies above the point
     * toggles the result. Square x {0,0,2,2}, y {0,2,2,0}, point (1,1): only edge i=2,j=1 crosses,
     * since 1 < 2, so the result is true. The division runs only when xPoints[i] and xPoints[j]
     * differ, so it never divides by zero. Empty arrays give false.
     */
    public static boolean isPointInPolygon(double x, double y, double[] xPoints, double[] yPoints) {
        int i;
        int j;
        boolean result = false;
        for (i = 0, j = yPoints.length - 1; i < yPoints.length; j = i++) {
            if ((xPoints[i] > x) != (xPoints[j] > x) &&
                    (y < (yPoints[j] - yPoints[i]) * (x - xPoints[i]) / (xPoints[j] - xPoints[i]) + yPoints[i])) {
                result = !result;
            }
        }
        return result;
    }
}
