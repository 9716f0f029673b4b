/*
 * Tracks the work shift with GPS. A client binds, gets this instance through LocalBinder and calls
 * requestLocationUpdates, which registers for GPS fixes, sets the shared "requesting" flag in
 * GpsUtils, starts the service and puts it in the foreground. Each fix then arrives on the main
 * thread in onLocationChanged, which refreshes the cached position that GpsUtils.confereTempo
 * checks and queues a Posicao row that PosicaoJobService later sends and deletes.
 * removeLocationUpdates undoes the flag, the foreground state and the started state; onDestroy
 * drops the listener in any case.
 */
package br.com.selteren.cpmtracking.dasa.gps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * Rastreamento da jornada de trabalho: o Login se liga ao serviço e pede as atualizações; a partir
 * daí ele roda em primeiro plano até removeLocationUpdates (fim da jornada, IndexApps). Cada fixo
 * do GPS atualiza a posição em cache (SharedUtils) e grava uma Posicao para o PosicaoJobService.
 */
public class LocationUpdatesService extends Service implements LocationListener {

    private static final String TAG = "_GPS_SERVICE";
    private static final String CHANNEL_ID = "channel_rastreamento";
    private static final int NOTIFICATION_ID = 4;
    /**
     * This is the minimum time between GPS fixes, in milliseconds (30 s). With a minimum distance
     * of 0, a device that is standing still still reports.
     */
    private static final long UPDATE_INTERVAL = 30000;

    /**
     * The binder hands out this very instance, so callers must run in the same process.
     */
    private final IBinder mBinder = new LocalBinder(this);
    private LocationManager locationManager;

    public static class LocalBinder extends Binder {
        private final LocationUpdatesService service;

        LocalBinder(LocationUpdatesService service) {
            this.service = service;
        }

        public LocationUpdatesService getService() {
            return service;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Notification channels exist from Android 8 on, and startForeground needs this one there.
        // Creating the same channel again on each onCreate is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Rastreamento", NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start from requestLocationUpdates only marks the service as started; NOT_STICKY
        // means the system does not recreate it after killing it.
        return START_NOT_STICKY;
    }

    /**
     * Inicia a jornada: o serviço passa a ser iniciado (continua vivo quando o Login se desliga) e
     * fica em primeiro plano. Sem a permissão de localização nada muda.
     */
    public void requestLocationUpdates() {
        try {
            // Callbacks go to the main looper, so onLocationChanged runs on the UI thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_INTERVAL, 0, this, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "Sem permissão de localização: " + e.getMessage());
            // Without permission, the flag, the started state and the foreground notification all
            // stay as they were.
            return;
        }
        GpsUtils.setRequestingLocationUpdates(this, true);
        // Being started as well as bound keeps the service alive after the client unbinds.
        startService(new Intent(getApplicationContext(), LocationUpdatesService.class));
        startForeground(NOTIFICATION_ID, getNotification());
    }

    /** Fim da jornada. */
    public void removeLocationUpdates() {
        locationManager.removeUpdates(this);
        GpsUtils.setRequestingLocationUpdates(this, false);
        // The true argument also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // This covers destruction without removeLocationUpdates, such as the last client unbinding
        // before the service was ever started.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    private Notification getNotification() {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Jornada de trabalho em andamento")
                .setOngoing(true)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        SharedUtils sp = new SharedUtils(getApplicationContext());
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());

        // The cache time is the device clock when the fix arrives, in ddMMyyyyHHmmss, not the time
        // stored inside the Location.
        sp.inserirInfoGps(latitude, longitude, Utils.getDataHoraAtual(GpsUtils.FORMATO_POSICAO));

        Posicao posicao = new Posicao();
        posicao.setLatitude(latitude);
        posicao.setLongitude(longitude);
        posicao.setProvider(location.getProvider());
        // FORMATO_PADRAO (yyyy-MM-dd HH:mm:ss): PosicaoModel ordena pelo texto desta coluna.
        posicao.setDtCadastro(Utils.getDataHoraAtual());
        // Each position is stamped with whatever idMov and idSol are stored at the moment of the
        // fix.
        posicao.setIdMov(sp.getIdMov());
        posicao.setIdSol(sp.getIdSol());
        PosicaoModel.inserePosicao(getApplicationContext(), posicao);
    }

    // Abstratos antes do Android 11.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Provider changes are not handled here; a GPS that stops reporting shows up only as a cache
     * time that keeps getting older.
     */
    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
