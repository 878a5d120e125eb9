/*
 * Turns any Volley error into a call to the callback's onFailure; the error details are dropped
 * and the DeliveryApi argument is not kept.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ErrorListenerAdapter implements Response.ErrorListener {
    public final DeliveryApi.Callback errorCallback;

    public ErrorListenerAdapter(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        errorCallback.onFailure();
    }
}
