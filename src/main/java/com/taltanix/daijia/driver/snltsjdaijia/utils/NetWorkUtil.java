/*
 * Reports the phone's IPv4 address in two ways: from WifiManager's connection info, or by scanning
 * every network interface.
 */
package com.taltanix.daijia.driver.snltsjdaijia.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetWorkUtil {

    /**
     * WiFi地址，如 192.168.1.5
     */
    public static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        // The int holds the address low byte first: 0x0501A8C0 gives C0=192, A8=168, 01=1 and
        // 05=5, which reads as 192.168.1.5.
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /**
     * 第一个非回环的IPv4地址，没有时为""
     */
    public static String getMobileIp() {
        try {
            // Returns the first match in enumeration order, which can be any non-loopback
            // interface; a SocketException falls through to the empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}
