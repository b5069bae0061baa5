/*
 * Turns push-service broadcasts into driver-app actions: a custom message's JSON payload becomes a
 * PushMessage, and handlePushMessage dispatches on its code and then its type. Each case combines
 * some of: spoken prompts, status-bar notifications, a sound-playing service, app-wide broadcasts
 * for open screens, and asynchronous Retrofit calls. The Retrofit callbacks (loadNotice,
 * getSetting, findOneAnnouncement, loadOrderCallback) finish the work later on the response, by
 * opening GrabActivity, saving settings or notifying. Shared state is read from the DriverApp
 * singleton: the driver id, the driver info token, the speech synthesizer and whether an order is
 * executing.
 */
package com.taltanix.daijia.driver.snltsjdaijia.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.taltanix.daijia.driver.snltsjdaijia.AppManager;
import com.taltanix.daijia.driver.snltsjdaijia.DriverApp;
import com.taltanix.daijia.driver.snltsjdaijia.R;
import com.taltanix.daijia.driver.snltsjdaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DJOrder;
import com.taltanix.daijia.driver.snltsjdaijia.bean.DriverInfo;
import com.taltanix.daijia.driver.snltsjdaijia.bean.HYOrder;
import com.taltanix.daijia.driver.snltsjdaijia.bean.ItemNotice;
import com.taltanix.daijia.driver.snltsjdaijia.bean.PTOrder;
import com.taltanix.daijia.driver.snltsjdaijia.bean.PushMessage;
import com.taltanix.daijia.driver.snltsjdaijia.bean.SettingInfo;
import com.taltanix.daijia.driver.snltsjdaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.snltsjdaijia.http.ApiService;
import com.taltanix.daijia.driver.snltsjdaijia.http.NormalBody;
import com.taltanix.daijia.driver.snltsjdaijia.utils.NetWorkUtil;
import com.taltanix.daijia.driver.snltsjdaijia.utils.PhoneFunc;
import com.taltanix.daijia.driver.snltsjdaijia.utils.RetrofitUtils;
import com.taltanix.daijia.driver.snltsjdaijia.utils.RetrofitUtilsWx;
import com.taltanix.daijia.driver.snltsjdaijia.utils.StringUtils;
import com.taltanix.daijia.driver.snltsjdaijia.utils.ToastUtil;
import com.taltanix.daijia.driver.snltsjdaijia.utils.Utils;
import com.taltanix.daijia.driver.snltsjdaijia.view.GrabActivity;
import com.taltanix.daijia.driver.snltsjdaijia.view.OrderBaseActivity;
import com.taltanix.daijia.driver.snltsjdaijia.view.WorkActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stateless receiver: every call builds its own Gson, ApiService and Intents, so nothing carries
 * over between broadcasts.
 */
public class JReceiver extends BroadcastReceiver {

    /**
     * Log tag for the onReceive action and payload traces.
     */
    private static final String TAG = "TAG";

