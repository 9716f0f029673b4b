// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/** Fixes come from the GPS provider of android.location.LocationManager (needs ACCESS_FINE_LOCATION). */
public class FusedLocationProviderApi {
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        client.requestLocationUpdates(request, listener);
    }
}
