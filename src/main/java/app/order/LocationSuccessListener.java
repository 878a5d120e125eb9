package app.order;

import android.os.Looper;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.welnodex.peyk.ui.order.RequestActivity;

/**
 * Runs once the location-settings check passes, and starts the location updates that feed the
 * user marker. onPause stops them again.
 */
public class LocationSuccessListener implements OnSuccessListener<LocationSettingsResponse> {

    public final RequestActivity activity;

    @Override
    public void onSuccess(LocationSettingsResponse response) {
        activity.locationClient.requestLocationUpdates(activity.locationRequest, activity.locationCallback,
                Looper.getMainLooper());
    }

    public LocationSuccessListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
