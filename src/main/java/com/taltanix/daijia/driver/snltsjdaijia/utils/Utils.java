/*
 * Static device queries and actions that do not depend on each other: the ringer mode, the running
 * task and process, screen wake and unlock, a probe for a su file, and an MD5 signature over
 * sorted key-value pairs.
 */
package com.taltanix.daijia.driver.snltsjdaijia.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.taltanix.daijia.driver.snltsjdaijia.DriverApp;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Utils {

    /**
     * 请求WiFi扫描，唤醒WiFi网络
     */
    public static void scanWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only starts a scan; results arrive later by broadcast and are not read here.
        wifiManager.startScan();
    }

    /**
     * 手机处于正常响铃模式时才播报语音
     */
    public static boolean canVoice() {
        AudioManager audioManager = (AudioManager) DriverApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // Vibrate and silent modes both return false, so callers stay quiet.
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    /**
     * 当前任务栈顶Activity的类名，没有时为""
     */
    public static String getCurrentActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one task, the most recent, and reads only that one.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * 点亮屏幕并解锁
     */
    public static void wakeUpAndUnlock(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "driver:wakeUp");
        // The wake lock releases itself after 10000 ms, so nothing here releases it.
        wakeLock.acquire(10000);
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // The lock object is not kept, so nothing here calls reenableKeyguard and the keyguard
        // stays disabled after this returns.
        keyguardManager.newKeyguardLock("driver:unlock").disableKeyguard();
    }

    /**
     * 本应用进程不在前台时为true
     */
    public static boolean isRunningInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Any importance other than foreground counts as background, including the
                    // visible and service levels.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No process list, or no process with this package name, is treated as background.
        return true;
    }

    /**
     * 手机是否已root（存在su）
     */
    public static boolean getRootAhth() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            // Returns true at the first of the four directories that holds a file named su;
            // nothing checks whether it can run.
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 签名：参数按key排序，k=v 用&连接，再取MD5
     */
    public static String getMapKV(Map<String, String> kv) {
        StringBuilder builder = new StringBuilder();
        // The TreeMap sorts keys in natural String order, so {b=2, a=1} becomes "a=1&b=2". A null
        // value appears as "null", and a null key throws while the map is copied.
        for (Map.Entry<String, String> entry : new TreeMap<>(kv).entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            // %032x pads the positive BigInteger to 32 lowercase hex digits, keeping leading zeros
            // that the number alone would drop.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
