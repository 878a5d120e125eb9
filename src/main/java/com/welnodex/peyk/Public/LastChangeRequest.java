package com.welnodex.peyk.Public;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends securityKey as the only request parameter.
 */
public class SecurityKeyRequestOne extends o2.k_2 {

    public final String securityKey;


    public SecurityKeyRequestOne(DeliveryApi deliveryApi, int method, String url, n2.p_2.b_2 successListener, n2.p_2.a_2 errorListener, String securityKey) {
        super(method, url, successListener, errorListener);

        this.securityKey = securityKey;


    }

    /**
     * Hashtable rejects nulls, so a null securityKey throws NullPointerException.
     */
    @Override
    public Map<String, String> g() {
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);

        return params;
    }

}
