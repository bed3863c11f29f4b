// Stand-in for Play services' LocationListener (the Play services app is absent here): an Android LocationListener, so the fused-location stand-in hands it to Android's LocationManager.
package com.google.android.gms.location;

public interface LocationListener extends android.location.LocationListener {
}
