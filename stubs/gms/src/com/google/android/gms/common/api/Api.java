// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.common.api;

/** An API a GoogleApiClient can be built with (here only LocationServices.API). */
public final class Api {
}