    /**
     * Only ACTION_MESSAGE_RECEIVED does work; registration, notification-received,
     * notification-opened and unknown actions are just logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            //注册成功时不做处理
        }
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // The custom message body is a JSON string carrying code, type, data and, for some
            // codes, extra.content.
            String data = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Gson gson = new Gson();
            // A null message string makes Gson return null, and a null PushMessage is then ignored
            // by handlePushMessage's null check.
            PushMessage pushMessage = gson.fromJson(data,PushMessage.class);
            // Messages are parsed but dropped while getDriverId() returns 0; the payload is still
            // logged below.
            if (DriverApp.getInstance().getDriverId()!= 0) {
                handlePushMessage(context, pushMessage);
            }

            Log.d(TAG, "receiver payload : " + data);
        }
        else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * Two-level dispatch: code picks the category (order info, settings refresh, new order, order
     * closed, removed, admin-completed, forced offline, status upload, device report, dispatch-car
     * events) and type picks the sub-case. For most codes data holds a numeric id parsed with
     * Long.parseLong. Unmatched codes or types fall through with no action.
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        DriverApp mApp = DriverApp.getInstance();
        // Messages with a blank code are ignored entirely.
        if (pushMessage!=null && !StringUtils.isBlank(pushMessage.code)){
            String code = pushMessage.code;
            // Code 0X00 is order information; type 0X04 is a payment notice, 0X03 a new
            // announcement, and any other type is treated as a notice id.
            if (code.equals("0X00")){//APP 订单相关信息
                if (pushMessage.type.equals("0X04")){ //支付信息

                    String data = pushMessage.data;
                    if (StringUtils.isNotBlank(data)){
                        // Payment data has the form orderType_orderId, e.g. "daijia_123" splits
                        // into ["daijia","123"] and looks up DJOrder 123.
                        String[] datas = data.split("_");
                        // Any other number of parts skips the whole branch, including the refresh
                        // broadcast.
                        if (datas.length == 2){
                            String orderType = datas[0];
                            String orderId = datas[1];
                            BaseOrder order = null;
                            // Only the four type strings daijia, zhuanche, errand and freight are
                            // looked up; another prefix leaves order null, so no voice prompt is
                            // spoken, but the refresh still goes out.
                            if (orderType.equals("daijia")) {
                                order = DJOrder.findByID(Long.parseLong(orderId));
                            } else if (orderType.equals("zhuanche")) {
                                order = ZCOrder.findByID(Long.parseLong(orderId));
                            } else if (orderType.equals("errand")) {
                                order = PTOrder.findByID(Long.parseLong(orderId));
                            } else if (orderType.equals("freight")) {
                                order = HYOrder.findByID(Long.parseLong(orderId));
                            }

                            // Speaking needs a locally stored order, a created synthesizer and
                            // Utils.canVoice() to allow voice.
                            if(order != null && DriverApp.mSpeechSynthesizer != null && Utils.canVoice()){
                                // Takes the last four characters of the passenger phone, e.g.
                                // "13812345678" gives "5678".
                                String endNumber = order.passengerPhone.substring(order.passengerPhone.length() - 4,order.passengerPhone.length());
                                DriverApp.mSpeechSynthesizer.speak("手机尾号为\""+endNumber+"\"的客户已完成支付！");
                            }

                            // Screens listening for ORDER_REFRESH reload their order lists after
                            // the payment.
                            Intent workIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
                            context.sendBroadcast(workIntent);
                        }
                    }
                }else if (pushMessage.type.equals("0X03")){  //新公告
                    // For type 0X03, data is an announcement id; the announcement is fetched and
                    // read aloud.
                    findOneAnnouncement(Long.parseLong(pushMessage.data), context);
                }else {//其他消息
                    // Other 0X00 types carry a notice id; loadNotice fetches it, plays a ring and
                    // notifies.
                    loadNotice(Long.parseLong(pushMessage.data), context);
                }
            }else if (code.equals("0X01")){  //：APP刷新配置信息
                // Code 0X01 re-fetches the driver's settings using the token stored in DriverInfo.
                getSetting(mApp.getDriverInfo().employToken,context);
            }else if (code.equals("0X02")){    //：APP 新订单
                //抢单提示
                String CurretActivity = Utils.getCurrentActivityName(context);
                // The activity name is only logged here; the new-order flow does not depend on it.
                Log.d("CurretActivity","-----"+CurretActivity);

                //唤醒并解锁屏幕
                Utils.wakeUpAndUnlock(context);
                // Fixed notification with the grab-order strings; a tap opens WorkActivity.
                newShowNotify(context,context.getString(R.string.qiangdan),context.getString(R.string.hint),
                        context.getString(R.string.kuai_qu_qiang),R.mipmap.lg_launcher);

                // Type is passed through as the order kind (0X00, 0X01, 0X02) and "grab" tells
                // GrabActivity it is a grab offer; the DriverApp instance serves as the Context.
                loadOrder(Long.parseLong(pushMessage.data),pushMessage.type,"grab",mApp);
            }else if (code.equals("0X03")){ //APP 有人帮忙（接单场景）
                //有人代驾提示  -- 接单场景
                Utils.wakeUpAndUnlock(context);
                // Same flow as a new order, but with the have-daijia strings.
                newShowNotify(context,context.getString(R.string.have_daijia),context.getString(R.string.hint),
                        context.getString(R.string.qiang_daijia),R.mipmap.lg_launcher);

                // "accept" marks this as the accept scenario for GrabActivity instead of a grab.
                loadOrder(Long.parseLong(pushMessage.data),pushMessage.type,"accept",mApp);
            }else if (code.equals("0X04")){  //:APP 订单被异常关闭
                //播放订单关闭提示音
                Intent musicIntent = new Intent();
                // Setting the package makes the service intent explicit to this app, which Android
                // 5.0+ requires for startService.
                musicIntent.setPackage(context.getPackageName());
                musicIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
                musicIntent.putExtra("music", R.raw.des_order_ring);
                musicIntent.putExtra("from", "destroy");
                context.startService(musicIntent);
                // Both stay empty when the type is not 0X00 to 0X03, so the notification text and
                // the orderType extra are then empty.
                String orderType = "";
                String message = "";
                if (pushMessage.type.equals("0X00")){
                    orderType = "daijia";
                    message = context.getString(R.string.daijia_recover);
                }else if (pushMessage.type.equals("0X01")){
                    orderType = "zhuanche";
                    message = context.getString(R.string.zhuance_recover);
                } else if (pushMessage.type.equals("0X02")) {
                    orderType = "errand";
                    message = context.getString(R.string.paotui_recover);
                }else if (pushMessage.type.equals("0X03")){
                    orderType = "freight";
                    message = context.getString(R.string.huoyun_recover);
                }

                //订单状态·
                if (mApp.isOrderExcuting()){
                    // The close is only acted on while mApp.isOrderExcuting(); when in the
                    // background the driver gets a notification and the order screen is closed, in
                    // the foreground the screen handles a cancel broadcast.
                    if (Utils.isRunningInBackground(context)) {//app在后台
                        showNotify(context,
                                context.getString(R.string.recover_notify),
                                context.getString(R.string.hint), message,
                                R.mipmap.bar_icon, R.raw.new_msg);
                        // Only finishes the top activity if it is an order screen; other screens
                        // are left open.
                        Activity activity = AppManager.getAppManager().currentActivity();
                        if(activity instanceof OrderBaseActivity){
                            activity.finish();
                        }
                    } else { //app 在前台执行
                        // The implicit ACTION_ORDER_CANCEL broadcast lets the open order screen
                        // react to the close with the order id and type.
                        Intent brodIntent = new Intent();
                        brodIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL");
                        // type 1 marks an abnormal close, as opposed to 0 for removal and 2 for
                        // admin completion below.
                        brodIntent.putExtra("type", 1);
                        brodIntent.putExtra("orderId",
                                Long.parseLong(pushMessage.data));
                        brodIntent.putExtra("orderType", orderType);
                        context.sendBroadcast(brodIntent);
                    }
                }
                // The refresh broadcast goes out whether or not an order was executing.
                Intent workIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
                context.sendBroadcast(workIntent);
            }else if (code.equals("0X05")){/*订单被异常摘除*/
                //播放订单关闭提示音
                Intent musicIntent = new Intent();
                musicIntent.setPackage(context.getPackageName());
                musicIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
                musicIntent.putExtra("music", R.raw.des_order_ring);
                musicIntent.putExtra("from", "destroy");
                context.startService(musicIntent);
                // Mirrors the 0X04 branch step for step; only the strings for removal and the
                // cancel type differ.
                String orderType = "";
                String message = "";
                if (pushMessage.type.equals("0X00")){
                    orderType = "daijia";
                    message = context.getString(R.string.daijia_remove);
                }else if (pushMessage.type.equals("0X01")){
                    orderType = "zhuanche";
                    message = context.getString(R.string.zhuance_remove);
                } else if (pushMessage.type.equals("0X02")) {
                    orderType = "errand";
                    message = context.getString(R.string.paotui_remove);
                }else if (pushMessage.type.equals("0X03")){
                    orderType = "freight";
                    message = context.getString(R.string.huoyun_remove);
                }
                //订单状态·
                if (mApp.isOrderExcuting()){
                    // Same background and foreground split as for a close, with the remove
                    // notification text.
                    if (Utils.isRunningInBackground(context)) {
                        showNotify(context,
                                context.getString(R.string.remove_notify),
                                context.getString(R.string.hint), message,
                                R.mipmap.bar_icon, R.raw.new_msg);
                        Activity activity = AppManager.getAppManager().currentActivity();
                        if(activity instanceof OrderBaseActivity){
                            activity.finish();
                        }
                    } else {
                        Intent brodIntent = new Intent();
                        brodIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL");
                        // type 0 tells the cancel listener the order was removed instead of
                        // closed.
                        brodIntent.putExtra("type", 0);
                        brodIntent.putExtra("orderId",
                                Long.parseLong(pushMessage.data));
                        brodIntent.putExtra("orderType", orderType);
                        context.sendBroadcast(brodIntent);
                    }
                }
                Intent workIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
                context.sendBroadcast(workIntent);
            }else if (code.equals("0X06")){  // ：后台手动结束订单
                // In the background a sound notification is shown; in the foreground the
                // admin-complete prompt is spoken, if voice is available.
                if (Utils.isRunningInBackground(context)) {
                    showNotify(context,
                            context.getString(R.string.complete_notify),
                            context.getString(R.string.hint),
                            context.getString(R.string.complete_hand),
                            R.mipmap.bar_icon, R.raw.new_msg);
                }else {
                    if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()){
                        DriverApp.mSpeechSynthesizer.speak(context.getResources()
                                .getString(R.string.admin_complete));
                    }
                }
                //结束订单
                long orderID = Long.parseLong(pushMessage.data);
                // Unlike the 0X04 and 0X05 branches, this is sent whether or not an order is
                // executing and has no orderType extra.
                Intent adminComplete = new Intent(
                        "com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL");
                // type 2 marks completion by the back office.
                adminComplete.putExtra("type", 2);
                adminComplete.putExtra("orderId", orderID);
                context.sendBroadcast(adminComplete);
            }else if (code.equals("0X07")){   //APP 强制下线
                // The spoken prompt comes before the broadcast; screens registered for
                // FORCE_OFFLINE react to it.
                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()){
                    DriverApp.mSpeechSynthesizer.speak(context.getResources().
                            getString(R.string.force_offline));
                }
                // This local intent shadows the onReceive parameter name only within this branch.
                Intent intent = new Intent();
                intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.view.FORCE_OFFLINE");
                context.sendBroadcast(intent);
            }else if (code.equals("0X08")){
                //APP 上报状态
                Intent localIntent = new Intent();
                // Code 0X08 starts the status upload service; it takes no data from the message.
                localIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ACTION_UPLOAD_DRIVER_STATUS");
                // Made explicit to this package, as required for starting services on Android
                // 5.0+.
                localIntent.setPackage(context.getPackageName());
                context.startService(localIntent);
            }else if(code.equals("0X09")){
                // Code 0X09 sends a device report using the stored token, with the DriverApp
                // instance as the Context.
                getDeviceInfo(DriverApp.getInstance().getDriverInfo().employToken,mApp);
            }else if(code.equals("0X10")){
                // Code 0X10 covers dispatch-car events: type 0X00 new dispatch, 0X01 driver
                // accepted, 0X02 your order accepted, 0X03 completed, 0X04 dispatch cancelled.
                if (pushMessage.type.equals("0X00")){ //派单
                    if (DriverApp.mSpeechSynthesizer!=null && Utils.canVoice()){
                        DriverApp.mSpeechSynthesizer.speak(pushMessage.extra.content);
                    }
                    // Broadcasts below only go out when the named activity is in front; elsewhere
                    // only the voice prompt happens.
                    String CurretActivity = Utils.getCurrentActivityName(context);
                    Log.d("CurretActivity","-----"+CurretActivity);
                    // The waiting screen is told to reload when a new dispatch arrives.
                    if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WaitingDriverActivity")){
                        Intent newOrderIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_NEW");
                        context.sendBroadcast(newOrderIntent);
                    }
                }else if(pushMessage.type.equals("0X01")){ //司机接单
                    // The accept broadcast is only for the WorkCarLine screen.
                    String CurretActivity = Utils.getCurrentActivityName(context);
                    Log.d("CurretActivity","-----"+CurretActivity);
                    if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")){
                        Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_ACCEPT");
                        context.sendBroadcast(offLineIntent);
                    }

                    if (DriverApp.mSpeechSynthesizer!=null && Utils.canVoice()){
                        DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.driver_accept));
                    }

                }else if(pushMessage.type.equals("0X02")){ //你的订单被接
                    // Same broadcast as 0X01; only the spoken text differs.
                    String CurretActivity = Utils.getCurrentActivityName(context);
                    Log.d("CurretActivity","-----"+CurretActivity);
                    if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")){
                        Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_ACCEPT");
                        context.sendBroadcast(offLineIntent);
                    }

                    if (DriverApp.mSpeechSynthesizer!=null && Utils.canVoice()){
                        DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.driver_accept_you));
                    }
                }else if(pushMessage.type.equals("0X03")){ //开单成功/完成
                    // Completion refreshes WorkCarLine through its own WORKCAR_COMPLETE action.
                    String CurretActivity = Utils.getCurrentActivityName(context);
                    Log.d("CurretActivity","-----"+CurretActivity);
                    if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")){
                        Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_COMPLETE");
                        context.sendBroadcast(offLineIntent);
                    }

                    if (DriverApp.mSpeechSynthesizer!=null && Utils.canVoice()){
                        DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.driver_complete));
                    }

                }else if(pushMessage.type.equals("0X04")){ //取消派单
                    // A cancelled dispatch reuses WORKCAR_NEW, so the waiting screen reloads the
                    // same way as for a new dispatch.
                    String CurretActivity = Utils.getCurrentActivityName(context);
                    Log.d("CurretActivity","-----"+CurretActivity);
                    if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WaitingDriverActivity")){
                        Intent newOrderIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_NEW");
                        context.sendBroadcast(newOrderIntent);
                    }

                    // Speaks the text the server put in extra.content, as for a new dispatch.
                    if (DriverApp.mSpeechSynthesizer!=null && Utils.canVoice()){
                        DriverApp.mSpeechSynthesizer.speak(pushMessage.extra.content);
                    }
                }

            }
        }
    }

    /**
     * Fetches a notice by id; on success it starts the ring service with the notice text and then
     * notifies, by status-bar notification in the background or by a NEW_NOTICE broadcast in the
     * foreground.
     */
    private void loadNotice(long ntId, final Context context) {
        ApiService apiService = RetrofitUtils.createApi(ApiService.class);
        Call<NormalBody> bodyCall = apiService.getNotice(ntId);
        bodyCall.enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Non-200 responses go to the empty onFailure, so they are dropped like network
                // errors.
                if (200 != response.code()){
                    onFailure(null,null);
                }else {
                    NormalBody body = response.body();
                    // A nonzero body code means the server rejected the request; nothing is shown
                    // then.
                    if (body.code == 0){
                        //解析数据成功
                        Gson gson = new Gson();
                        // If the data cannot be mapped to a notice the content stays an empty
                        // string, but the ring and notice still happen.
                        ItemNotice notice = gson.fromJson(body.data,ItemNotice.class);
                        String content = "";
                        if (notice != null) {
                            content = notice.content;
                        }

                        // The sound service gets the ring, the "notice" source tag and the notice
                        // text under "extra".
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());
                        intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
                        intent.putExtra("music", R.raw.ring);
                        intent.putExtra("from", "notice");
                        intent.putExtra("extra", content);
                        context.startService(intent);

                        // The background path shows a notification with the new_msg sound; the
                        // foreground path lets an open screen pick the notice up itself.
                        if (Utils.isRunningInBackground(context)){
                            showNotify(context, context.getResources().getString(R.string.new_notify),getString(context,R.string.hint),
                                    getString(context,R.string.have_new_notify),  R.mipmap.bar_icon, R.raw.new_msg);
                        }else {
                            Intent newNoticeIntent = new Intent();
                            newNoticeIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.view.NEW_NOTICE");
                            context.sendBroadcast(newNoticeIntent);
                        }
                    }
                }
            }

            // Failures and non-200 responses are ignored; no retry is made.
            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }
        });
    }

    /**
     * 上报设备信息
     */

    public void getDeviceInfo(String employToken, final Context context) {
        // Gathers model, OS release, Wi-Fi and GPS state, background state, root check, carrier,
        // network type and IP, then sends them in one request whose response is ignored.
        ApiService client = RetrofitUtils.createApi(ApiService.class);
        String mobileVersion = Build.MODEL;
        String systemVersion = Build.VERSION.RELEASE;
        boolean wifiStatus = PhoneFunc.isOpeningWifi(context);
        boolean gpsStatus = PhoneFunc.isGPSEnable(context);
        boolean isAppRunningBackground = Utils.isRunningInBackground(context);
        // Result of Utils.getRootAhth, sent as the isRoot field.
        boolean isRoot = Utils.getRootAhth();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Overwritten in both branches below; 0 is never sent as a default.
        int networkType = 0;
        if (wifiStatus && PhoneFunc.isWiFiActive(context)) {
            // NETWORK_TYPE_UNKNOWN (0) stands for "on Wi-Fi" here, so the server gets 0 for Wi-Fi
            // connections. The IP below follows the same Wi-Fi check, as an unknown mobile type is 0 too.
            networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } else {
            networkType = tm.getNetworkType();
        }
        // Display string kept when the SIM operator code is null or not one of the four listed
        // below.
        String operator = "未知";
        // The operator code is the SIM's MCC plus MNC, compared as plain strings.
        String operatorStr = tm.getSimOperator();
        if (operatorStr != null) {
            // Two codes map to the same operator name.
            if (operatorStr.equals("46000") || operatorStr.equals("46002")) {
                operator = "中国移动";
            } else if (operatorStr.equals("46001")) {
                operator = "中国联通";
            } else if (operatorStr.equals("46003")) {
                operator = "中国电信";
            }
        }
        String ipAddress = "";
        // The same Wi-Fi condition as above, so the IP source always matches the reported network
        // type.
        if (wifiStatus && PhoneFunc.isWiFiActive(context)) {
            ipAddress = NetWorkUtil.getWifiIp(context);
        } else {
            ipAddress = NetWorkUtil.getMobileIp();
        }

        // The argument order must match ApiService.getDeviceInfo's parameter order.
        Call<NormalBody> call = client.getDeviceInfo(employToken, mobileVersion, systemVersion, wifiStatus, gpsStatus,
                isAppRunningBackground, isRoot, operator, networkType, ipAddress);

        // Fire-and-forget: success and failure are both ignored.
        call.enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
            }
        });
    }

    /**
     * 获取司机配置信息
     */
    public void getSetting(String employToken, final Context context){
        // Fetches settings, saves them, compares the old and new workCar flags to announce a gain
        // or loss of dispatch-car eligibility, then copies the new values into DriverInfo and
        // broadcasts ORDER_REFRESH.
        ApiService api = RetrofitUtils.createApi(ApiService.class);
        Call<NormalBody> bodyCall = api.getSettings(employToken);

        bodyCall.enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Non-200 responses fall into the empty onFailure and change nothing.
                if (response.code() != 200) {
                    onFailure(null, null);
                } else {
                    NormalBody body = response.body();
                    if (body.code == 0) {
                        Gson gson = new Gson();
                        // Saved before the comparison; the stored DriverInfo still holds the old
                        // workCar value at this point.
                        SettingInfo settingInfo = gson.fromJson(body.data, SettingInfo.class);
                        settingInfo.save();  //保存配置信息
                        // Loaded by the current driver id; the old flag here is what the
                        // transitions below compare against.
                        DriverInfo driverInfo = DriverInfo.findByID(DriverApp.getInstance().getDriverId());

                        // true to false means eligibility was lost: speak and, on the waiting
                        // screen, broadcast LOSE_WORKCAR; false to true means it was gained; an
                        // unchanged flag does neither.
                        if (driverInfo.workCar && !settingInfo.workCar) { //失去待派单资格
                            if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()){
                                DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.lose_workCar));
                            }
                            String CurretActivity = Utils.getCurrentActivityName(context);
                            Log.d("CurretActivity","-----"+CurretActivity);
                            if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WaitingDriverActivity")){
                                Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.LOSE_WORKCAR");
                                context.sendBroadcast(offLineIntent);
                            }
                        } else if (!driverInfo.workCar && settingInfo.workCar) { //获得代驾车待派单资格
                            // Gaining eligibility speaks get_workCar and notifies WorkCarLine or
                            // BookingWorkCar if either is in front.
                            if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()){
                                DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.get_workCar));
                            }
                            String CurretActivity = Utils.getCurrentActivityName(context);
                            Log.d("CurretActivity","-----"+CurretActivity);
                            if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")
                                    || CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.BookingWorkCar")){
                                Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.GET_WORKCAR");
                                context.sendBroadcast(offLineIntent);
                            }
                        }

                        // Must come after the comparison above, or no gain or loss would ever be
                        // detected.
                        driverInfo.workCar = settingInfo.workCar;
                        driverInfo.driverJobType = settingInfo.driverJobType;
                        driverInfo.updateWorkTypeWorkCar();
                        // Sent on every successful settings load, whether or not workCar changed.
                        Intent intent = new Intent();
                        intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
                        context.sendBroadcast(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }
        });
    }

    //显示通知
    private void newShowNotify(Context context, String tips, String title, String content,
                            int icon) {
        // Builds a silent notification that opens WorkActivity; the icon parameter is not read,
        // the bar_icon and lg_launcher images are used instead.
        NotificationManager mNotificationManager = (NotificationManager) DriverApp
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        // CLEAR_TOP brings an existing WorkActivity forward and closes the activities above it.
        Intent notificationIntent = new Intent(context, WorkActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with no flags gives the same PendingIntent as showNotify for the same
        // WorkActivity intent.
        PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance());
        builder.setSmallIcon(R.mipmap.bar_icon);
        // Large icon is decoded from the launcher image each time a notification is built.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setTicker(tips);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.build();
        // Auto-cancel removes the notification when the driver taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Id 1 is shared with showNotify, so each new notification replaces the one shown before.
        mNotificationManager.notify(1, notification);
    }

    /**
     * 发送通知
     */
    private void showNotify(Context context, String tips, String title,
                            String content, int icon, int play) {
        // Same notification as newShowNotify, plus a custom sound from the raw resource id passed
        // as play.
        NotificationManager mNotificationManager = (NotificationManager) DriverApp
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, WorkActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance());
        builder.setSmallIcon(R.mipmap.bar_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setTicker(tips);
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setSound(Uri.parse("android.resource://"
                + DriverApp.getInstance().getPackageName() + "/" + play));// 设置自定义的提示音
        Notification notification = builder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Same id 1 as newShowNotify, so it replaces whichever notification is showing.
        mNotificationManager.notify(1, notification);
    }

    /**
     * 接受到了公告
     */
    private void findOneAnnouncement(long id,final Context context) {

        // Fetches an announcement by id and reads its content aloud; a nonzero body code shows the
        // mapped error text as a toast instead.
        ApiService apiService = RetrofitUtils.createApi(ApiService.class);
        Call<NormalBody> bodyCall = apiService.findOneAnnouncement(id);

        bodyCall.enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Non-200 responses are dropped through the empty onFailure.
                if (response.code() != 200) {
                    onFailure(null, null);
                } else {
                    NormalBody body = response.body();
                    if (body.code == 0) {
                        // Without a synthesizer or voice permission a successful announcement
                        // produces no visible or audible result.
                        if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice() ) {
                            // The data is turned back into text so org.json can read the content
                            // field.
                            String data = body.data.toString();
                            try {
                                // optString returns an empty string when content is missing, so
                                // "新公告：" alone is spoken.
                                JSONObject jb =  new JSONObject(data);
                            DriverApp.mSpeechSynthesizer.speak("新公告："+jb.optString("content"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        // RetrofitUtils.codeString turns the server error code into a message for
                        // the toast.
                        ToastUtil.showMessage(context, RetrofitUtils.codeString(context, body.code));
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }


        });

    }

    /**
     * 加载订单详情
     */
    private void loadOrder(long orderId, String orderTypeData, String intentType,Context context) {
        // Routes by order kind: 0X00 uses RetrofitUtils.getOrderInfo with only the id, while 0X01
        // and 0X02 use RetrofitUtilsWx with a signed request. Any other kind sends no request.
        Log.e("orderId","orderId---->"+orderId);
        String appKey = "YOUR_APP_KEY";
        String appId = "YOUR_WX_APP_ID";
        // The signature covers only orderId and appKey; appId is sent alongside but not signed.
        Map<String,String> kv = new HashMap<String,String>();
        kv.put("orderId",String.valueOf(orderId) );
        kv.put("appKey",appKey);
        // Computed before the branch even though the 0X00 path does not use it.
        String sign = Utils.getMapKV(kv);

        if(orderTypeData.equals("0X00")) {
            ApiService apiService = RetrofitUtils.createApi(ApiService.class);
            Call<NormalBody> bodyCall = apiService.getOrderInfo(orderId);
            bodyCall.enqueue(loadOrderCallback(intentType,context,orderTypeData));
        }else if (orderTypeData.equals("0X01")){
            // 0X01 fetches a zhuanche order through the Wx client with key, sign and app id.
            ApiService apiService = RetrofitUtilsWx.createApi(ApiService.class);
            Call<NormalBody> bodyCall = apiService.ZCfindOne(orderId,appKey,sign,appId);
            bodyCall.enqueue(loadOrderCallback(intentType,context,orderTypeData));
        }else if (orderTypeData.equals("0X02")){
            // 0X02 fetches an errand order the same way.
            ApiService apiService = RetrofitUtilsWx.createApi(ApiService.class);
            Call<NormalBody> bodyCall = apiService.PTfindOne(orderId,appKey,sign,appId);
            bodyCall.enqueue(loadOrderCallback(intentType,context,orderTypeData));
        }

    }

    /**
     * Shared callback for all order kinds: on a 200 response with body code 0 it parses the order
     * and opens GrabActivity; errors are ignored.
     */
    private Callback<NormalBody> loadOrderCallback(final String intentType, final Context context,
                                                   final String orderType){
        return new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Non-200 responses reach the empty onFailure and nothing opens.
                if (response.code() != 200) {
                    onFailure(null, null);
                } else {
                    NormalBody body = response.body();
                    if (body.code == 0) {
                        Gson gson = new Gson();
                        // Every order kind is parsed into the common BaseOrder fields.
                        BaseOrder baseOrder = gson.fromJson(body.data, BaseOrder.class);
                        Intent grabIntent = new Intent(context, GrabActivity.class);
                        grabIntent.putExtra("order", baseOrder);
                        grabIntent.putExtra("intentType", intentType);
                        // The order id is also passed separately from the order object.
                        grabIntent.putExtra("orderId", baseOrder.orderId);
                        grabIntent.putExtra("type", orderType);
                        // NEW_TASK is needed because the Context is not an Activity; without it
                        // startActivity throws.
                        grabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(grabIntent);
                    }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
            }
        };
    }

    /**
     * Short helper used by loadNotice for the notification strings.
     */
    private String getString(Context cxt, int resID){
        return cxt.getResources().getString(resID);
    }
}
