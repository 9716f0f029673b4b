// Stand-in for the Play services location client (com.google.android.gms), working through android.location.LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * connect() ends in onConnected on the main thread (there is no Play services to fail);
 * disconnect() drops the location updates requested through this client. Updates are refused
 * until the client is connected.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int causa);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult resultado);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    /** Listeners of the app and the LocationManager listeners that serve them. */
    private final Map<LocationListener, android.location.LocationListener> atualizacoes = new HashMap<>();
    private volatile boolean conectado;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(() -> {
            conectado = true;
            for (ConnectionCallbacks c : callbacks)
                c.onConnected(null);
        });
    }

    public boolean isConnected() {
        return conectado;
    }

    public synchronized void disconnect() {
        conectado = false;
        for (android.location.LocationListener l : atualizacoes.values())
            getLocationManager().removeUpdates(l);
        atualizacoes.clear();
    }

    /** For LocationServices.FusedLocationApi: the GPS provider's fixes, on the main thread; a listener asked again is replaced. */
    public synchronized void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        if (!conectado)
            throw new IllegalStateException("GoogleApiClient not connected");
        android.location.LocationListener l = listener::onLocationChanged;
        getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, l, Looper.getMainLooper());
        android.location.LocationListener anterior = atualizacoes.put(listener, l);
        if (anterior != null)
            getLocationManager().removeUpdates(anterior);
    }

    private LocationManager getLocationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
