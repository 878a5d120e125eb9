// Stand-in for Play services' LocationResult, written from RequestActivity: f() is the newest
// location of the result.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {

    public final List<Location> locations;

    public LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public Location f() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
