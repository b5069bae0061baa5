/*
 * Runs every push code through both SDK entry points: the parameter makes JUnit build each test
 * twice, once with via set to getui and once with jpush. A push is a JSON payload of code, type,
 * data and a fixed extra.content. It is checked by its effects: text passed to speech, app
 * broadcasts, the notification with id 1, started services and activities, and requests recorded
 * by the Backend. Broadcast counts from host.broadcasts add up over a whole test, as
 * closedOrderCancelsTheOpenScreen shows with three pushes giving three refreshes. Effects that
 * follow a server answer are checked only after host.awaitCall.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.taltanix.daijia.driver.snltsjdaijia.backend.Backend;
import com.taltanix.daijia.driver.snltsjdaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DbHelper;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.snltsjdaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.snltsjdaijia.service.LocService;
import com.taltanix.daijia.driver.snltsjdaijia.service.PlayService;
import com.taltanix.daijia.driver.snltsjdaijia.utils.RetrofitUtils;
import com.taltanix.daijia.driver.snltsjdaijia.view.GrabActivity;
import com.taltanix.daijia.driver.snltsjdaijia.view.WorkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Each push job, delivered once through GReceiver and once through JReceiver. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PushTest {

    private static final String PACKAGE = "com.taltanix.daijia.driver.snltsjdaijia";
    private static final String ORDER_REFRESH = PACKAGE + ".ORDER_REFRESH";
    private static final String ORDER_CANCEL = PACKAGE + ".ACTION_ORDER_CANCEL";

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> vias() {
        // Each array becomes the constructor's single argument via, and the name pattern puts it
        // in the test name.
        return Arrays.asList(new Object[]{"getui"}, new Object[]{"jpush"});
    }

    private final String via;
    private AppHost host;

    public PushTest(String via) {
        this.via = via;
    }

    @Before
    public void setUp() throws IOException {
        host = new AppHost();
        host.login();
    }

    @After
    public void tearDown() {
        host.backend.stop();
    }

    /**
     * Example: push("0X04", "0X01", "201") delivers
     * {"code":"0X04","type":"0X01","data":"201","extra":{"content":"派单内容"}}; data is inserted
     * without escaping, so it must not contain quotes.
     */
    private void push(String code, String type, String data) {
        host.push(via, "{\"code\":\"" + code + "\",\"type\":\"" + type + "\",\"data\":\"" + data
                + "\",\"extra\":{\"content\":\"派单内容\"}}");
    }

    private String text(int id) {
        return host.app.getString(id);
    }

    private Notification notification() {
        // Id 1 is the only notification id these tests look at; null means nothing was posted
        // under it.
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /**
     * One dynamic_order row marks an order as executing, which decides whether cancel pushes
     * broadcast a cancel and what the status upload reports.
     */
    private void executingOrder() {
        DbHelper.db().execSQL("INSERT INTO dynamic_order (orderId) VALUES (?)", new Object[]{101});
    }

    private Activity openGrab(long orderId) {
        // Creates and fully starts a GrabActivity for the order id, so a later cancel push can be
        // checked to finish it or leave it open.
        return Robolectric.buildActivity(GrabActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
    }

    @Test
    public void pushIsDroppedWhileNobodyIsLoggedIn() {
        // Without driverId in the driver preferences nobody counts as logged in, so even the
        // forced-offline push must have no effect.
        host.app.getSharedPreferences("driver", 0).edit().remove("driverId").commit();
        push("0X07", "0X00", "");
        assertTrue(host.spoken().isEmpty());
        assertTrue(host.broadcasts(PACKAGE + ".view.FORCE_OFFLINE").isEmpty());
    }

    @Test
    public void paymentSpeaksTheLastFourDigitsOfThePassengerPhone() {
        // Order 101 and its passenger phone are what the payment push looks up.
        DbHelper.db().execSQL("INSERT INTO base_order (orderId, orderType, passengerPhone) VALUES (?, ?, ?)",
                new Object[]{101, "daijia", "13800001234"});
        // daijia_1_2 must refresh nothing, while daijia_101, the order type and then a stored id,
        // speaks and refreshes.
        push("0X00", "0X04", "daijia_1_2");
        assertTrue(host.broadcasts(ORDER_REFRESH).isEmpty());

        push("0X00", "0X04", "daijia_101");
        // Phone 13800001234 ends in 1234, which is the part spoken.
        assertEquals(List.of("手机尾号为\"1234\"的客户已完成支付！"), host.spoken());
        assertEquals(1, host.broadcasts(ORDER_REFRESH).size());
    }

    @Test
    public void announcementIsFetchedAndSpoken() throws Exception {
        push("0X00", "0X03", "1");
        // The announcement is fetched from the Backend, so its speech only comes after that call.
        host.awaitCall();
        // Runs the services the push started, so any speech they produce is recorded before the
        // check.
        host.runStartedServices();
        assertTrue(host.spoken().toString(), host.spoken().stream().anyMatch(s -> s.endsWith("春节期间代驾服务费调整")));

        push("0X00", "0X03", "9");
        host.awaitCall();
        // Id 9 has no announcements record, so the Backend answers code 404 and the toast shows
        // RetrofitUtils' text for that code.
        assertEquals(RetrofitUtils.codeString(host.app, 404), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeRingsAndTellsTheScreenOrTheNotificationBar() throws Exception {
        push("0X00", "0X01", "1");
        host.awaitCall();
        Intent play = shadowOf(host.app).getNextStartedService();
        // Resolving the started intent checks that it targets PlayService whatever form the intent
        // takes; the extras carry the ring and the notice text.
        assertEquals(PlayService.class.getName(), host.app.getPackageManager().resolveService(play, 0).serviceInfo.name);
        assertEquals(R.raw.ring, play.getIntExtra("music", 0));
        assertEquals("今晚八点系统维护，请提前完成订单", play.getStringExtra("extra"));
        assertEquals(1, host.broadcasts(PACKAGE + ".view.NEW_NOTICE").size());
        // While the app is in front, the screen is told by broadcast and no notification is
        // posted.
        assertNull(notification());

        // In the background the same notice posts a notification instead, and the NEW_NOTICE count
        // stays at 1, so no second broadcast is sent.
        host.background(true);
        push("0X00", "0X01", "1");
        host.awaitCall();
        assertNotNull(notification());
        assertEquals(1, host.broadcasts(PACKAGE + ".view.NEW_NOTICE").size());
    }

    @Test
    public void settingsAreSavedAndWorkCarChangesAnnounced() {
        host.topActivity(PACKAGE + ".view.WorkCarLine");
        push("0X01", "0X00", "");
        host.awaitCall();
        // The first settings answer grants the work car, so the gained message is spoken and
        // DriverInfo 1 is saved with workCar true.
        assertEquals(List.of(text(R.string.get_workCar)), host.spoken());
        assertEquals(1, host.broadcasts(PACKAGE + ".view.GET_WORKCAR").size());
        assertTrue(DriverInfo.findByID(1).workCar);
        assertEquals(1, host.broadcasts(ORDER_REFRESH).size());

        SettingInfo lost = new SettingInfo();
        lost.driverJobType = "zhuanche";
        // Replaces the record the settings GET answers for employToken token-1; with only
        // driverJobType set, the same push now reports the work car as lost and saves the new job
        // type.
        host.backend.put("settings", "token-1", lost);
        host.topActivity(PACKAGE + ".view.WaitingDriverActivity");
        push("0X01", "0X00", "");
        host.awaitCall();
        assertEquals(text(R.string.lose_workCar), host.spoken().get(1));
        assertEquals(1, host.broadcasts(PACKAGE + ".view.LOSE_WORKCAR").size());
        assertFalse(DriverInfo.findByID(1).workCar);
        assertEquals("zhuanche", DriverInfo.findByID(1).driverJobType);
    }

    @Test
    public void newOrderWakesTheScreenAndOpensTheGrabScreen() throws Exception {
        push("0X02", "0X00", "101");
        // The wake lock and notification are checked before awaitCall, so both happen when the
        // push arrives, before the order is fetched.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(text(R.string.kuai_qu_qiang), notification().extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        // Tapping the notification opens WorkActivity, not the grab screen.
        assertEquals(WorkActivity.class.getName(), tap.getComponent().getClassName());
        host.awaitCall();
        // The grab screen starts only after the order answer, and its order extra carries the
        // passenger phone of the fetched order.
        Activity grab = host.runStartedActivities().get(0);
        assertTrue(grab instanceof GrabActivity);
        assertEquals("grab", grab.getIntent().getStringExtra("intentType"));
        assertEquals(101, grab.getIntent().getLongExtra("orderId", 0));
        assertEquals("0X00", grab.getIntent().getStringExtra("type"));
        assertEquals("13800001234", ((BaseOrder) grab.getIntent().getSerializableExtra("order")).passengerPhone);

        // Type 0X02 fetches from the Wx errand path instead; that request must carry a sign, the
        // appKey and an appId.
        push("0X02", "0X02", "301");
        host.awaitCall();
        Map<String, String> asked = host.backend.requests("/wx/errand/findOne").get(0).params;
        assertEquals("a2486a25a9d1d41ae345f7f0e188d929", asked.get("sign"));
        assertEquals("YOUR_APP_KEY", asked.get("appKey"));
        assertNotNull(asked.get("appId"));
        assertEquals(301, host.runStartedActivities().get(0).getIntent().getLongExtra("orderId", 0));
    }

    @Test
    public void acceptOpensTheGrabScreenToAccept() throws Exception {
        push("0X03", "0X01", "201");
        assertEquals(text(R.string.qiang_daijia), notification().extras.getString(Notification.EXTRA_TEXT));
        host.awaitCall();
        Intent grab = host.runStartedActivities().get(0).getIntent();
        assertEquals("accept", grab.getStringExtra("intentType"));
        assertEquals(201, grab.getLongExtra("orderId", 0));
        assertEquals("0X01", grab.getStringExtra("type"));
    }

    @Test
    public void closedOrderCancelsTheOpenScreen() {
        push("0X04", "0X01", "201");
        // Without an executing order a closed order only rings and refreshes; no cancel is
        // broadcast.
        assertEquals(R.raw.des_order_ring, shadowOf(host.app).getNextStartedService().getIntExtra("music", 0));
        assertTrue(host.broadcasts(ORDER_CANCEL).isEmpty());
        assertEquals(1, host.broadcasts(ORDER_REFRESH).size());

        // With an order executing, the cancel carries type 1, the order id and orderType zhuanche,
        // and only the grab screen for order 201 finishes while the one for 202 stays open.
        executingOrder();
        Activity other = openGrab(202);
        Activity grab = openGrab(201);
        push("0X04", "0X01", "201");
        Intent cancel = host.broadcasts(ORDER_CANCEL).get(0);
        assertEquals(1, cancel.getIntExtra("type", -1));
        assertEquals(201, cancel.getLongExtra("orderId", 0));
        assertEquals("zhuanche", cancel.getStringExtra("orderType"));
        assertTrue(grab.isFinishing());
        assertFalse(other.isFinishing());

        // In the background a notification is posted and the open grab screen is finished even
        // though it shows order 203, not 201.
        host.background(true);
        Activity later = openGrab(203);
        push("0X04", "0X01", "201");
        assertEquals(text(R.string.zhuance_recover), notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(later.isFinishing());
        // One refresh per push, three pushes in all.
        assertEquals(3, host.broadcasts(ORDER_REFRESH).size());
    }

    @Test
    public void removedOrderCancelsTheOpenScreen() {
        executingOrder();
        // Code 0X05 with type 0X03 gives orderType freight and cancel type 0, where 0X04 gave 1
        // and 0X06 gives 2.
        push("0X05", "0X03", "301");
        Intent cancel = host.broadcasts(ORDER_CANCEL).get(0);
        assertEquals(0, cancel.getIntExtra("type", -1));
        assertEquals("freight", cancel.getStringExtra("orderType"));

        host.background(true);
        Activity grab = openGrab(301);
        push("0X05", "0X03", "301");
        assertEquals(text(R.string.huoyun_remove), notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(grab.isFinishing());
        // Two pushes, two refreshes.
        assertEquals(2, host.broadcasts(ORDER_REFRESH).size());
    }

    @Test
    public void adminCompletionIsSpokenOrNotifiedAndCancelsTheOrder() {
        // No executing order is inserted here, yet the completion still broadcasts a cancel with
        // type 2.
        push("0X06", "0X00", "101");
        assertEquals(List.of(text(R.string.admin_complete)), host.spoken());
        Intent cancel = host.broadcasts(ORDER_CANCEL).get(0);
        assertEquals(2, cancel.getIntExtra("type", -1));
        assertEquals(101, cancel.getLongExtra("orderId", 0));

        host.background(true);
        push("0X06", "0X00", "101");
        assertEquals(text(R.string.complete_hand), notification().extras.getString(Notification.EXTRA_TEXT));
        // In the background the notification replaces speech, so the spoken list keeps its single
        // entry.
        assertEquals(1, host.spoken().size());
    }

    @Test
    public void forcedOfflineIsSpokenAndBroadcast() {
        push("0X07", "0X00", "");
        assertEquals(List.of(text(R.string.force_offline)), host.spoken());
        assertEquals(1, host.broadcasts(PACKAGE + ".view.FORCE_OFFLINE").size());
    }

    @Test
    public void statusUploadPostsTokenLocationAndExecutingFlag() throws Exception {
        executingOrder();
        // Starting LocService with its start action gives the app a location source; the fix
        // simulated next is the one whose coordinates the status upload posts.
        host.app.startService(new Intent(host.app, LocService.class).setAction(PACKAGE + ".location.ACTION_START_LOCATION"));
        host.runStartedServices();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        push("0X08", "0X00", "");
        // The push itself only starts the upload service; the form reaches the Backend after that
        // service runs and the call is awaited.
        assertEquals(PACKAGE + ".ACTION_UPLOAD_DRIVER_STATUS", host.runStartedServices().get(0).getAction());
        host.awaitCall();
        Map<String, String> form = host.backend.requests("/driver/status").get(0).params;
        assertEquals("token-1", form.get("employToken"));
        assertEquals("31.23", form.get("lat"));
        assertEquals("121.47", form.get("lng"));
        // orderExecuting is true because of the dynamic_order row inserted above; all values
        // arrive as form strings.
        assertEquals("true", form.get("orderExecuting"));
    }

    @Test
    public void deviceInfoIsPosted() {
        // The SIM operator code set here decides operatorName in the posted form.
        shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        push("0X09", "0X00", "");
        host.awaitCall();
        Map<String, String> form = host.backend.requests("/driver/deviceInfo").get(0).params;
        assertEquals("token-1", form.get("employToken"));
        assertEquals(Build.MODEL, form.get("mobileVersion"));
        assertEquals(Build.VERSION.RELEASE, form.get("systemVersion"));
        assertEquals("中国联通", form.get("operatorName"));
        assertEquals("false", form.get("runningBackground"));
        // Exactly 10 fields are posted, so adding or dropping one fails this test.
        assertEquals(10, form.size());
    }

    @Test
    public void workCarPushesSpeakAndTellTheScreenOnTop() {
        // With WaitingDriverActivity on top, a 0X10 push of type 0X00 speaks the payload's
        // extra.content and broadcasts WORKCAR_NEW.
        host.topActivity(PACKAGE + ".view.WaitingDriverActivity");
        push("0X10", "0X00", "");
        assertEquals(List.of("派单内容"), host.spoken());
        assertEquals(1, host.broadcasts(PACKAGE + ".view.WORKCAR_NEW").size());

        host.topActivity(PACKAGE + ".view.WorkCarLine");
        push("0X10", "0X01", "");
        push("0X10", "0X03", "");
        // Types 0X01 and 0X03 speak fixed strings instead of the content; the spoken list grows
        // across the whole test.
        assertEquals(List.of("派单内容", text(R.string.driver_accept), text(R.string.driver_complete)), host.spoken());
        assertEquals(1, host.broadcasts(PACKAGE + ".view.WORKCAR_ACCEPT").size());
        assertEquals(1, host.broadcasts(PACKAGE + ".view.WORKCAR_COMPLETE").size());
    }
}
