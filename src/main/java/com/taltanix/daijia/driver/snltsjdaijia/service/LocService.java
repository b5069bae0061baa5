/*
 * A started service with two jobs, chosen by the intent action: one starts GPS updates and keeps
 * the latest fix in location, the other uploads the driver status using that fix. The two jobs
 * share only that field, so an upload made before any fix arrives carries no coordinates.
 */
package com.taltanix.daijia.driver.snltsjdaijia.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.taltanix.daijia.driver.snltsjdaijia.DriverApp;
import com.taltanix.daijia.driver.snltsjdaijia.http.ApiService;
import com.taltanix.daijia.driver.snltsjdaijia.http.NormalBody;
import com.taltanix.daijia.driver.snltsjdaijia.utils.RetrofitUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 定位服务：开启定位，并按推送上传司机状态
 */
public class LocService extends Service implements LocationListener {

    private Location location;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; it then matches neither action, and the
        // service simply stays running.
        String action = intent == null ? null : intent.getAction();
        if ("com.taltanix.daijia.driver.snltsjdaijia.location.ACTION_START_LOCATION".equals(action)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Requests GPS updates every 5000 ms with no minimum distance; they are delivered to
            // onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, this);
        } else if ("com.taltanix.daijia.driver.snltsjdaijia.ACTION_UPLOAD_DRIVER_STATUS".equals(action)) {
            uploadDriverStatus();
        }
        // Asks Android to restart the service after it is killed.
        return START_STICKY;
    }

    private void uploadDriverStatus() {
        DriverApp app = DriverApp.getInstance();
        ApiService apiService = RetrofitUtils.createApi(ApiService.class);
        // getDriverInfo throws when no driver row matches the stored id, so this needs a logged-in
        // driver. The token, the last fix and whether dynamic_order has rows all go in one POST.
        apiService.uploadDriverStatus(app.getDriverInfo().employToken,
                location == null ? null : location.getLatitude(),
                location == null ? null : location.getLongitude(),
                app.isOrderExcuting()).enqueue(new Callback<NormalBody>() {
            // Both outcomes are ignored, and a failed upload is not retried here.
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overwrites the previous fix, so only the newest one is ever uploaded.
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
