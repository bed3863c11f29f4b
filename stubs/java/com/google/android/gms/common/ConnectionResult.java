// Stand-in for Play services' ConnectionResult (the Play services app is absent here): the outcome of a failed connection.
package com.google.android.gms.common;

public class ConnectionResult {
    /**
     * A result only ever reaches onConnectionFailed, so it is never a success (and the stand-in
     * client never fails, so none is made).
     */
    public boolean isSuccess() {
        return false;
    }
}
