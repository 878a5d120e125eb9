package app.order;

import com.welnodex.peyk.ui.order.RequestActivity;

import org.neshan.mapsdk.MapView;

/**
 * Called when the map's camera comes to rest. The screen needs nothing then.
 */
public class CameraIdleListener implements MapView.OnCameraIdleListener {

    public final RequestActivity activity;

    @Override
    public void onCameraIdle() {
    }

    public CameraIdleListener(final RequestActivity activity) {
        this.activity = activity;
    }
}
