// Stand-in for Play services' UiSettings (no map service here): the stand-in map has no gestures or toolbar to switch.
package com.google.android.gms.maps;

public class UiSettings {
    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
