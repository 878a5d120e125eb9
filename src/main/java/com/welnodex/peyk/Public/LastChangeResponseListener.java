package com.welnodex.peyk.Public;

/**
 * Casts the response to String, so any other type throws ClassCastException.
 */
public class ResponseForwarderTwo implements n2.p_2.b_2 {

    public final DeliveryApi.Callback callback;

    public ResponseForwarderTwo(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Object response) {
        callback.onSuccess((String) response);

    }

}
