/*
 * Ties every order screen to AppManager and a cancel receiver for as long as it exists, undoing
 * both in onDestroy.
 */
package com.taltanix.daijia.driver.snltsjdaijia.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.taltanix.daijia.driver.snltsjdaijia.AppManager;

/**
 * 订单界面的基类：收到取消本订单的广播时关闭
 */
public class OrderBaseActivity extends Activity {

    protected long orderId;

    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing orderId defaults to 0, so a cancel without an id closes only screens whose
            // own orderId is still 0.
            if (intent.getLongExtra("orderId", 0) == orderId) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(cancelReceiver, new IntentFilter("com.taltanix.daijia.driver.snltsjdaijia.ACTION_ORDER_CANCEL"));
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        // Must pair with the registration in onCreate; leaving it registered would leak the
        // receiver past the activity.
        unregisterReceiver(cancelReceiver);
        super.onDestroy();
    }
}
