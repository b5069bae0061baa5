/*
 * Uses the same builder as RetrofitUtils, but reads its base URL from the wxBaseUrl key with its
 * own default.
 */
package com.taltanix.daijia.driver.snltsjdaijia.utils;

/**
 * 订单服务器的接口，地址保存在设置 server/wxBaseUrl 中
 */
public class RetrofitUtilsWx {

    public static <T> T createApi(Class<T> service) {
        return RetrofitUtils.createApi(service, "wxBaseUrl", "http://localhost:8081/");
    }
}
