package com.welnodex.peyk.Public;

/**
 * Any request error calls callback.onFailure; the error itself is ignored.
 */
public class ErrorForwarderFour implements n2.p_2.a_2 {

    public final DeliveryApi.Callback callback;


    public ErrorForwarderFour(DeliveryApi deliveryDataFetcher, DeliveryApi.Callback callback) {
        this.callback = callback;

    }

    @Override
    public void a(n2.t_2 requestError) {
        callback.onFailure();

    }

}
