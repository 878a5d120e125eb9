package com.welnodex.peyk.Public;

import android.content.Context;

import java.util.Hashtable;
import java.util.Map;

/**
 * Each fetch method builds a new request for one fixed endpoint and submits it through
 * u2.e_2.b(context). Nothing is cached or reused between calls.
 */
public class DeliveryApi {

    public Context context;
    /**
     * Receives the outcome of one fetch. onFailure carries no detail because every error listener
     * here drops the error object.
     */
    public interface Callback {
        void onSuccess(String result);
        void onFailure();

    }
    /**
     * The response must be a String, because the success listener casts it and any other type
     * throws ClassCastException.
     */
    public void fetchCurrentDeliveries(Callback callback, String securityKey) {
        String url = "https://delivery.example/9e890a3c86/get-current-deliveries";
        n2.p_2.b_2 successListener = new n2.p_2.b_2() {
            @Override
            public void a(Object response) {
                callback.onSuccess((String) response);
            }
        };
        n2.p_2.a_2 errorListener = new n2.p_2.a_2() {
            @Override
            public void a(n2.t_2 error) {
                callback.onFailure();
            }
        };
        n2.n_2 stringRequest = new o2.k_2(1, url,
                successListener,
                errorListener) {
            @Override
            public Map<String, String> g() {
                // Hashtable rejects null values. A null securityKey therefore throws
                // NullPointerException when this map is built, not when fetchCurrentDeliveries is
                // called.
                Hashtable<String, String> params = new Hashtable<>();
                params.put("securityKey", securityKey);
                return params;
            }
        };
        // All four fetch methods use the same n2.f_2 settings, so change them together to keep the
        // calls alike.
        stringRequest.o = new n2.f_2(
                0,
                1,
                1.0F);
        u2.e_2.b(context).a(stringRequest);
    }

    public void fetchDeliveryData(Callback callback, String securityKey, String deliveryId, String type) {
        String url = "https://delivery.example/9e890a3c86/get-delivery-data";
        n2.p_2.b_2 successListener = new n2.p_2.b_2() {
            @Override
            public void a(Object response) {
                callback.onSuccess((String) response);
            }
        };
        n2.p_2.a_2 errorListener = new n2.p_2.a_2() {
            @Override
            public void a(n2.t_2 error) {
                callback.onFailure();
            }
        };
        n2.n_2 stringRequest = new o2.k_2(1, url,
                successListener,
                errorListener) {
            @Override
            public Map<String, String> g() {
                // All three arguments must be non-null for the same Hashtable reason. The map's
                // iteration order is unspecified, so nothing may depend on the order of these
                // puts.
                Hashtable<String, String> params = new Hashtable<>();
                params.put("securityKey", securityKey);
                params.put("deliveryId", deliveryId);
                params.put("type", type);
                return params;
            }
        };
        stringRequest.o = new n2.f_2(
                0,
                1,
                1.0F);
        u2.e_2.b(context).a(stringRequest);
    }
    public void fetchInfo(Callback callback, String securityKey) {
        String url = "https://delivery.example/9e890a3c86/get-info";
        n2.p_2.b_2 successListener = new n2.p_2.b_2() {
            @Override
            public void a(Object response) {
                callback.onSuccess((String) response);
            }
        };
        n2.p_2.a_2 errorListener = new n2.p_2.a_2() {
            @Override
            public void a(n2.t_2 error) {
                callback.onFailure();
            }
        };
        n2.n_2 stringRequest = new o2.k_2(1, url,
                successListener,
                errorListener) {
            @Override
            public Map<String, String> g() {
                Hashtable<String, String> params = new Hashtable<>();
                params.put("securityKey", securityKey);
                return params;
            }
        };
        stringRequest.o = new n2.f_2(
                0,
                1,
                1.0F);
        u2.e_2.b(context).a(stringRequest);
    }

    public void fetchVersion(Callback callback) {
        String url = "https://delivery.example/9e890a3c86/version";
        n2.p_2.b_2 successListener = new n2.p_2.b_2() {
            @Override
            public void a(Object response) {
                callback.onSuccess((String) response);
            }
        };
        n2.p_2.a_2 errorListener = new n2.p_2.a_2() {
            @Override
            public void a(n2.t_2 error) {
                callback.onFailure();
            }
        };
        // There is no g() override here, so this is the only call that sends no securityKey.
        n2.n_2 stringRequest = new o2.k_2(1, url,
                successListener,
                errorListener);
        stringRequest.o = new n2.f_2(
                0,
                1,
                1.0F);
        u2.e_2.b(context).a(stringRequest);
    }

    /**
     * context is read on every fetch, so it must stay non-null for as long as this object is used.
     */
    public DeliveryApi(Context context) {
        this.context = context;
    }

}
