// Stand-in for Play services' OnMapReadyCallback (no map service here): told when the stand-in map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
