// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
}
