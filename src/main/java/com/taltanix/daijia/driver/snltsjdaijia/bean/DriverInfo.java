/*
 * Maps one driver_info row to fields: findByID reads a row by id, and updateWorkTypeWorkCar writes
 * back only the work-car flag and the job type.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 司机信息
 */
public class DriverInfo {

    public long id;

    public String employToken;

    public boolean workCar;

    public String driverJobType;

    public static DriverInfo findByID(long id) {
        Cursor cursor = DbHelper.db().rawQuery("SELECT employToken, workCar, driverJobType FROM driver_info WHERE id = ?",
                new String[]{String.valueOf(id)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            DriverInfo driverInfo = new DriverInfo();
            driverInfo.id = id;
            driverInfo.employToken = cursor.getString(0);
            // workCar is stored as an integer; any non-zero value reads as true.
            driverInfo.workCar = cursor.getInt(1) != 0;
            driverInfo.driverJobType = cursor.getString(2);
            return driverInfo;
        } finally {
            cursor.close();
        }
    }

    /**
     * 保存工作车权限和工作类型
     */
    public void updateWorkTypeWorkCar() {
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which is what findByID decodes.
        values.put("workCar", workCar);
        values.put("driverJobType", driverJobType);
        // Changes only an existing row with this id; when no such row exists, nothing is written.
        DbHelper.db().update("driver_info", values, "id = ?", new String[]{String.valueOf(id)});
    }
}
