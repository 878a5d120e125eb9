package com.welnodex.peyk.Public;

import android.util.Log;

public class ErrorLoggingListener implements n2.p_2.a_2 {

    public final DeliveryApi.Callback callback;


    public ErrorLoggingListener(DeliveryApi deliveryDataFetcher, DeliveryApi.Callback callback) {
        this.callback = callback;

    }

    /**
     * Logs a message only for the five listed error types; other types log nothing. onFailure is
     * called in every case.
     */
    @Override
    public void a(n2.t_2 requestError) {
        if (requestError instanceof n2.s_2) {

            Log.e("wewewe", "time out error");
        } else if (requestError instanceof n2.m_2) {

            Log.e("wewewe", "no conection error");
        } else if (requestError instanceof n2.a_2) {

            Log.e("wewewe", "AuthFailure error");
        } else if (requestError instanceof n2.k_2) {

            Log.e("wewewe", "no network error");
        } else if (requestError instanceof n2.r_2) {
            Log.e("wewewe", "Server error");
        }

        callback.onFailure();

    }

}
