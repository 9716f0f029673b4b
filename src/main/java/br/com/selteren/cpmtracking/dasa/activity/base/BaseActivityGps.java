package br.com.selteren.cpmtracking.dasa.activity.base;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;

/**
 * Telas que tomam um fixo do GPS antes de registrar uma chegada ou um fim: startLocation() liga as
 * atualizações, cada fixo vai para latitude/longitude, e o timerGps da tela decide quando seguir.
 * As atualizações param quando a tela sai de cena (onPause).
 */
public abstract class BaseActivityGps extends BaseActivity implements LocationListener {

    private static final long UPDATE_INTERVAL = 2000;

    protected Timer timerGps;
    protected String latitude = "";
    protected String longitude = "";

    private LocationManager locationManager;

    /** Pode ser chamado fora da thread principal: os fixos chegam nela. */
    public void startLocation() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Sem permissão de localização: " + e.getMessage());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
    }

    @Override
    protected void onPause() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onPause();
    }

    // Abstratos antes do Android 11.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
