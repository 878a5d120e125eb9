// Stand-in for Play services' API descriptor, written from its callers: RequestActivity only
// holds the location API constant (q3.c_2.a) under this type.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NoOptions extends ApiOptions {
        }
    }

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
