// Stand-in for Play services' Status, written from LocationFailureListener: a status code and, where
// the problem can be fixed, the resolution that fixes it.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {

    private final int statusCode;
    private final String statusMessage;
    private final PendingIntent resolution;

    public Status(int statusCode, String statusMessage, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public PendingIntent getResolution() {
        return resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }
}
