package com.welnodex.peyk.Public;

/**
 * Reduces every request error to onFailure() and drops the error details.
 */
public class ErrorListenerAdapter implements n2.p_2.a_2 {
    public final DeliveryApi.Callback errorCallback;

    public ErrorListenerAdapter(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.errorCallback = callback;
    }

    @Override
    public void a(n2.t_2 error) {
        errorCallback.onFailure();
    }
}
