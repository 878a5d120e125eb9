package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * Request that carries securityKey, deliveryId, type and orderId, all fixed at construction.
 * Hashtable rejects null values, so none of the four may be null when getParams() runs.
 */
public class DeliverOrderRequest extends StringRequest {

    public final String securityKey;
    public final String deliveryId;
    public final String type;
    public final String orderId;

    public DeliverOrderRequest(DeliveryApi mDeliveryApi, int Method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String securityKey, String deliveryId, String type, String orderId) {
        super(Method, url,listener,errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.type = type;
        this.orderId = orderId;
    }
    @Override
    public Map<String, String> getParams() {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("type", type);
        params.put("orderId", orderId);
        return params;
    }


}
