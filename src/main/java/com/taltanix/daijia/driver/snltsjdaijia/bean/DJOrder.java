/*
 * Reads a stored order of type daijia through BaseOrder.find, or null.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

/**
 * 代驾订单
 */
public class DJOrder extends BaseOrder {

    public static DJOrder findByID(long orderId) {
        return find("daijia", orderId, new DJOrder());
    }
}
