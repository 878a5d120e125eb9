package com.welnodex.peyk.Public;

/**
 * Casts the response to String before forwarding it; other types throw ClassCastException.
 */
public class ResponseForwarderFour implements n2.p_2.b_2 {

    public final DeliveryApi.Callback callback;


    public ResponseForwarderFour(DeliveryApi deliveryDataFetcher, DeliveryApi.Callback callback) {
        this.callback = callback;

    }

    @Override
    public void a(Object response) {
        callback.onSuccess((String) response);


    }

}
