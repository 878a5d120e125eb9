/*
 * Volley success listener that passes the response body to the stored callback's onSuccess,
 * unchanged, as soon as Volley delivers it.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;

public class CancelDeliveryListener implements Response.Listener<String> {
    public final DeliveryApi.Callback callback;
    public CancelDeliveryListener(DeliveryApi mDeliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess((String) response);
    }
}
