/*
 * Keeps the latest copy of each booking in the shared DaoManager database, keyed by booking_id.
 * The getInstance call registers the table, addOrUpdateBooking writes rows, deleteBooking removes
 * one, and getCompletedBooking reads a status-5 booking back from its JSON. Status is kept in its
 * own column so it can be filtered without parsing the JSON.
 */
package com.driver.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.driver.database.DaoManager;
import com.driver.model.BookCabModel;
import com.google.gson.Gson;

/**
 * One row per booking: its id, its status and the booking as Gson JSON. Saving a booking again
 * replaces its row.
 */
public class BookingTable {
    private static final String TABLE_NAME = "booking";
    private static BookingTable instance;

    private BookingTable() {
        // This only registers the statement. The table exists once DaoManager.loadDao runs it, so
        // getInstance must be called before loadDao.
        DaoManager.getInstance().addTable(TABLE_NAME, "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (booking_id INTEGER PRIMARY KEY, status INTEGER, data TEXT)");
    }

    public static synchronized BookingTable getInstance() {
        if (instance == null) {
            instance = new BookingTable();
        }
        return instance;
    }

    /**
     * A null booking is ignored.
     */
    public void addOrUpdateBooking(BookCabModel bookCabModel) {
        if (bookCabModel == null) return;
        ContentValues values = new ContentValues();
        values.put("booking_id", bookCabModel.getBooking_id());
        values.put("status", bookCabModel.getStatus());
        values.put("data", new Gson().toJson(bookCabModel));
        // With CONFLICT_REPLACE, a second save of the same booking_id replaces the old row. Status
        // and data then always come from the same save.
        DaoManager.getInstance().getDatabase().insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBooking(long bookingId) {
        DaoManager.getInstance().getDatabase().delete(TABLE_NAME, "booking_id = ?",
                new String[]{String.valueOf(bookingId)});
    }

    /**
     * A stored booking with status 5 (completed), or null.
     */
    public BookCabModel getCompletedBooking() {
        // The filter uses the status column, not the JSON. It sorts by booking_id with a limit of
        // 1, so if several completed bookings are stored, the one with the lowest id is returned.
        Cursor cursor = DaoManager.getInstance().getDatabase().query(TABLE_NAME, new String[]{"data"},
                "status = ?", new String[]{"5"}, null, null, "booking_id", "1");
        try {
            // No matching row gives null, and the finally block still closes the cursor.
            if (!cursor.moveToFirst()) return null;
            return new Gson().fromJson(cursor.getString(0), BookCabModel.class);
        } finally {
            cursor.close();
        }
    }
}
