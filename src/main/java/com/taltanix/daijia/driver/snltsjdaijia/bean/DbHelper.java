/*
 * Opens one SQLite database, driver.db, for the whole app and creates its four tables on first
 * open; every bean class reaches it through db().
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltanix.daijia.driver.snltsjdaijia.DriverApp;

/**
 * 本地数据库
 */
public class DbHelper extends SQLiteOpenHelper {

    private static DbHelper helper;

    /**
     * Remembered so db() can tell when the Application instance has changed.
     */
    private final DriverApp app;

    private DbHelper(DriverApp app) {
        super(app, "driver.db", null, 1);
        this.app = app;
    }

    /**
     * 当前应用的数据库
     */
    public static synchronized SQLiteDatabase db() {
        // A different Application than the one this helper was built for closes the old helper and
        // binds a new one to the current app.
        if (helper == null || helper.app != DriverApp.getInstance()) {
            if (helper != null) {
                helper.close();
            }
            helper = new DbHelper(DriverApp.getInstance());
        }
        // Each call returns the helper's writable database; the schema from onCreate exists before
        // the first query runs.
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE driver_info (id INTEGER PRIMARY KEY, employToken TEXT, workCar INTEGER, driverJobType TEXT)");
        db.execSQL("CREATE TABLE setting_info (id INTEGER PRIMARY KEY, workCar INTEGER, driverJobType TEXT)");
        // Orders of different types may share an id, so the key pairs orderId with orderType.
        db.execSQL("CREATE TABLE base_order (orderId INTEGER, orderType TEXT, passengerPhone TEXT, PRIMARY KEY (orderId, orderType))");
        db.execSQL("CREATE TABLE dynamic_order (orderId INTEGER PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
