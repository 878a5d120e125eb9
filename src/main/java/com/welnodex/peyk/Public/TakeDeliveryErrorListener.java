/*
 * Volley error listener that reports every failed request through the stored callback's onFailure,
 * discarding the VolleyError so no cause is passed.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TakeDeliveryErrorListener implements Response.ErrorListener {
    public final DeliveryApi.Callback callback;
    public TakeDeliveryErrorListener(DeliveryApi mDeliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onFailure();
    }
}
