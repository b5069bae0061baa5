/*
 * Reads radio and location state from Android system services for the caller's context; each
 * method is a single query with no caching.
 */
package com.taltanix.daijia.driver.snltsjdaijia.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class PhoneFunc {

    /**
     * WiFi是否打开
     */
    public static boolean isOpeningWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Reports whether the Wi-Fi radio is switched on, whether or not it is connected.
        return wifiManager.isWifiEnabled();
    }

    /**
     * GPS是否打开
     */
    public static boolean isGPSEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Reports whether the GPS provider is enabled in settings, not whether a fix is available.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 当前是否通过WiFi联网
     */
    public static boolean isWiFiActive(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Needs an active network that is Wi-Fi and connected; no active network gives false, and
        // so does a Wi-Fi link that is still connecting.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }
}
