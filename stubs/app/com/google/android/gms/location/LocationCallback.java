// Stand-in for Play services' LocationCallback, written from RequestActivity's override.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
