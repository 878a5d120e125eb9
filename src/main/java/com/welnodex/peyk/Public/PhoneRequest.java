/*
 * Posts a single phone form parameter through a Volley string request and hands the reply to the
 * given listeners.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

public class PhoneRequest extends StringRequest {
    public final String phone;

    public PhoneRequest(DeliveryApi deliveryApi, int method, String url, Response.Listener<String> successListener, Response.ErrorListener errorListener, String phone) {
        super(method, url, successListener, errorListener);

        this.phone = phone;

    }

    @Override
    public Map<String, String> getParams() {
        // A null phone makes Hashtable.put throw NullPointerException when Volley collects the
        // parameters.
        Map<String, String> params = new Hashtable<>();

        params.put("phone", phone);

        return params;
    }

}
