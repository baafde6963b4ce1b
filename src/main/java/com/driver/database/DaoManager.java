package com.driver.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.driver.ui.MyApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one SQLite database of the app ("driver.db") behind the tables in database.tables. Each
 * table registers its name and CREATE statement when it is first built; loadDao opens the
 * database on MyApplication and creates every registered table that is missing. One open helper
 * serves the main thread, the FCM thread and the IntentService worker.
 */
public class DaoManager {
    private static DaoManager instance;
    private Map<String, String> tables = new LinkedHashMap<>();
    private SQLiteOpenHelper openHelper;

    private DaoManager() {
    }

    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    /**
     * createSql must be "CREATE TABLE IF NOT EXISTS ...". MyApplication.setUpDao registers every
     * table before loadDao.
     */
    public synchronized void addTable(String tableName, String createSql) {
        tables.put(tableName, createSql);
    }

    /**
     * Opens the database on the current MyApplication, so a new application object gets a new
     * helper.
     */
    public synchronized void loadDao() {
        openHelper = new SQLiteOpenHelper(MyApplication.getInstance(), "driver.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        SQLiteDatabase database = openHelper.getWritableDatabase();
        for (String createSql : tables.values()) {
            database.execSQL(createSql);
        }
    }

    public synchronized SQLiteDatabase getDatabase() {
        return openHelper.getWritableDatabase();
    }

    /**
     * Deletes every row of every table (logout, a fresh login or sign-up).
     */
    public synchronized void clearDao() {
        SQLiteDatabase database = getDatabase();
        for (String tableName : tables.keySet()) {
            database.delete(tableName, null, null);
        }
    }
}
