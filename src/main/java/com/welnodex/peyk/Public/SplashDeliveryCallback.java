/*
 * Decides where the splash screen goes after the current-deliveries check. An error reply shows
 * its message and stays on the splash screen. An empty list opens MainActivity, and a pending
 * delivery opens RequestActivity for the first delivery in the list. A network failure or a reply
 * that cannot be read opens the connection error screen for a result.
 */
package com.welnodex.peyk.Public;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.welnodex.peyk.ui.order.RequestActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashDeliveryCallback implements DeliveryApi.Callback {
    public final SplashActivity activity; // Final reference to the hosting Activity

    public SplashDeliveryCallback(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        Log.e("wwww", "3");
        Intent intent = new Intent(activity, ErrorConectActivity.class);
        activity.startActivityForResult(intent, 1);
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("Error");
            // currentDeliveries is read before Error is checked; an error response may lack it, so
            // a missing field reads as null.
            JSONArray deliveries = jsonObject.optJSONArray("currentDeliveries");
            // getString returns a JSON boolean as its text, so both true and "true" count as an
            // error reply.
            if (status.equals("true")) {
                Toast.makeText(activity.getApplicationContext(), jsonObject.getString("ErrorMessage").toString(), Toast.LENGTH_SHORT).show();
            } else {
                Log.e("eeee", "1");

                // isNull(0) is true for an empty array as well as for a leading null, so [] opens
                // MainActivity. If the array is missing, this line throws NullPointerException,
                // and the catch turns that into onFailure.
                if (deliveries.isNull(0)) {
                    Log.e("eeee", "2");
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity.getApplicationContext(), RequestActivity.class);
                    // Only the first delivery is used; any others in the array are ignored.
                    intent.putExtra("deliveryId", deliveries.getJSONObject(0).getString("id"));
                    intent.putExtra("type", deliveries.getJSONObject(0).getString("type"));
                    activity.startActivity(intent);
                    activity.finish();
                    Log.e("eeee", "3");

                }

            }

        } catch (Exception e) {
            // A reply that can't be read is shown like a failed request.
            onFailure();
        }

    }
}
