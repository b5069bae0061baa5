/*
 * Base for the four order kinds, all stored in base_order and keyed by orderType plus orderId.
 * Each subclass passes its type string and a fresh instance to find, which fills that instance
 * from the row.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

import android.database.Cursor;

import java.io.Serializable;

public class BaseOrder implements Serializable {

    public long orderId;

    public String passengerPhone;

    /**
     * 按订单类型（daijia、zhuanche、errand、freight）和id读取本地订单，不存在时为null
     */
    static <T extends BaseOrder> T find(String orderType, long orderId, T order) {
        Cursor cursor = DbHelper.db().rawQuery("SELECT passengerPhone FROM base_order WHERE orderType = ? AND orderId = ?",
                new String[]{orderType, String.valueOf(orderId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // orderId comes from the argument, not the row, so only passengerPhone is read.
            order.orderId = orderId;
            order.passengerPhone = cursor.getString(0);
            return order;
        } finally {
            cursor.close();
        }
    }
}
