/*
 * Receives broadcasts and acts only on the gray keep-alive action. When at least one DynamicOrder
 * is stored, it triggers a Wi-Fi scan and restarts LocService with the start-location action.
 */
package com.taltanix.daijia.driver.snltsjdaijia.dirty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltanix.daijia.driver.snltsjdaijia.bean.DynamicOrder;
import com.taltanix.daijia.driver.snltsjdaijia.service.LocService;
import com.taltanix.daijia.driver.snltsjdaijia.utils.Utils;

import java.util.List;

public class   DirtyReceiver extends BroadcastReceiver {
    public static final String GRAY_ACTTION="com.taltanix.daijia.driver.snltsjdaijia.GRAY_ACTTION";

    @Override
    public void onReceive(Context context, Intent intent)  {
        String action = intent.getAction();
        Log.e("DirtyReceiver","收到了广播");
        // Any other action is only logged. Calling equals on the constant means a null action
        // simply fails the match.
        if (GRAY_ACTTION.equals(action)) {
            Log.e("DirtyReceiver","灰色保活手段唤醒广播的action");
            List<DynamicOrder> dynamicOrders = DynamicOrder.findAll();

            // An empty order list leaves the service stopped, so location restarts only while
            // stored orders exist.
            if (dynamicOrders.size()!=0){
                Log.e("DirtyReceiver","重新开启Service");
                //强制唤醒wifi网络
                Utils.scanWifi(context);
                // The start intent carries the location action, which is how LocService is told to
                // begin locating.
                Intent i = new Intent(context, LocService.class);
                i.setAction("com.taltanix.daijia.driver.snltsjdaijia.location.ACTION_START_LOCATION");
                i.setPackage(context.getPackageName());
                context.startService(i);

            }
        }
    }
}
