// Stand-in for Play services' location-settings check, written from RequestActivity and
// LocationFailureListener: it succeeds when location is on, and otherwise fails with a resolvable
// status 6 whose resolution opens the location settings.
package d;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.Status;

import d3.k_2;
import t3.o_2;

public class a_2 implements k_2.RemoteCall<Void> {

    public final q3.d_2 request;

    public a_2(q3.d_2 request) {
        this.request = request;
    }

    @Override
    public void run(Context context, o_2<Void> task) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isLocationEnabled()) {
            task.setResult(null);
            return;
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        task.setException(new c3.d_2(new Status(6, resolution)));
    }
}
