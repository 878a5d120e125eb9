// Stand-in for Play services' ResolvableApiException, written from LocationFailureListener: an
// ApiException whose status carries a resolution.
package com.google.android.gms.common.api;

public class ResolvableApiException extends ApiException {

    public ResolvableApiException(Status status) {
        super(status);
    }
}
