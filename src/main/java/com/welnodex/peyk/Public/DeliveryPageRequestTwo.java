/*
 * Sends a Volley string request with three form parameters: the security key, the page number and
 * the page count. The server's reply goes unchanged to the listeners given to the constructor.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

public class DeliveryPageRequestTwo extends StringRequest {
    public final String securityKey;
    public final String page;
    public final String pageCount;

    public DeliveryPageRequestTwo(DeliveryApi deliveryApi, int method, String url, Response.Listener<String> successListener, Response.ErrorListener errorListener, String securityKey, String page, String pageCount) {
        super(method, url, successListener, errorListener);

        this.securityKey = securityKey;
        this.page = page;
        this.pageCount = pageCount;

    }

    @Override
    public Map<String, String> getParams() {
        // Each value must be non-null, because Hashtable.put throws NullPointerException on a null
        // value when Volley builds the request body.
        Map<String, String> params = new Hashtable<>();

        params.put("securityKey", securityKey);
        params.put("page", page);
        params.put("pageCount", pageCount);
        return params;
    }

}
