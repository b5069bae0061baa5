/*
 * Builds a fresh Retrofit client on every call and reads the base URL from the server preferences
 * each time, so a changed URL applies to the next client built.
 */
package com.taltanix.daijia.driver.snltsjdaijia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltanix.daijia.driver.snltsjdaijia.DriverApp;
import com.taltanix.daijia.driver.snltsjdaijia.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 司机服务器的接口，地址保存在设置 server/baseUrl 中
 */
public class RetrofitUtils {

    public static <T> T createApi(Class<T> service) {
        return createApi(service, "baseUrl", "http://localhost:8080/");
    }

    static <T> T createApi(Class<T> service, String urlKey, String defaultUrl) {
        String baseUrl = DriverApp.getInstance().getSharedPreferences("server", Context.MODE_PRIVATE)
                .getString(urlKey, defaultUrl);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(service);
    }

    /**
     * 服务器返回码对应的提示
     */
    public static String codeString(Context context, int code) {
        return context.getString(R.string.server_code, code);
    }
}
