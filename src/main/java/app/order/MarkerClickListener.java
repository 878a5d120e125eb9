package app.order;

import com.welnodex.peyk.ui.order.RequestActivity;

import org.neshan.mapsdk.MapView;
import org.neshan.mapsdk.model.Marker;

/**
 * Centres the map on a tapped marker, as tapping a destination card does.
 */
public class MarkerClickListener implements MapView.OnMarkerClickListener {

    public final RequestActivity activity;

    @Override
    public void onMarkerClicked(Marker marker) {
        activity.moveCameraTo(marker.getLatLng());
    }

    public MarkerClickListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
