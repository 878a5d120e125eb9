// Stand-in for Play services' fused location client, written from RequestActivity and
// LocationSuccessListener: it hands on to android.location.LocationManager and its GPS provider.
// requestLocationUpdates delivers each fix to the callback; c(callback) removes the updates.
package q3;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;

import t3.o_2;

public class a_2 {

    private final LocationManager manager;
    private final HashMap<b_2, LocationListener> listeners = new HashMap<>();

    public a_2(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Delivers every GPS fix to callback on looper, at most once per request.f ms, until c(callback). */
    public o_2<Void> requestLocationUpdates(LocationRequest request, b_2 callback, Looper looper) {
        c(callback);
        LocationListener listener = location ->
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        listeners.put(callback, listener);
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.f, 0f, listener, looper);
        return o_2.done(null);
    }

    /** Removes the updates of callback, if any. */
    public o_2<Void> c(b_2 callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return o_2.done(null);
    }
}
