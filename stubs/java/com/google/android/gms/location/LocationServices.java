// Stand-in for Play services' LocationServices (the Play services app is absent here): fused location handed on to Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /**
         * Gives the listener the last fix Android knows, then every fix any provider gets (the passive
         * provider), on the main looper.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            Location last = manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            if (last != null)
                listener.onLocationChanged(last);
            manager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.fastestInterval, 0, listener, Looper.getMainLooper());
        }
    }
}
