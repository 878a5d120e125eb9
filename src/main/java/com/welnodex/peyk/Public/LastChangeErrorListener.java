/*
 * The error half of the last-change request; the caller learns only that the request did not
 * succeed.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Any request error calls callback.onFailure; the error itself is ignored.
 */
public class LastChangeErrorListener implements Response.ErrorListener {

    public final DeliveryApi.Callback callback;

    public LastChangeErrorListener(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        // Whatever went wrong, the caller gets the same no-argument failure call, with no cause
        // attached.
        callback.onFailure();

    }

}
