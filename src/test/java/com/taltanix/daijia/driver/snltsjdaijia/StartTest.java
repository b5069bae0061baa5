/*
 * Checks start-up. The test application is the DriverApp singleton, and the launcher intent opens
 * WorkActivity, which shows the app name as the first view of its content and is AppManager's
 * current activity. Asking for driver info with a driverId whose record is missing throws
 * DataNotExistExc.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltanix.daijia.driver.snltsjdaijia.exception.DataNotExistExc;
import com.taltanix.daijia.driver.snltsjdaijia.view.WorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsDriverAppAndShowsWorkActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, DriverApp.getInstance());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WorkActivity.class.getName(), launch.getComponent().getClassName());

        Activity activity = Robolectric.buildActivity(WorkActivity.class, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content frame must be a TextView; any other root view fails the
        // cast.
        assertEquals(app.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());
        assertSame(activity, AppManager.getAppManager().currentActivity());
    }

    @Test
    public void missingDriverRecordThrowsDataNotExist() {
        // Driver id 7 is stored in the driver preferences, but no driver record exists for it.
        DriverApp.getInstance().getSharedPreferences("driver", 0).edit().putLong("driverId", 7).commit();
        DataNotExistExc missing = assertThrows(DataNotExistExc.class, () -> DriverApp.getInstance().getDriverInfo());
        assertEquals("司机信息不存在", missing.getMessage());
    }
}
