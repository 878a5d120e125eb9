package com.welnodex.peyk.Public;

import java.util.Hashtable;
import java.util.Map;

/**
 * Request that carries securityKey, deliveryId and type, all fixed at construction. Hashtable
 * rejects null values, so none of the three may be null when g() runs.
 */
public class DeliveryStatusRequest extends o2.k_2 {
    public final String securityKey;
    public final String deliveryId;
    public final String type;

    public DeliveryStatusRequest(DeliveryApi mDeliveryApi, int Method, String url, n2.p_2.b_2 listener, n2.p_2.a_2 errorListener, String securityKey, String deliveryId, String type) {
        super(Method, url,listener,errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.type = type;
    }
    @Override
    public Map<String, String> g() {
        Hashtable<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("type", type);
        return params;
    }
}
