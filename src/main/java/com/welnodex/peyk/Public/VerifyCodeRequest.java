package com.welnodex.peyk.Public;

import java.util.Hashtable;
import java.util.Map;

/**
 * Sends phone and verifyCode as request parameters.
 */
public class VerifyCodeRequest extends o2.k_2 {

    public final String phone;
    public final String verifyCode;


    public VerifyCodeRequest(DeliveryApi deliveryApi, int method, String url, n2.p_2.b_2 successListener, n2.p_2.a_2 errorListener, String phone, String verifyCode) {
        super(method, url, successListener, errorListener);

        this.phone = phone;
        this.verifyCode = verifyCode;


    }

    /**
     * Hashtable rejects nulls, so a null phone or verifyCode throws NullPointerException.
     */
    @Override
    public Map<String, String> g() {
        Map<String, String> params = new Hashtable<>();

        params.put("phone", phone);
        params.put("verifyCode", verifyCode);

        return params;
    }

}
