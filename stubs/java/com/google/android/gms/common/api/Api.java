// Stand-in for Play services' Api (the Play services app is absent here): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public class Api {
}
