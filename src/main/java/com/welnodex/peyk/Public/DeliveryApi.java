/*
 * Wraps four POST calls to a backend and reports each one through the Callback interface. The raw
 * response body goes to onSuccess, and any Volley error becomes a bare onFailure. Every method
 * wires anonymous listeners that forward to the callback. It uses a StringRequest whose getParams
 * supplies the form fields, and it sets a retry policy. It then hands the request to the
 * VolleyQueue singleton obtained from the stored context. The calls are independent, and none
 * needs another to run first.
 */
package com.welnodex.peyk.Public;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

import data.VolleyQueue;

/**
 * Each fetch method builds a new request for one fixed endpoint and submits it through
 * VolleyQueue.getInstance(context). Nothing is cached or reused between calls.
 */
public class DeliveryApi {

    /**
     * Set once by the constructor and read only when a request is submitted through
     * VolleyQueue.getInstance.
     */
    public Context context;
    /**
     * onSuccess gets the response text without parsing. onFailure carries no error object, so
     * callers cannot tell a timeout from a server error.
     */
    public interface Callback {
        void onSuccess(String result);
        void onFailure();

    }
    /**
     * Sends securityKey as the only form field, and passes the response body to the callback as
     * is.
     */
    public void fetchCurrentDeliveries(Callback callback, String securityKey) {
        String url = "https://delivery.example/9e890a3c86/get-current-deliveries";
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess((String) response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        };
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                successListener,
                errorListener) {
            @Override
            public Map<String, String> getParams() {
                // Hashtable.put throws NullPointerException for a null value. A null securityKey
                // therefore fails later, when Volley builds the request body, not when this method
                // is called.
                Hashtable<String, String> params = new Hashtable<>();
                params.put("securityKey", securityKey);
                return params;
            }
        };
        // All four fetch methods use the same DefaultRetryPolicy settings, so change them together to keep the
        // calls alike.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));
        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Sends securityKey, deliveryId and type. All three are captured by the anonymous request and
     * read only when Volley builds the body.
     */
    public void fetchDeliveryData(Callback callback, String securityKey, String deliveryId, String type) {
        String url = "https://delivery.example/9e890a3c86/get-delivery-data";
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess((String) response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        };
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                successListener,
                errorListener) {
            @Override
            public Map<String, String> getParams() {
                Hashtable<String, String> params = new Hashtable<>();
                params.put("securityKey", securityKey);
                params.put("deliveryId", deliveryId);
                params.put("type", type);
                return params;
            }
        };
        // The arguments are an initial timeout of 0 ms, 1 retry and a multiplier of 1.0. On a
        // retry the timeout grows by timeout × multiplier, here 0 + 0 × 1.0 = 0, so both attempts
        // use the same value.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));
        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }
    /**
     * Same shape as fetchCurrentDeliveries but aimed at a different endpoint, and the form body
     * again holds only securityKey.
     */
    public void fetchInfo(Callback callback, String securityKey) {
        String url = "https://delivery.example/9e890a3c86/get-info";
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess((String) response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        };
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                successListener,
                errorListener) {
            @Override
            public Map<String, String> getParams() {
                Hashtable<String, String> params = new Hashtable<>();
                params.put("securityKey", securityKey);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));
        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Takes no key, and the request is posted with no form fields.
     */
    public void fetchVersion(Callback callback) {
        String url = "https://delivery.example/9e890a3c86/version";
        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess((String) response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure();
            }
        };
        // There is no getParams() override here, so this is the only call that sends no securityKey.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                successListener,
                errorListener);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                1.0F));
        VolleyQueue.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * The context is kept for the object's lifetime and used on every submit.
     */
    public DeliveryApi(Context context) {
        this.context = context;
    }

}
