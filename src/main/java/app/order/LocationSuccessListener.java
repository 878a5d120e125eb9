package app.order;

import android.os.Looper;

import com.welnodex.peyk.ui.order.RequestActivity;

/**
 * Runs once the location-settings check passes, and starts the location updates that feed the
 * user marker. onPause stops them again.
 */
public class LocationSuccessListener implements t3.d_2<Void> {

    public final RequestActivity activity;

    @Override
    public void a(Void response) {
        activity.locationClient.requestLocationUpdates(activity.locationRequest, activity.locationCallback,
                Looper.getMainLooper());
    }

    public LocationSuccessListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
