/*
 * Holds the running application as a static instance and answers who is logged in and whether an
 * order is running, reading the driver preferences and the local database.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import android.app.Application;

import com.baidu.tts.client.SpeechSynthesizer;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.snltsjdaijia.exception.DataNotExistExc;

public class DriverApp extends Application {

    private static DriverApp instance;

    /**
     * Public and static so PlayService can speak without the app instance; it stays null until
     * onCreate runs.
     */
    public static SpeechSynthesizer mSpeechSynthesizer;

    public static DriverApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because DbHelper and RetrofitUtils both reach the app through getInstance.
        instance = this;
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
    }

    /**
     * 当前登录司机的id，未登录为0
     */
    public long getDriverId() {
        return getSharedPreferences("driver", MODE_PRIVATE).getLong("driverId", 0);
    }

    public DriverInfo getDriverInfo() {
        DriverInfo driverInfo = DriverInfo.findByID(getDriverId());
        if (driverInfo == null) {
            // Unchecked, so callers such as LocService get an exception instead of null when no
            // row has the stored id.
            throw new DataNotExistExc("司机信息不存在");
        }
        return driverInfo;
    }

    /**
     * 是否有正在执行的订单
     */
    public boolean isOrderExcuting() {
        // True as soon as dynamic_order holds any row; the ids themselves are not checked.
        return !DynamicOrder.findAll().isEmpty();
    }
}
