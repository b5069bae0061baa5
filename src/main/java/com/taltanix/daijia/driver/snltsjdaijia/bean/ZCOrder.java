/*
 * Reads a stored order of type zhuanche through BaseOrder.find, or null.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

/**
 * 专车订单
 */
public class ZCOrder extends BaseOrder {

    public static ZCOrder findByID(long orderId) {
        return find("zhuanche", orderId, new ZCOrder());
    }
}
