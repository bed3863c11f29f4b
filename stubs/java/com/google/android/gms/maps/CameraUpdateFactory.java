// Stand-in for Play services' CameraUpdateFactory (no map service here): camera moves to a point, or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(GoogleMap.x(latLng.longitude), GoogleMap.y(latLng.latitude), zoom);
    }

    /**
     * Centres the bounds and takes the largest zoom (at most 21) at which they fit in width x height
     * less the padding on each side.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double west = GoogleMap.x(bounds.southwest.longitude);
        double east = GoogleMap.x(bounds.northeast.longitude);
        double north = GoogleMap.y(bounds.northeast.latitude);
        double south = GoogleMap.y(bounds.southwest.latitude);
        double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        return new CameraUpdate((west + east) / 2, (north + south) / 2, Math.min(21, Math.log(scale / 256) / Math.log(2)));
    }
}
