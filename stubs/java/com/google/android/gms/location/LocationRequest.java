// Stand-in for Play services' LocationRequest (the Play services app is absent here): how often the app wants fixes.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 1;

    long fastestInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /**
     * Android gives fixes no faster than the fastest interval, so this one is not needed.
     */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Every fix that Android gets is passed on, whatever the priority.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
