package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

/**
 * Request that carries securityKey, deliveryId and type, all fixed at construction. Hashtable
 * rejects null values, so none of the three may be null when getParams() runs.
 */
public class TakeDeliveryRequest extends StringRequest {
    public final String securityKey;
    public final String deliveryId;
    public final String type;

    public TakeDeliveryRequest(DeliveryApi mDeliveryApi, int Method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String securityKey, String deliveryId, String type) {
        super(Method, url,listener,errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.type = type;
    }
    @Override
    public Map<String, String> getParams() {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("type", type);
        return params;
    }
}
