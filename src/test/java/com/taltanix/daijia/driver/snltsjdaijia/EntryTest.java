/*
 * Each test gets a fresh AppHost with the sample driver logged in and stops its Backend
 * afterwards. The assertions read the shadow log by tag and index, so they depend on the order in
 * which each receiver writes its lines.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/** What each SDK's entry does beside the payload: GeTui's receipt and client id, JPush's other actions. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    private AppHost host;

    @Before
    public void setUp() throws IOException {
        host = new AppHost();
        host.login();
    }

    @After
    public void tearDown() {
        host.backend.stop();
    }

    @Test
    public void getuiSendsTheReceiptAndOnlyLogsTheClientId() {
        host.push("getui", "{\"code\":\"0X07\"}");
        // The receipt reaches PushManager with the task and message ids of AppHost's GeTui
        // delivery; sendFeedbackMessage logs it only when both ids are present.
        assertEquals("feedback taskid=task-1 messageid=message-1 actionid=90001",
                ShadowLog.getLogsForTag("PushManager").get(0).msg);
        // The second GetuiSdkDemo line is the success message that follows the receipt.
        assertEquals("第三方回执接口调用成功", ShadowLog.getLogsForTag("GetuiSdkDemo").get(1).msg);

        host.app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtra("action", 10002)
                .putExtra("clientid", "cid-1"));
        AppHost.mainLooper().idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("GetuiSdkDemo");
        assertEquals("cid为：cid-1", logs.get(logs.size() - 1).msg);
        // Still only the single speech from the earlier 0X07 push: a client-id broadcast is
        // logged, never spoken.
        assertEquals(1, host.spoken().size());
    }

    @Test
    public void jpushOnlyLogsItsOtherActions() {
        // The payload would speak if pushed as a message, yet opening a notification that carries
        // it must only log.
        host.app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(host.app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"code\":\"0X07\"}"));
        AppHost.mainLooper().idle();
        assertEquals("用户点击打开了通知", ShadowLog.getLogsForTag("TAG").get(1).msg);
        assertTrue(host.spoken().isEmpty());
    }
}
