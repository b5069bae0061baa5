/*
 * Lists the ids held in dynamic_order, the table DriverApp checks to decide whether an order is
 * executing.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * 正在执行的订单
 */
public class DynamicOrder {

    public long orderId;

    public static List<DynamicOrder> findAll() {
        List<DynamicOrder> orders = new ArrayList<>();
        Cursor cursor = DbHelper.db().rawQuery("SELECT orderId FROM dynamic_order", null);
        try {
            // The query has no ORDER BY, so rows come in whatever order SQLite returns them; an
            // empty table gives an empty list.
            while (cursor.moveToNext()) {
                DynamicOrder order = new DynamicOrder();
                order.orderId = cursor.getLong(0);
                orders.add(order);
            }
        } finally {
            cursor.close();
        }
        return orders;
    }
}
