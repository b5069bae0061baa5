/*
 * Checks that the gray broadcast DirtyReceiver handles has no effect while dynamic_order holds no
 * row. Once a row exists, the broadcast leads to one wifi scan-results broadcast and a started
 * location service that registers for GPS updates.
 */
package com.taltanix.daijia.driver.snltsjdaijia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.taltanix.daijia.driver.snltsjdaijia.bean.DbHelper;
import com.taltanix.daijia.driver.snltsjdaijia.dirty.DirtyReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DirtyReceiverTest {

    @Test
    public void grayBroadcastRestartsLocationOnlyWhileAnOrderRuns() throws IOException, ClassNotFoundException {
        AppHost host = new AppHost();
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(new ScanResult()));
        host.app.sendBroadcast(new Intent(DirtyReceiver.GRAY_ACTTION));
        AppHost.mainLooper().idle();
        // No row in dynamic_order yet, so the broadcast must start no service at all.
        assertNull(shadowOf(host.app).getNextStartedService());

        // A dynamic_order row is what marks an order as running for the receiver.
        DbHelper.db().execSQL("INSERT INTO dynamic_order (orderId) VALUES (?)", new Object[]{101});
        host.app.sendBroadcast(new Intent(DirtyReceiver.GRAY_ACTTION));
        AppHost.mainLooper().idle();
        assertEquals(1, host.broadcasts(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION).size());
        // The started service is run here so that its GPS registration can be checked below; the
        // first started one must carry the start-location action.
        List<Intent> started = host.runStartedServices();
        assertEquals("com.taltanix.daijia.driver.snltsjdaijia.location.ACTION_START_LOCATION", started.get(0).getAction());
        LocationManager locationManager = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        host.backend.stop();
    }
}
