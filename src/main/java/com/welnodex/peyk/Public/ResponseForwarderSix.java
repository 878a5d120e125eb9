/*
 * Relays the raw Volley string reply to the stored callback's onSuccess; this class does no
 * parsing or checking of its own.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;

public class ResponseForwarderSix implements Response.Listener<String> {

    public final DeliveryApi.Callback callback;


    public ResponseForwarderSix(DeliveryApi deliveryDataFetcher, DeliveryApi.Callback callback) {
        this.callback = callback;

    }

    @Override
    public void onResponse(String response) {
        callback.onSuccess((String) response);

    }

}
