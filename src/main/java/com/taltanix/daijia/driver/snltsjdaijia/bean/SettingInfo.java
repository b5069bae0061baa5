/*
 * Stores the driver's work settings as the single setting_info row.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * 司机配置信息
 */
public class SettingInfo {

    public boolean workCar;

    public String driverJobType;

    public void save() {
        ContentValues values = new ContentValues();
        // The fixed id 1 together with CONFLICT_REPLACE keeps exactly one row, so each save
        // overwrites the last one.
        values.put("id", 1);
        values.put("workCar", workCar);
        values.put("driverJobType", driverJobType);
        DbHelper.db().insertWithOnConflict("setting_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
