package com.welnodex.peyk.Public;

/**
 * Reports failure to the callback. The error object itself is discarded.
 */
public class OrderErrorListener implements n2.p_2.a_2 {
    public final DeliveryApi.Callback callback;
    public OrderErrorListener(DeliveryApi mDeliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }
    @Override
    public void a(n2.t_2 error) {
        callback.onFailure();
    }
}
