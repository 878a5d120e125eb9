package com.welnodex.peyk.Public;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends phone as the only request parameter.
 */
public class PhoneRequest extends o2.k_2 {
    public final String phone;

    public PhoneRequest(DeliveryApi deliveryApi, int method, String url, n2.p_2.b_2 successListener, n2.p_2.a_2 errorListener, String phone) {
        super(method, url, successListener, errorListener);

        this.phone = phone;

    }

    /**
     * Hashtable rejects nulls, so a null phone throws NullPointerException.
     */
    @Override
    public Map<String, String> g() {
        Map<String, String> params = new Hashtable<>();

        params.put("phone", phone);

        return params;
    }

}
