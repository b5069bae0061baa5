/*
 * Reads a stored order of type errand through BaseOrder.find, or null.
 */
package com.taltanix.daijia.driver.snltsjdaijia.bean;

/**
 * 跑腿订单
 */
public class PTOrder extends BaseOrder {

    public static PTOrder findByID(long orderId) {
        return find("errand", orderId, new PTOrder());
    }
}
