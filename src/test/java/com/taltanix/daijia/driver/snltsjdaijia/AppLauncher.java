/*
 * Drives the app by hand instead of asserting anything: it logs the sample driver in, sets up
 * WorkActivity, then delivers each payload of the JSON array file in turn. After each push it runs
 * the main looper until it stays quiet. It then prints the services and activities started, the
 * broadcasts, notifications and latest toast, and the server requests that push caused. Each kind
 * of output is cleared, or counted past, once printed, so every block shows only what its own push
 * produced. The Backend is stopped once the last push has been reported.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.taltanix.daijia.driver.snltsjdaijia.backend.Backend;
import com.taltanix.daijia.driver.snltsjdaijia.view.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Starts the app with the backend stand-in and the sample driver logged in, delivers the pushes of
 * -Dpush (a JSON array of payloads) through -Dvia (jpush or getui), and prints what the app did.
 * Not a test: run it with mvn -q test -Dtest=AppLauncher (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Sends Android log output to the console, so the app's own log lines, such as the text
        // handed to SpeechSynthesizer, appear among the printed report.
        ShadowLog.stream = System.out;
        AppHost host = new AppHost();
        host.login();
        // WorkActivity is set up once before any push, so pushes arrive while the work screen
        // exists, as they would after the launcher start that StartTest checks.
        Robolectric.buildActivity(WorkActivity.class).setup();
        String via = System.getProperty("via", "jpush");
        // Count of Backend requests already printed; each push prints only the requests from this
        // index on.
        int seen = 0;
        for (JsonElement push : JsonParser.parseString(Files.readString(Path.of(System.getProperty("push", "stubs/pushes.json")))).getAsJsonArray()) {
            System.out.println("\n=== push via " + via + ": " + push);
            host.push(via, push.toString());
            ShadowPausedLooper looper = AppHost.mainLooper();
            // Repeats until a poll of up to 1000 ms ends with the looper idle, so work posted back
            // later from other threads is run too and its effects land in this push's report.
            do {
                looper.idle();
                // Checked on every pass, so services and activities started by work that arrives
                // late are listed as well.
                for (Intent intent : host.runStartedServices()) {
                    System.out.println("--- service started: " + AppHost.describe(intent));
                }
                for (Activity activity : host.runStartedActivities()) {
                    System.out.println("--- activity started: " + AppHost.describe(activity.getIntent()));
                }
                looper.poll(1000);
            } while (!looper.isIdle());
            for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
                System.out.println("--- broadcast: " + AppHost.describe(intent));
            }
            // Cleared after printing so the next push lists only its own broadcasts.
            shadowOf(host.app).clearBroadcastIntents();
            NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification notification : shadowOf(notifications).getAllNotifications()) {
                System.out.println("--- notification: " + notification.extras.get(Notification.EXTRA_TITLE)
                        + " / " + notification.extras.get(Notification.EXTRA_TEXT));
            }
            // Cancelled so a notification from one push is not printed again under the next.
            notifications.cancelAll();
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("--- toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
            // Example: if the first push caused 2 requests, seen becomes 2 and the second push
            // prints from index 2 up to the new size.
            for (Backend.Request request : host.backend.requests().subList(seen, host.backend.requests().size())) {
                System.out.println("--- server received: " + request);
            }
            seen = host.backend.requests().size();
        }
        host.backend.stop();
    }
}
