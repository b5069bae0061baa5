/*
 * Checks small utility rules against shadowed system services: the request sign from
 * Utils.getMapKV, the dotted wifi address from NetWorkUtil, and how Utils finds the current
 * activity and decides the app runs in the background. Each test sets a shadow service's state,
 * then reads the utility's answer.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.taltanix.daijia.driver.snltsjdaijia.utils.NetWorkUtil;
import com.taltanix.daijia.driver.snltsjdaijia.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signSortsTheKeysAndKeepsTheHashAtFullLength() {
        // HashMap iteration does not follow insertion order, so a fixed expected value only holds
        // if getMapKV orders the keys itself.
        Map<String, String> kv = new HashMap<>();
        kv.put("orderId", "1");
        kv.put("b", "448");
        kv.put("appKey", "k");
        // The expected digest begins with 00 and is 32 hex digits long, so a hash that drops
        // leading zeros fails here.
        assertEquals("009497ca5935285ee017c48206a71f1e", Utils.getMapKV(kv));
    }

    @Test
    public void wifiIpIsDottedInAddressOrder() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // setInetAddress is not public SDK API, so it is reached by reflection.
        ReflectionHelpers.callInstanceMethod(info, "setInetAddress",
                ClassParameter.from(InetAddress.class, InetAddress.getByAddress(new byte[]{10, 1, (byte) 200, 3})));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("10.1.200.3", NetWorkUtil.getWifiIp(app));
    }

    @Test
    public void noRunningTaskHasNoCurrentActivity() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // A task with no top activity and an empty task list must both give an empty name rather
        // than fail.
        shadowOf(activityManager).setTasks(List.of(new ActivityManager.RunningTaskInfo()));
        assertEquals("", Utils.getCurrentActivityName(app));
        shadowOf(activityManager).setTasks(List.of());
        assertEquals("", Utils.getCurrentActivityName(app));
    }

    @Test
    public void appIsInTheBackgroundUnlessItsOwnProcessIsForeground() {
        // A foreground process of another package does not count, and neither does an empty list:
        // both mean background.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("other.app", 1, null);
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(List.of(other));
        assertTrue(Utils.isRunningInBackground(app));
        shadowOf(activityManager).setProcesses(List.of());
        assertTrue(Utils.isRunningInBackground(app));
    }
}
