/*
 * Turns push SDK broadcasts into in-app reactions for a logged-in driver. Each message payload is
 * acknowledged, parsed from JSON into a PushMessage and routed by its code and then its type. The
 * routes speak text, post notifications, start the sound or status services, send broadcasts that
 * open screens react to, or make asynchronous Retrofit requests. Those request callbacks then save
 * settings, show notices or open GrabActivity with the fetched order. The callbacks run after
 * onReceive has returned and keep the Context they were given. Both notification helpers post
 * under id 1, so a newer notification replaces an older one.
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
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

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
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Stateless receiver: every call builds its own Gson, ApiService and intents, and shared state is
 * reached only through DriverApp, AppManager and the order or settings models.
 */
public class GReceiver extends BroadcastReceiver {
    private final static String TAG = "GetuiSdkDemo";
    /**
     * Routes on the integer "action" extra. Only 10001, which carries a payload with task and
     * message ids, and 10002, which carries a client id, do anything; every other value falls to
     * the empty default.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {

            case 10001:

                byte[] payload = bundle.getByteArray("payload");
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The receipt is sent for every 10001 broadcast, before the payload is checked,
                // and its boolean result is only logged, so a failed receipt changes nothing
                // below.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                Log.d(TAG, "第三方回执接口调用" + (result ? "成功" : "失败"));
                if (payload != null) {
                    // The bytes are decoded with the platform default charset, so the sender's
                    // encoding has to match it for non-ASCII text to survive.
                    String data = new String(payload);
                    Log.e("data", data);
                    Gson gson = new Gson();
                    // Gson returns null for empty input, which handlePushMessage filters out;
                    // malformed JSON throws JsonSyntaxException out of onReceive instead.
                    PushMessage pushMessage = gson.fromJson(data, PushMessage.class);
                    // While the app's driver id is 0 the parsed message is dropped, though the
                    // receipt above has already gone out and the payload is still logged.
                    if (DriverApp.getInstance().getDriverId() != 0) {
                        handlePushMessage(context, pushMessage);
                    }
                    Log.d(TAG, "receiver payload : " + data);
                }
                break;
            case 10002:
                String cid = bundle.getString("clientid");
                Log.d(TAG, "cid为：" + cid);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches on pushMessage.code from 0X00 to 0X10, and inside several codes on
     * pushMessage.type. A code with no branch does nothing. Where data is fed to Long.parseLong it
     * must be a decimal id, or NumberFormatException escapes to onReceive.
     */
    private void handlePushMessage(Context context, PushMessage pushMessage) {
        DriverApp mApp = DriverApp.getInstance();
        if (pushMessage == null || StringUtils.isBlank(pushMessage.code)) {
            return;
        }
        String code = pushMessage.code;
        // Within code 0X00, type 0X04 carries "kind_id" text, type 0X03 carries an announcement
        // id, and any other type is treated as a notice id.
        if (code.equals("0X00")) {
            //各种通知（含透传消息）
            if (pushMessage.type.equals("0X04")) {
                String data = pushMessage.data;
                if (StringUtils.isNotBlank(data)) {

                    // Example: "errand_42" splits into ["errand", "42"] and goes on. Text with no
                    // underscore or with several gives another length and is skipped, including
                    // the refresh broadcast. A trailing underscore does the same, because split
                    // drops trailing empty strings, so "errand_" gives ["errand"].
                    String[] datas = data.split("_");
                    if (datas.length == 2) {
                        String orderType = datas[0];
                        String orderId = datas[1];
                        // An unrecognised kind leaves order null. That only skips the spoken
                        // announcement, and the refresh broadcast below is still sent.
                        BaseOrder order = null;
                        if (orderType.equals("daijia")) {
                            order = DJOrder.findByID(Long.parseLong(orderId));
                        } else if (orderType.equals("zhuanche")) {
                            order = ZCOrder.findByID(Long.parseLong(orderId));
                        } else if (orderType.equals("errand")) {
                            order = PTOrder.findByID(Long.parseLong(orderId));
                        } else if (orderType.equals("freight")) {
                            order = HYOrder.findByID(Long.parseLong(orderId));
                        }

                        //语音通知
                        if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice() && order != null
                                && StringUtils.isNotBlank(order.passengerPhone)
                                && order.passengerPhone.length() >= 4) {
                            // Takes the last four characters, e.g. "5550001234" gives "1234". The
                            // length check above guarantees substring cannot go out of range.
                            String endNumber = order.passengerPhone.substring(order.passengerPhone.length() - 4, order.passengerPhone.length());

                            DriverApp.mSpeechSynthesizer.speak("手机尾号为\"" + endNumber + "\"的客户已完成支付！");
                        }

                        //刷新当前页面
                        Intent workIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
                        // Implicit broadcast with no package set, so any registered receiver for
                        // this action hears it, unlike the service intents below, which are pinned
                        // to this package.
                        context.sendBroadcast(workIntent);
                    }
                }

            } else if(pushMessage.type.equals("0X03")){
                // Announcement and notice lookups are asynchronous, so nothing is shown until
                // their callbacks run.
                findOneAnnouncement (Long.parseLong(pushMessage.data), context);
            } else {
                loadNotice (Long.parseLong(pushMessage.data), context);
            }

        } else if (code.equals("0X01")) {
            // Code 0X01 re-fetches the driver's settings with the stored employ token; see
            // getSetting for how the work-car flag is reconciled.
            getSetting(mApp.getDriverInfo().employToken, context);
        } else if (code.equals("0X02")) {
            //新订单
            String CurretActivity = Utils.getCurrentActivityName(context);
            Log.d("CurretActivity", "-----" + CurretActivity);
            Utils.wakeUpAndUnlock(context);
            // Wakes the device and posts the notification before the order is fetched, so the
            // driver is alerted even if the request fails.
            newShowNotify(context, context.getString(R.string.qiangdan), context.getString(R.string.hint), context.getString(R.string.kuai_qu_qiang), R.mipmap.lg_launcher);
            // Code 0X02 opens GrabActivity in "grab" mode and code 0X03 in "accept" mode, with the
            // push type choosing the order API. loadOrder only requests types 0X00, 0X01 and 0X02,
            // so any other type alerts the driver but opens nothing.
            loadOrder(Long.parseLong(pushMessage.data), pushMessage.type, "grab", mApp);
        } else if (code.equals("0X03")) {
            Utils.wakeUpAndUnlock(context);
            newShowNotify(context, context.getString(R.string.have_daijia), context.getString(R.string.hint),
                    context.getString(R.string.qiang_daijia), R.mipmap.lg_launcher);
            loadOrder(Long.parseLong(pushMessage.data), pushMessage.type, "accept", mApp);
        } else if (code.equals("0X04")) {

            //开启播放 推送来的提示音
            Intent musicIntent = new Intent();
            // setPackage makes the service intent explicit; startService rejects implicit service
            // intents from Android 5.0 on.
            musicIntent.setPackage(context.getPackageName());//播放/关闭音乐
            musicIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
            musicIntent.putExtra("music", R.raw.des_order_ring);
            // The "from" extra tells the play service which case started it; "destroy" is shared
            // by codes 0X04 and 0X05.
            musicIntent.putExtra("from", "destroy");
            context.startService(musicIntent);

            //订单被销毁
            String orderType = "";
            String message = "";
            if (pushMessage.type.equals("0X00")) {
                orderType = "daijia";
                message = context.getString(R.string.daijia_recover);
            } else if (pushMessage.type.equals("0X01")) {
                orderType = "zhuanche";
                message = context.getString(R.string.zhuance_recover);
            } else if (pushMessage.type.equals("0X02")) {
                orderType = "errand";
                message = context.getString(R.string.paotui_recover);
            } else if (pushMessage.type.equals("0X03")) {
                orderType = "freight";
                message = context.getString(R.string.huoyun_recover);
            }
            //如果正在执行订单
            if (mApp.isOrderExcuting()) {
                if (Utils.isRunningInBackground(context)) {
                    //后台运行 则通知结束订单
                    showNotify(context, context.getString(R.string.recover_notify), context.getString(R.string.hint), message, R.mipmap.bar_icon, R.raw.new_msg);
                    Activity activity = AppManager.getAppManager().currentActivity();
                    if (activity instanceof OrderBaseActivity) {
                        activity.finish();
                    }

                } else {
                    //前台运行 则直接更新订单状态
                    Intent brodIntent = new Intent();

                    brodIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL");
                    // Type 1 marks this cancellation as code 0X04; code 0X05 sends 0 and code 0X06
                    // sends 2, and that number is the only thing separating them for the receiver.
                    brodIntent.putExtra("type", 1);
                    brodIntent.putExtra("orderId", Long.parseLong(pushMessage.data));//删除订单的id
                    brodIntent.putExtra("orderType", orderType);//删除订单的类型
                    context.sendBroadcast(brodIntent);
                }

            }
            // 更新待接单任务
            Intent workIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
            context.sendBroadcast(workIntent);
        } else if (code.equals("0X05")) {
            //订单被销毁
            //开启播放 推送来的提示音
            Intent musicIntent = new Intent();
            musicIntent.setPackage(context.getPackageName());//播放/关闭音乐
            musicIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
            musicIntent.putExtra("music", R.raw.des_order_ring);
            musicIntent.putExtra("from", "destroy");
            context.startService(musicIntent);

            // Mirrors code 0X04 step for step, except for the *_remove message strings and the
            // type 0 extra.
            String orderType = "";
            String message = "";
            if (pushMessage.type.equals("0X00")) {
                orderType = "daijia";
                message = context.getString(R.string.daijia_remove);
            } else if (pushMessage.type.equals("0X01")) {
                orderType = "zhuanche";
                message = context.getString(R.string.zhuance_remove);
            } else if (pushMessage.type.equals("0X02")) {
                orderType = "errand";
                message = context.getString(R.string.paotui_remove);
            } else if (pushMessage.type.equals("0X03")) {
                orderType = "freight";
                message = context.getString(R.string.huoyun_remove);
            }
            //如果正在执行订单
            if (mApp.isOrderExcuting()) {
                if (Utils.isRunningInBackground(context)) {
                    //后台运行 则通知结束订单
                    showNotify(context, context.getString(R.string.remove_notify), context.getString(R.string.hint), message, R.mipmap.bar_icon, R.raw.new_msg);
                    Activity activity = AppManager.getAppManager().currentActivity();
                    if (activity instanceof OrderBaseActivity) {
                        activity.finish();
                    }

                } else {
                    //前台运行 则直接更新订单状态
                    Intent brodIntent = new Intent();

                    brodIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL");
                    brodIntent.putExtra("type", 0);
                    brodIntent.putExtra("orderId", Long.parseLong(pushMessage.data));//删除订单的id
                    brodIntent.putExtra("orderType", orderType);//删除订单的类型
                    context.sendBroadcast(brodIntent);
                }

            }
            // 更新待接单任务
            Intent workIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
            context.sendBroadcast(workIntent);
        } else if (code.equals("0X06")) {
            //管理员结束订单
            if (Utils.isRunningInBackground(context)) {
                //后台运行 则通知结束订单
                showNotify(context, context.getString(R.string.complete_notify), context.getString(R.string.hint),
                        context.getString(R.string.complete_hand), R.mipmap.bar_icon, R.raw.new_msg);
            }else {
                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                    DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.admin_complete));
                }
            }
            // The id is parsed after the driver has been alerted, so non-numeric data throws only
            // after the notification or speech.
            long orderID = Long.parseLong(pushMessage.data);
            Intent adminComplete = new Intent("com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL");
            adminComplete.putExtra("type", 2);
            adminComplete.putExtra("orderId", orderID);
            context.sendBroadcast(adminComplete);

        } else if (code.equals("0X07")) {
            //管理端设置司机下线，广播通知界面需要做下线操作，去下线
            if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                // Speech is optional, but the FORCE_OFFLINE broadcast below is sent either way.
                DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.force_offline));
            }
            Intent intent = new Intent();
            intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.view.FORCE_OFFLINE");
            context.sendBroadcast(intent);
        } else if (code.equals("0X08")) {
            //管理端触发上传当前司机状态
            Intent localIntent = new Intent();
            localIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ACTION_UPLOAD_DRIVER_STATUS");
            // Explicit intent for the same reason as the sound service: it must resolve inside
            // this package.
            localIntent.setPackage(context.getPackageName());
            context.startService(localIntent);
        } else if (code.equals("0X09")) {
            //管理端触发上传设备信息
            getDeviceInfo(DriverApp.getInstance().getDriverInfo().employToken, mApp);
        }else if (code.equals("0X10")) {
            // Code 0X10 handles work-car events. Each type sends a screen broadcast only when the
            // named activity is on top, so the intent is lost if another screen is showing. Types
            // 0X00 and 0X04 speak server text from extra.content; the others speak fixed strings.
            if (pushMessage.type.equals("0X00")) {

                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                    DriverApp.mSpeechSynthesizer.speak(pushMessage.extra.content);
                }

                String CurretActivity = Utils.getCurrentActivityName(context);
                Log.d("CurretActivity", "-----" + CurretActivity);
                // WaitingDriverActivity is the only screen told about types 0X00 and 0X04, and
                // both send the same WORKCAR_NEW action.
                if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WaitingDriverActivity")) {
                    Intent newOrderIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_NEW");
                    context.sendBroadcast(newOrderIntent);
                }

            } else if (pushMessage.type.equals("0X01")) {
                //工作车司机已接单
                String CurretActivity = Utils.getCurrentActivityName(context);
                Log.d("CurretActivity", "-----" + CurretActivity);
                // Types 0X01 and 0X02 send the same WORKCAR_ACCEPT broadcast to WorkCarLine and
                // differ only in the sentence spoken.
                if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")) {
                    Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_ACCEPT");
                    context.sendBroadcast(offLineIntent);
                }
                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                    DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.driver_accept));
                }
            } else if (pushMessage.type.equals("0X02")) {
                //工作车指定了此订单给司机
                String CurretActivity = Utils.getCurrentActivityName(context);
                Log.d("CurretActivity", "-----" + CurretActivity);
                if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")) {
                    Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_ACCEPT");
                    context.sendBroadcast(offLineIntent);
                }
                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                    DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.driver_accept_you));
                }
            } else if (pushMessage.type.equals("0X03")) {
                //工作车司机已完成
                String CurretActivity = Utils.getCurrentActivityName(context);
                Log.d("CurretActivity", "-----" + CurretActivity);
                // Type 0X03 goes to the same WorkCarLine screen but with the WORKCAR_COMPLETE
                // action.
                if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine")) {
                    Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_COMPLETE");
                    context.sendBroadcast(offLineIntent);
                }
                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                    DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.driver_complete));
                }
            } else if (pushMessage.type.equals("0X04")) {
                //工作车司机不接单通知
                String CurretActivity = Utils.getCurrentActivityName(context);
                Log.d("CurretActivity", "-----" + CurretActivity);
                if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WaitingDriverActivity")) {
                    Intent newOrderIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.WORKCAR_NEW");
                    context.sendBroadcast(newOrderIntent);
                }
                if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {

                    DriverApp.mSpeechSynthesizer.speak(pushMessage.extra.content);

                }
            }
        }
    }

    //上传设备信息
    public void getDeviceInfo (String employToken , Context context ) {
        // Collects a device snapshot and posts it in one request: model, OS release, Wi-Fi and GPS
        // switches, background state, root check, operator name, network type and IP. Both
        // callbacks are empty, so the result is never checked and nothing is retried.
        ApiService apiService = RetrofitUtils.createApi(ApiService.class);
        String mobileVersion = Build.MODEL ;
        String systemVersion = Build.VERSION.RELEASE;
        boolean wifi = PhoneFunc.isOpeningWifi (context) ;
        boolean gps = PhoneFunc.isGPSEnable(context);
        boolean runningBackground = Utils.isRunningInBackground (context);
        boolean root = Utils.getRootAhth() ;
        String operatorName = "未知";
        int networkType ;

        // 0 表示 WIFI，否则为系统网络类型
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Wi-Fi counts only when it is both switched on and active; otherwise the telephony
        // network type is reported as is.
        if (wifi && PhoneFunc.isWiFiActive(context)){
            networkType = 0;
        }else {
            networkType = tm.getNetworkType();
        }

        // Only the three listed operator codes rename the operator; any other code, or an empty
        // one, keeps the default name.
        String operator = tm.getSimOperator();
        if (operator != null) {
            if (operator.equals("46000") || operator.equals("46002")) {
                //中国移动
                operatorName = "中国移动";
            } else if (operator.equals("46001")) {
                //中国联通
                operatorName = "中国联通";
            } else if (operator.equals("46003")) {
                //中国电信
                operatorName = "中国电信";
            }
        }

        String ip ;
        // The IP source follows the same Wi-Fi check as networkType; an unknown mobile type is also 0,
        // so the value alone can't tell the two apart.
        if (wifi && PhoneFunc.isWiFiActive(context)){
            ip = NetWorkUtil.getWifiIp (context);

        }else {
            ip = NetWorkUtil.getMobileIp();
        }

        // Sent with enqueue, so it runs off the receiver thread and this method returns before the
        // upload finishes.
        apiService.getDeviceInfo(employToken , mobileVersion , systemVersion , wifi , gps , runningBackground ,root , operatorName,networkType,ip).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {

            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }
        });
    }

    /**
     * 获取设置
     */
    public void getSetting(String employToken, final Context context) {
        // Saves the fetched settings, then compares the stored driver's work-car flag with the new
        // one to announce gaining or losing access. The new flag and job type are copied into the
        // driver only after that comparison, since copying first would hide every change. A
        // refresh broadcast ends the success path.
        ApiService api = RetrofitUtils.createApi(ApiService.class);

        api.getSettings(employToken).enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // A non-200 status is passed to this callback's own empty onFailure, so the old
                // settings stay in place; a non-zero body code is also dropped silently.
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {
                    //获取设置成功 则保存到本地
                    Gson gson = new Gson();
                    SettingInfo settingInfo = gson.fromJson(body.data, SettingInfo.class);
                    settingInfo.save();
                    //更新设置
                    DriverInfo driverInfo = DriverInfo.findByID(DriverApp.getInstance().getDriverId());
                    // Losing access closes only WaitingDriverActivity through LOSE_WORKCAR;
                    // gaining access targets WorkCarLine or BookingWorkCar through GET_WORKCAR. In
                    // either case nothing is sent if another screen is on top.
                    if (driverInfo.workCar && !settingInfo.workCar) {
                        //无工作车权限
                        if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                            DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.lose_workCar));
                        }
                        //关闭当前页面
                        String CurretActivity = Utils.getCurrentActivityName(context);
                        Log.d("CurretActivity", "-----" + CurretActivity);
                        if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WaitingDriverActivity")) {
                            Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.LOSE_WORKCAR");
                            context.sendBroadcast(offLineIntent);
                        }
                    } else if (!driverInfo.workCar && settingInfo.workCar) {
                        //获取工作车权限
                        if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                            DriverApp.mSpeechSynthesizer.speak(context.getResources().getString(R.string.get_workCar));
                        }
                        //关闭当前页面
                        String CurretActivity = Utils.getCurrentActivityName(context);
                        Log.d("CurretActivity", "-----" + CurretActivity);
                        if (CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.WorkCarLine") ||
                                CurretActivity.equals("com.taltanix.daijia.driver.snltsjdaijia.view.BookingWorkCar")) {
                            Intent offLineIntent = new Intent("com.taltanix.daijia.driver.snltsjdaijia.view.GET_WORKCAR");
                            context.sendBroadcast(offLineIntent);
                        }
                    }
                    driverInfo.workCar = settingInfo.workCar;
                    driverInfo.driverJobType = settingInfo.driverJobType;
                    // Persists the two copied fields before the refresh broadcast, so screens that
                    // reload on ORDER_REFRESH read the new values.
                    driverInfo.updateWorkTypeWorkCar();

                    //刷新当前页面
                    Intent intent = new Intent();
                    intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.ORDER_REFRESH");
                    context.sendBroadcast(intent);

                }

            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }
        });
    }

    /**
     * 显示新订单 通知
     */
    private void newShowNotify(Context context, String tips, String title, String content, int icon) {
        // Builds an auto-cancelling notification that reopens WorkActivity with CLEAR_TOP, so an
        // existing WorkActivity comes to the front and the activities above it are closed. Id 1 is
        // shared with showNotify, so only the latest notification from either method stays
        // visible.
        NotificationManager mNotificationManager = (NotificationManager) DriverApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, WorkActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关键的一步，设置启动模式
        // Request code 0 and no flags mean every call gets the same PendingIntent for
        // WorkActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance())
                .setSmallIcon(R.mipmap.bar_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher));
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setTicker(tips).setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     * 显示通知
     */
    private void showNotify(Context context, String tips, String title, String content, int icon, int play) {
        // Posts the same kind of notification as newShowNotify, under the same id 1 and tapping
        // through to WorkActivity; only the builder call order differs.
        NotificationManager mNotificationManager = (NotificationManager) DriverApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, WorkActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 关键的一步，设置启动模式
        PendingIntent contentIntent = PendingIntent.getActivity(DriverApp.getInstance(), 0, notificationIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(DriverApp.getInstance())
                .setSmallIcon(R.mipmap.bar_icon).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.lg_launcher))
                .setTicker(tips);
        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent);
        Notification notification = builder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(1, notification);
    }

    /**
     *  一般消息
     */
    private void loadNotice (long data , final Context context) {
        // Fetches a notice by id and plays the ring through the sound service with the notice text
        // as "extra". The driver is then alerted by notification in the background, or by a
        // NEW_NOTICE broadcast in the foreground.
        ApiService apiService = RetrofitUtils.createApi(ApiService.class);
        Call<NormalBody> call = apiService.getNotice(data);
        call.enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (200 != response.code()){
                    onFailure(null,null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {

                    Gson gson = new Gson();
                    ItemNotice notice = gson.fromJson(body.data, ItemNotice.class);
                        String content = "";
                        // A null notice still runs the steps below, with empty content.
                        if (notice != null){
                            content = notice.content;
                        }
                        //播放语音
                        Intent intent = new Intent();
                        intent.setPackage(context.getPackageName());//播放/关闭音乐
                        intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
                        intent.putExtra("music", R.raw.ring);
                        intent.putExtra("from","notice");
                        intent.putExtra("extra",content);
                        context.startService(intent);

                        if (Utils.isRunningInBackground(context)) {
                            //后台运行 则通知新通知
                            showNotify(context, "新通知", "有新通知" , content , R.mipmap.bar_icon, R.raw.new_msg);
                        }else {
                            Intent newNoticeIntent = new Intent();
                            newNoticeIntent.setAction("com.taltanix.daijia.driver.snltsjdaijia.view.NEW_NOTICE");
                            context.sendBroadcast(newNoticeIntent);
                        }
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }
        });
    }

    /**
     * 查询公告
     */
    private void findOneAnnouncement(long id, final Context context) {
        // Fetches an announcement and, when speech is available and allowed, hands its content to
        // the sound service and notifies if the app is in the background. Without speech nothing
        // at all is shown, not even the notification. A failed body code shows a toast instead.
        ApiService apiService = RetrofitUtils.createApi(ApiService.class);

        Call<NormalBody> call = apiService.findOneAnnouncement(id);
        call.enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {
                    if (DriverApp.mSpeechSynthesizer != null && Utils.canVoice()) {
                        String data = body.data.toString();
                        try {
                            JSONObject jsonObject = new JSONObject(data);
                            // optString returns "" when "content" is absent, so an empty text is
                            // sent on instead of an exception.
                            String content = jsonObject.optString("content");

                            //播放语音
                            Intent intent = new Intent();
                            intent.setPackage(context.getPackageName());//播放/关闭音乐
                            intent.setAction("com.taltanix.daijia.driver.snltsjdaijia.paly.ACTION_START_PLAY");
                            intent.putExtra("music", R.raw.ring);
                            intent.putExtra("from","notice");
                            intent.putExtra("extra",content);
                            context.startService(intent);

                            if (Utils.isRunningInBackground(context)) {
                                //后台运行 则通知新公告
                                showNotify(context, "新公告", "有新公告", content, R.mipmap.bar_icon, R.raw.new_msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    ToastUtil.showMessage(context, RetrofitUtils.codeString(context, body.code));
                }

            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {

            }
        });

    }
    /**
     * 获取最新订单信息
     */

    private void loadOrder(long orderId, final String orderTypeData, final String intentType, final Context context) {
        // Builds a signed request for the order. The sign is computed from orderId and appKey
        // through Utils.getMapKV. Type 0X00 uses the RetrofitUtils client with only the id, while
        // types 0X01 and 0X02 use the RetrofitUtilsWx client with key, sign and app id. Any other
        // type sends no request.
        Log.e("orderId", "orderId---->" + orderId);
        String appKey = "YOUR_APP_KEY";
        String appId = "YOUR_APP_ID";
        Map<String, String> kv = new HashMap<>();
        kv.put("orderId", String.valueOf(orderId));
        kv.put("appKey", appKey);
        String sign = Utils.getMapKV(kv);
        if (orderTypeData.equals("0X00")) {
            ApiService apiService = RetrofitUtils.createApi(ApiService.class);
            // All three branches share loadOrderCallback, passing the push type through so
            // GrabActivity knows which order kind it received.
            apiService.getOrderInfo(orderId).enqueue(loadOrderCallback(intentType, context, orderTypeData));
        } else if (orderTypeData.equals("0X01")) {
            ApiService apiService = RetrofitUtilsWx.createApi(ApiService.class);
            apiService.ZCfindOne(orderId, appKey, sign, appId).enqueue(loadOrderCallback(intentType, context, orderTypeData));
        } else if (orderTypeData.equals("0X02")) {
            ApiService apiService = RetrofitUtilsWx.createApi(ApiService.class);
            apiService.PTfindOne(orderId, appKey, sign, appId).enqueue(loadOrderCallback(intentType, context, orderTypeData));
        }
    }

    /**
     * On HTTP 200 with body code 0, parses the order and opens GrabActivity. It passes the whole
     * order, the "grab" or "accept" mode, the order id and the push type string. Every other
     * outcome ends in the empty onFailure, so the driver keeps only the earlier notification.
     */
    private Callback<NormalBody> loadOrderCallback(final String intentType, final Context context, final String orderType) {
        return new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                if (body.code == 0) {
                    //获取最新订单数据成功
                    Gson gson = new Gson();
                    BaseOrder baseOrder = gson.fromJson(body.data, BaseOrder.class);
                    Intent grabIntent = new Intent(context, GrabActivity.class);
                    grabIntent.putExtra("order", baseOrder);
                    grabIntent.putExtra("intentType", intentType);
                    grabIntent.putExtra("orderId", baseOrder.orderId);
                    grabIntent.putExtra("type", orderType);

                    // NEW_TASK is needed because the context here is the Application, and starting
                    // an activity from a non-activity context without it throws.
                    grabIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(grabIntent);
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
            }
        };
    }
}
