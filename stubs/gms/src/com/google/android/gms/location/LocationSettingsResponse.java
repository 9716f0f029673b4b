// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.location;

public class LocationSettingsResponse {
}
