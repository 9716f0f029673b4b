// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.location;

/** Every request the app builds asks for the GPS, so the stand-in keeps none of its content. */
public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean sempre) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
