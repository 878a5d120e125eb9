// Stand-in for Play services' Status, written from LocationFailureListener: f is the status code,
// h the resolution, f() whether there is one.
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {

    public final int f;
    public final PendingIntent h;

    public Status(int code, PendingIntent resolution) {
        this.f = code;
        this.h = resolution;
    }

    public boolean f() {
        return h != null;
    }
}
