/*
 * Passes each successful Volley string response unchanged to the callback's onSuccess; the
 * DeliveryApi given to the constructor is not kept.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;

public class StringSuccessListener implements Response.Listener<String> {
    public final DeliveryApi.Callback callback;

    public StringSuccessListener(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String o) {
        String response = (String) o;
        callback.onSuccess(response);
    }
}
