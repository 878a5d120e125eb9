/*
 * Forwards each successful Volley string reply to the stored callback's onSuccess without reading
 * or changing it.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;

public class ResponseForwarderOne implements Response.Listener<String> {

    public final DeliveryApi.Callback callback;

    public ResponseForwarderOne(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess((String) response);
    }

}
