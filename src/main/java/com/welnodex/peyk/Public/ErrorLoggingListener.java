/*
 * Logs which kind of Volley error ended a request, then reports the failure to the stored callback
 * without passing on any error details.
 */
package com.welnodex.peyk.Public;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

public class ErrorLoggingListener implements Response.ErrorListener {

    public final DeliveryApi.Callback callback;


    public ErrorLoggingListener(DeliveryApi deliveryDataFetcher, DeliveryApi.Callback callback) {
        this.callback = callback;

    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first;
        // if the two checks were swapped, a lost connection would be logged as a network error.
        if (requestError instanceof TimeoutError) {

            Log.e("wewewe", "time out error");
        } else if (requestError instanceof NoConnectionError) {

            Log.e("wewewe", "no conection error");
        } else if (requestError instanceof AuthFailureError) {

            Log.e("wewewe", "AuthFailure error");
        } else if (requestError instanceof NetworkError) {

            Log.e("wewewe", "no network error");
        } else if (requestError instanceof ServerError) {
            Log.e("wewewe", "Server error");
        }

        // Runs for every error, including types that match no branch above, such as a parse error,
        // which log nothing.
        callback.onFailure();

    }

}
