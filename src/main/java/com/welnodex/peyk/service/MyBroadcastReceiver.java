/*
 * Starts MyForegroundService after the device finishes booting, unless it is already running. It
 * first scans the running services for that class name. On API 26 and above it uses
 * startForegroundService, after which the service must call startForeground.
 */
package com.welnodex.peyk.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("boot_complete","complete");
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyForegroundService.class.getName().equals(runningServiceInfo.service.getClassName())){
                isRunning = true;
                break;
            }
        }
        // The service scan runs for any action. A start happens only for ACTION_BOOT_COMPLETED,
        // and only when no running instance was found.
        if (!isRunning && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Intent serviceIntent = new Intent(context, MyForegroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }
}
