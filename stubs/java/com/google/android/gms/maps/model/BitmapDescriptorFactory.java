// Stand-in for Play services' BitmapDescriptorFactory (no map service here): marker icons from resources.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
