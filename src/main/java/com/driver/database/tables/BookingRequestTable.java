package com.driver.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.driver.database.DaoManager;
import com.driver.fcm.AppNotificationModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Booking requests pushed while the app was in the background, kept until the driver acts on
 * them: one row per booking id with the push data as Gson JSON, in the order they came.
 */
public class BookingRequestTable {
    private static final String TABLE_NAME = "booking_request";
    private static BookingRequestTable instance;

    private BookingRequestTable() {
        DaoManager.getInstance().addTable(TABLE_NAME, "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, booking_id INTEGER UNIQUE, data TEXT)");
    }

    public static synchronized BookingRequestTable getInstance() {
        if (instance == null) {
            instance = new BookingRequestTable();
        }
        return instance;
    }

    /**
     * A request for a booking already stored replaces it and moves to the end. A request without
     * a valid booking id is not stored.
     */
    public void addBookingRequest(AppNotificationModel appNotificationModel) {
        long bookingId;
        try {
            bookingId = appNotificationModel.getBookingId();
        } catch (IllegalArgumentException e) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        Bundle bundle = appNotificationModel.getBundle();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                data.put(key, value == null ? null : value.toString());
            }
        }
        ContentValues values = new ContentValues();
        values.put("booking_id", bookingId);
        values.put("data", new Gson().toJson(data));
        DaoManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBookingRequest(Long bookingId) {
        if (bookingId == null) return;
        DaoManager.getInstance().getDatabase().delete(TABLE_NAME, "booking_id = ?",
                new String[]{String.valueOf(bookingId)});
    }

    /**
     * Every stored request, oldest first; an empty list when there is none.
     */
    public List<AppNotificationModel> getBooingRequests() {
        List<AppNotificationModel> requests = new ArrayList<>();
        Type mapType = new TypeToken<Map<String, String>>() {
        }.getType();
        Cursor cursor = DaoManager.getInstance().getDatabase().query(TABLE_NAME, new String[]{"data"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Map<String, String> data = new Gson().fromJson(cursor.getString(0), mapType);
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
                requests.add(new AppNotificationModel(bundle));
            }
        } finally {
            cursor.close();
        }
        return requests;
    }
}
