package com.welnodex.peyk.Public;

import java.util.Hashtable;
import java.util.Map;

/**
 * Request whose g() supplies securityKey, deliveryId and type as a parameter map.
 */
public class AcceptDeliveryRequest extends o2.k_2 {
    public final String securityKey;
    public final String deliveryId;
    public final String type;

    public AcceptDeliveryRequest(DeliveryApi deliveryApi, int method, String url, n2.p_2.b_2 listener,
                                 n2.p_2.a_2 errorListener, String securityKey, String deliveryId, String type) {
        super(method, url, listener, errorListener);
        this.securityKey = securityKey;
        this.deliveryId = deliveryId;
        this.type = type;
    }

    @Override
    public Map<String, String> g() {
        // Hashtable rejects null values, so a null key, id or type throws NullPointerException
        // here.
        Map<String, String> params = new Hashtable<>();
        params.put("securityKey", securityKey);
        params.put("deliveryId", deliveryId);
        params.put("type", type);
        return params;
    }
}
