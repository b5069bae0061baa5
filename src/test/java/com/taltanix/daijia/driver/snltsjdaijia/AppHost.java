/*
 * Drives the app from a test. The constructor starts a Backend and writes its two URLs to the
 * server preferences before any client is built, and login writes the sample driver. After that,
 * push, awaitCall and the run methods feed broadcasts, network answers and requested components
 * through the paused main looper, in whatever order the test calls them.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.taltanix.daijia.driver.snltsjdaijia.backend.Backend;
import com.taltanix.daijia.driver.snltsjdaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DbHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import cn.jpush.android.api.JPushInterface;

/**
 * What the phone does around the app under Robolectric: the backend stand-in with the app pointed at it,
 * a logged-in driver, pushes delivered as each SDK delivers them, and the services and activities that
 * the app asks Android to start.
 */
public class AppHost {

    public final Application app = RuntimeEnvironment.getApplication();
    public final Backend backend;
    /**
     * Keyed by resolved service class name and kept across runStartedServices calls, so later
     * starts reach the instance already created.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public AppHost() throws IOException {
        // Backend records come from the JSON file; the port comes from the port system property,
        // or 0 when it is unset.
        backend = new Backend(new File("stubs/backend-data.json"), Integer.getInteger("port", 0));
        // commit writes synchronously, so both URLs are stored before the constructor returns.
        app.getSharedPreferences("server", 0).edit()
                .putString("baseUrl", backend.url()).putString("wxBaseUrl", backend.wxUrl()).commit();
    }

    /** Stores the sample driver as the login screens would, and marks it logged in. */
    public void login() {
        JsonObject driver = backend.records("driver");
        // Uses the same columns and 1/0 boolean encoding that DriverInfo.findByID reads back;
        // INSERT OR REPLACE lets login run more than once.
        DbHelper.db().execSQL("INSERT OR REPLACE INTO driver_info (id, employToken, workCar, driverJobType) VALUES (?, ?, ?, ?)",
                new Object[]{driver.get("id").getAsLong(), driver.get("employToken").getAsString(),
                        driver.get("workCar").getAsBoolean() ? 1 : 0, driver.get("driverJobType").getAsString()});
        // DriverApp.getDriverId reads this key, so getDriverInfo now finds the row written above.
        app.getSharedPreferences("driver", 0).edit().putLong("driverId", driver.get("id").getAsLong()).commit();
    }

    /** Delivers a payload as GeTui ("getui") or JPush ("jpush") broadcasts it, and runs what it queued. */
    public void push(String via, String payload) {
        Intent intent;
        if ("getui".equals(via)) {
            // The payload travels as UTF-8 bytes under payload, together with action 10001 and
            // fixed task and message ids.
            intent = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10001)
                    .putExtra("payload", payload.getBytes(StandardCharsets.UTF_8))
                    .putExtra("taskid", "task-1").putExtra("messageid", "message-1");
        } else {
            // Here the category is the package name and the message is a plain string, unlike the
            // byte payload in the other branch.
            intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_MESSAGE, payload);
        }
        app.sendBroadcast(intent);
        // Idling runs the receiver and whatever it posted to the main looper, but not work still
        // running on other threads.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits until the next answer of the backend reaches the main thread, and runs it. */
    public void awaitCall() {
        // Blocks for up to 10000 ms until a task lands on the main looper, such as a Retrofit
        // callback posted through RetrofitUtils' executor.
        mainLooper().poll(10000);
        // Then runs that task and whatever it queued.
        mainLooper().idle();
    }

    public static ShadowPausedLooper mainLooper() {
        return Shadow.extract(getMainLooper());
    }

    /** Starts the services the app asked for, one instance per service as Android keeps them. */
    public List<Intent> runStartedServices() throws ClassNotFoundException {
        List<Intent> started = new ArrayList<>();
        // Drains every start the app requested, including starts made by services that run inside
        // this loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Resolves through the package manager, so implicit action intents also find their
            // service class.
            String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // startId counts from 1 within each call; the third intent drained gets startId 3.
            service.withIntent(intent).startCommand(0, started.size() + 1);
            started.add(intent);
        }
        return started;
    }

    /** Opens the activities the app started. */
    public List<Activity> runStartedActivities() throws ClassNotFoundException {
        List<Activity> opened = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Needs an explicit component; an intent without one fails here.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through to resumed, so onCreate work such as registering
            // the cancel receiver has already run.
            opened.add(Robolectric.buildActivity(type, intent).setup().get());
        }
        return opened;
    }

    /** What the app has spoken so far. */
    public List<String> spoken() {
        List<String> spoken = new ArrayList<>();
        // Collects the message of every log entry tagged SpeechSynthesizer, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            spoken.add(item.msg);
        }
        return spoken;
    }

    /** The broadcasts sent with the given action. */
    public List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** Puts the app's process in the background or the foreground. */
    public void background(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // CACHED is not FOREGROUND, so Utils.isRunningInBackground reports true; FOREGROUND makes
        // it report false.
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Replaces the whole process list with this one entry, which is matched by package name.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** Makes the named activity the top of the running task. */
    public void topActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app.getPackageName(), className);
        // Utils.getCurrentActivityName reads only tasks.get(0), so this single task decides its
        // answer.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** An intent's action or target with its extras, for reading. */
    public static String describe(Intent intent) {
        Map<String, Object> extras = new TreeMap<>();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Byte arrays print as UTF-8 text and orders as Gson JSON, so both read as their
                // contents rather than as object identities.
                extras.put(key, value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8)
                        : value instanceof BaseOrder ? new Gson().toJson(value) : value);
            }
        }
        // An explicit intent shows its short class name, such as ".view.GrabActivity"; an implicit
        // one shows its action.
        String target = intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
        return target + " " + extras;
    }
}
