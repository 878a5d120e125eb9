/*
 * A WorkManager task that restarts MyForegroundService when the service is not found among the
 * running services, using startForegroundService on API 26 and above. doWork runs synchronously on
 * WorkManager's background thread.
 */
package com.welnodex.peyk.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class UploadWorker extends Worker {
    public UploadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public ListenableWorker.Result doWork() {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyForegroundService.class.getName().equals(runningServiceInfo.service.getClassName())){
                isRunning = true;
                break;
            }
        }
        // The start goes through the application context, and a service that is already running is
        // left alone.
        if (isRunning == false) {
            Intent serviceIntent = new Intent(getApplicationContext(), MyForegroundService.class);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(serviceIntent);
                Log.e("work-manager","run worker1");

            } else {
                getApplicationContext().startService(serviceIntent);
            }
        }
        Log.e("work-manager","run worker");


        // Success is returned even when nothing was started, so WorkManager never retries or backs
        // off this run.
        return ListenableWorker.Result.success();
    }
}
