/*
 * Posts a phone number and a verification code as form parameters through a Volley string request,
 * and hands the reply to the given listeners.
 */
package com.welnodex.peyk.Public;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Hashtable;
import java.util.Map;

public class VerifyCodeRequest extends StringRequest {

    public final String phone;
    public final String verifyCode;


    public VerifyCodeRequest(DeliveryApi deliveryApi, int method, String url, Response.Listener<String> successListener, Response.ErrorListener errorListener, String phone, String verifyCode) {
        super(method, url, successListener, errorListener);

        this.phone = phone;
        this.verifyCode = verifyCode;


    }

    @Override
    public Map<String, String> getParams() {
        // Both values must be non-null, because Hashtable.put throws NullPointerException on a
        // null value when Volley collects the parameters.
        Map<String, String> params = new Hashtable<>();

        params.put("phone", phone);
        params.put("verifyCode", verifyCode);

        return params;
    }

}
