/*
 * Carries the securityKey, fixed at construction, as its one parameter. Volley asks getParams for
 * it only when it encodes the body of a POST or PUT.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends securityKey as the only request parameter.
 */
public class LastChangeRequest extends StringRequest {

    public final String securityKey;


    public LastChangeRequest(DeliveryApi deliveryApi, int method, String url, Response.Listener<String> successListener, Response.ErrorListener errorListener, String securityKey) {
        super(method, url, successListener, errorListener);

        this.securityKey = securityKey;


    }

    /**
     * Hashtable rejects nulls, so a null securityKey throws NullPointerException.
     */
    @Override
    public Map<String, String> getParams() {
        // A new map on each call; since securityKey is final, repeated calls produce identical
        // parameters.
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);

        return params;
    }

}
