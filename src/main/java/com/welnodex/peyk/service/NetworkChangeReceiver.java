/*
 * Starts MyForegroundService whenever this receiver fires and no instance is running, using
 * startForegroundService on API 26 and above. It ignores the intent's action, so any broadcast
 * routed to it can start the service.
 */
package com.welnodex.peyk.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("change_net","do0");

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;
        // Matches the full class name against every running service, and Integer.MAX_VALUE lifts
        // the count limit so none is skipped.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MyForegroundService.class.getName().equals(runningServiceInfo.service.getClassName())){
                isRunning = true;
                break;
            }
        }
        if (isRunning == false) {
            Intent serviceIntent = new Intent(context, MyForegroundService.class);
            Log.e("change_net","do1");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(serviceIntent);
                Log.e("change_net","do2");

            } else {
                context.startService(serviceIntent);

            }
        }
    }
}
