/*
 * The main work screen: besides its layout it only joins and leaves AppManager's stack, so while
 * it is the newest open screen, currentActivity returns it.
 */
package com.taltanix.daijia.driver.snltsjdaijia.view;

import android.app.Activity;
import android.os.Bundle;

import com.taltanix.daijia.driver.snltsjdaijia.AppManager;
import com.taltanix.daijia.driver.snltsjdaijia.R;

/**
 * 工作主界面
 */
public class WorkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }
}
