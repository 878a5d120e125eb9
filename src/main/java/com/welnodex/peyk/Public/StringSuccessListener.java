package com.welnodex.peyk.Public;

public class StringSuccessListener implements n2.p_2.b_2 {
    public final DeliveryApi.Callback callback;

    public StringSuccessListener(DeliveryApi deliveryApi, DeliveryApi.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void a(Object o) {
        // The cast expects a String response; any other type throws ClassCastException.
        String response = (String) o;
        callback.onSuccess(response);
    }
}
