// Stand-in for Play services' OnFailureListener, written from LocationFailureListener.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
