// Stand-in for Play services' LocationSettingsResponse, written from LocationSuccessListener: the
// result of a settings check that passed.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
}
