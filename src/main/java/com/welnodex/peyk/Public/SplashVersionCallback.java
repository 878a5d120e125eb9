/*
 * Handles the version-check reply on the splash screen. A matching version moves on to login or to
 * the current-deliveries check. Any other version opens an update dialog, and any failure opens
 * the connection error screen. The deliveries check reuses the same activity through
 * SplashDeliveryCallback, so the two callbacks run one after the other.
 */
package com.welnodex.peyk.Public;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;

import com.welnodex.peyk.Login.LoginActivity;
import com.welnodex.peyk.R;

import org.json.JSONObject;

import dialog.UpdateDialog;

public class SplashVersionCallback implements DeliveryApi.Callback {
    public final SplashActivity activity; // Final reference to the hosting Activity

    public SplashVersionCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String response) {
        try {
            // A missing lastVersion or link throws JSONException, which opens the error screen
            // as a failed request does.
            JSONObject jsonObject = new JSONObject(response);
            final String lastVersion = jsonObject.getString("lastVersion");
            final String link = jsonObject.getString("link");
            // This is a plain string comparison, so any difference, older or newer, shows the
            // update dialog; for example, a server value of 2.1 against a local 2.0 or 2.2 both
            // lead to the dialog.
            if (lastVersion.equals(activity.getString(R.string.version))) {
                // A null key goes to LoginActivity and closes the splash screen. Otherwise the
                // same key is sent with the current-deliveries request.
                if (activity.securityKey == null) {
                    Intent intent = new Intent(activity.getApplicationContext(), LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    DeliveryApi deliveryApi = new DeliveryApi(activity.getApplicationContext());
                    deliveryApi.fetchCurrentDeliveries(new SplashDeliveryCallback(activity), activity.securityKey);
                }
            } else {
                // The dialog is stored on the activity, and the splash screen is not finished
                // here, so it stays open behind the dialog.
                activity.loader = new UpdateDialog(activity,link);
                activity.loader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                activity.loader.show();
            }

        } catch (Exception e) {
            onFailure();
        }


    }

    @Override
    public void onFailure() {
        Log.e("wwww", "3");
        Intent intent = new Intent(activity, ErrorConectActivity.class);
        activity.startActivityForResult(intent, 1);
    }
}
