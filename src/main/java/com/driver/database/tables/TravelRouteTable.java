/*
 * Records each booking's trip as GPS points in the shared database. addToTravelRoutes appends one
 * row per point, getTravelRoute returns a booking's points in insertion order, and deleteRoute
 * drops them all. Each point also carries the toll_id it was saved with. Nothing removes
 * duplicates, so adding the same point twice stores two rows.
 */
package com.driver.database.tables;

import android.content.ContentValues;
import android.database.Cursor;

import com.driver.database.DaoManager;
import com.driver.model.TravelRouteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The GPS points of started trips, one row a point, kept in the order they were added.
 */
public class TravelRouteTable {
    private static final String TABLE_NAME = "travel_route";
    private static TravelRouteTable instance;

    private TravelRouteTable() {
        // The AUTOINCREMENT id records insertion order. booking_id is not unique, because one
        // booking owns many rows.
        DaoManager.getInstance().addTable(TABLE_NAME, "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, booking_id INTEGER, toll_id INTEGER,"
                + " latitude REAL, longitude REAL)");
    }

    public static synchronized TravelRouteTable getInstance() {
        if (instance == null) {
            instance = new TravelRouteTable();
        }
        return instance;
    }

    public void addToTravelRoutes(TravelRouteModel travelRouteModel) {
        // A null model adds nothing.
        if (travelRouteModel == null) return;
        ContentValues values = new ContentValues();
        values.put("booking_id", travelRouteModel.booking_id);
        values.put("toll_id", travelRouteModel.toll_id);
        values.put("latitude", travelRouteModel.latitude);
        values.put("longitude", travelRouteModel.longitude);
        // This is a plain insert with no conflict rule, so every call adds a new row.
        // SQLiteDatabase.insert reports failure by returning -1 rather than throwing.
        DaoManager.getInstance().getDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * The booking's points in the order they were added; an empty list when there is none.
     */
    public List<TravelRouteModel> getTravelRoute(long bookingId) {
        List<TravelRouteModel> travelRoute = new ArrayList<>();
        // Sorting by id returns the points in the order they were recorded, which keeps the path
        // in sequence.
        Cursor cursor = DaoManager.getInstance().getDatabase().query(TABLE_NAME,
                new String[]{"booking_id", "toll_id", "latitude", "longitude"}, "booking_id = ?",
                new String[]{String.valueOf(bookingId)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                TravelRouteModel travelRouteModel = new TravelRouteModel();
                // The column indexes 0 to 3 follow the projection array above. Reordering that
                // array means changing these reads too.
                travelRouteModel.booking_id = cursor.getLong(0);
                travelRouteModel.toll_id = cursor.getLong(1);
                travelRouteModel.latitude = cursor.getDouble(2);
                travelRouteModel.longitude = cursor.getDouble(3);
                travelRoute.add(travelRouteModel);
            }
        } finally {
            cursor.close();
        }
        return travelRoute;
    }

    public void deleteRoute(long bookingId) {
        // Removes every point of the booking; a booking with no points is left as it is.
        DaoManager.getInstance().getDatabase().delete(TABLE_NAME, "booking_id = ?",
                new String[]{String.valueOf(bookingId)});
    }
}
