// Stand-in for Play services' LocationSettingsRequest, written from RequestActivity: the requests
// whose settings are checked.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class LocationSettingsRequest {

    private final List<LocationRequest> locationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        this.locationRequests = locationRequests;
    }

    public static final class Builder {

        private final ArrayList<LocationRequest> locationRequests = new ArrayList<>();

        /** A null request is left out. */
        public Builder addAllLocationRequests(Collection<LocationRequest> requests) {
            for (LocationRequest request : requests) {
                if (request != null) {
                    locationRequests.add(request);
                }
            }
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(locationRequests);
        }
    }
}
