// Stand-in for Play services' GoogleMap (no map service here): keeps its markers, camera, info window adapter and listeners; its view shows each marker's icon where the camera puts it, a tap on a marker shows its info window and a tap on that calls the info window listener.
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    // Each marker and its icon on the view.
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private int markerCount;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 0);
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /**
     * The map has loaded once its view is on screen.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        view.post(callback::onMapLoaded);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(this, "m" + markerCount++, options);
        ImageView icon = new ImageView(view.getContext());
        icon.setImageResource(options.getIcon().getResourceId());
        icon.setContentDescription(options.getTitle());
        icon.setOnClickListener(v -> marker.showInfoWindow());
        view.addView(icon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        markers.put(marker, icon);
        place(icon, marker.getPosition());
        return marker;
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        camera = update;
        for (Map.Entry<Marker, View> entry : markers.entrySet())
            place(entry.getValue(), entry.getKey().getPosition());
        if (infoWindow != null)
            place(infoWindow, infoWindowMarker.getPosition());
        callback.onFinish();
    }

    // What Marker asks of its map.

    public void showInfoWindow(final Marker marker) {
        hideInfoWindow(infoWindowMarker);
        infoWindow = infoWindowAdapter.getInfoWindow(marker);
        infoWindow.setOnClickListener(v -> onInfoWindowClickListener.onInfoWindowClick(marker));
        view.addView(infoWindow, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoWindowMarker = marker;
        place(infoWindow, marker.getPosition());
    }

    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoWindowMarker) {
            view.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoWindowMarker;
    }

    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        view.removeView(markers.remove(marker));
    }

    /**
     * Puts a view's corner at the point's place on the map view under the current camera.
     */
    private void place(View child, LatLng position) {
        double scale = 256 * Math.pow(2, camera.zoom);
        child.setTranslationX((float) (view.getWidth() / 2 + (x(position.longitude) - camera.x) * scale));
        child.setTranslationY((float) (view.getHeight() / 2 + (y(position.latitude) - camera.y) * scale));
    }

    // Web Mercator world coordinates, from 0 to 1.

    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
