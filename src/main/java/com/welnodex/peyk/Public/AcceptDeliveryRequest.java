/*
 * Volley string request that carries the key, delivery id and type for accepting a delivery;
 * Volley reads them through getParams when it encodes the request body, and the response or error
 * goes to the listeners passed in. The DeliveryApi argument is not kept.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * Request whose getParams() supplies securityKey, deliveryId and type as a parameter map.
 */
public class AcceptDeliveryRequest extends StringRequest {
    public final String securityKey;
    public final String deliveryId;
    public final String type;

    public AcceptDeliveryRequest(DeliveryApi deliveryApi, int method, String url, Response.Listener<String> listener,
                                 Response.ErrorListener errorListener, String securityKey, String deliveryId, String type) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.type = type;
    }

    @Override
    public Map<String, String> getParams() {
        // Hashtable throws NullPointerException on a null value, so all three fields must be
        // non-null.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("type", type);
        return params;
    }
}
