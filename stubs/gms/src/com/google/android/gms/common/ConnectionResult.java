// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.common;

/** The stand-in's client always connects, so no result is ever handed out; the app only names the type. */
public class ConnectionResult {
}
