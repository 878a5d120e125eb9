package com.welnodex.peyk.Public;

/**
 * Passes the response to the callback. A response that is not a String throws ClassCastException
 * here.
 */
public class DeliveryStatusSuccessListener implements n2.p_2.b_2 {
    public final DeliveryApi.Callback callback;
    public DeliveryStatusSuccessListener(DeliveryApi mDeliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Object response) {
        callback.onSuccess((String) response);
    }
}
