// Stand-in for Play services' CameraUpdate (no map service here): where a camera move puts the map's centre, and its zoom.
package com.google.android.gms.maps;

public class CameraUpdate {
    // Centre in world coordinates (0..1, see GoogleMap.x and GoogleMap.y).
    final double x;
    final double y;
    final double zoom;

    CameraUpdate(double x, double y, double zoom) {
        this.x = x;
        this.y = y;
        this.zoom = zoom;
    }
}
