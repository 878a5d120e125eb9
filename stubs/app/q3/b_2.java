// Stand-in for Play services' LocationCallback, written from RequestActivity's override.
package q3;

import com.google.android.gms.location.LocationResult;

public abstract class b_2 {

    public void onLocationResult(LocationResult locationResult) {
    }
}
