package com.welnodex.peyk.Public;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends securityKey, page and pageCount as request parameters.
 */
public class DeliveryPageRequestOne extends o2.k_2 {
    public final String securityKey;
    public final String page;
    public final String pageCount;

    public DeliveryPageRequestOne(DeliveryApi deliveryApi, int method, String url, n2.p_2.b_2 successListener, n2.p_2.a_2 errorListener, String securityKey, String page, String pageCount) {
        super(method, url, successListener, errorListener);

        this.securityKey = securityKey;
        this.page = page;
        this.pageCount = pageCount;

    }

    /**
     * Hashtable rejects null values, so a null field throws NullPointerException here.
     */
    @Override
    public Map<String, String> g() {
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        params.put("page", page);
        params.put("pageCount", pageCount);


        return params;
    }

}
