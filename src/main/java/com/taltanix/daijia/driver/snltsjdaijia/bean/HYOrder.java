/*
 * Reads a stored order of type freight through BaseOrder.find, or null.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

/**
 * 货运订单
 */
public class HYOrder extends BaseOrder {

    public static HYOrder findByID(long orderId) {
        return find("freight", orderId, new HYOrder());
    }
}
