// Stand-in for the Neshan map view, written from RequestActivity (a renderer, not rebuilt): it keeps
// its markers, camera target and zoom and draws only a plain background. A camera move or zoom
// calls the camera-idle listener; a tap within 24 dp of a marker (Web Mercator, 256 dp tiles,
// camera target at the centre) calls the marker-click listener.
package org.neshan.mapsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.neshan.common.model.LatLng;
import org.neshan.mapsdk.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

    public interface OnMarkerClickListener {
        void onMarkerClicked(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final ArrayList<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom;
    private OnMarkerClickListener markerClickListener;
    private OnCameraIdleListener cameraIdleListener;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE3E8DC);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    /** Moves at once; the duration in seconds is not animated. */
    public void moveCamera(LatLng target, float duration) {
        cameraTarget = target;
        cameraIdle();
    }

    /** Zooms at once; the duration in seconds is not animated. */
    public void setZoom(float zoom, float duration) {
        this.zoom = zoom;
        cameraIdle();
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public LatLng getCameraTargetPosition() {
        return cameraTarget;
    }

    public float getZoom() {
        return zoom;
    }

    private void cameraIdle() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && markerClickListener != null) {
            Marker marker = markerAt(event.getX(), event.getY());
            if (marker != null) {
                markerClickListener.onMarkerClicked(marker);
            }
        }
        return true;
    }

    private Marker markerAt(float x, float y) {
        float density = getResources().getDisplayMetrics().density;
        double scale = 256 * density * Math.pow(2, zoom);
        Marker nearest = null;
        double nearestDistance = 24 * density;
        for (Marker marker : markers) {
            double dx = (worldX(marker.getLatLng()) - worldX(cameraTarget)) * scale + getWidth() / 2.0 - x;
            double dy = (worldY(marker.getLatLng()) - worldY(cameraTarget)) * scale + getHeight() / 2.0 - y;
            double distance = Math.hypot(dx, dy);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        return nearest;
    }

    private static double worldX(LatLng latLng) {
        return (latLng.getLongitude() + 180) / 360;
    }

    private static double worldY(LatLng latLng) {
        double lat = Math.toRadians(latLng.getLatitude());
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }
}
