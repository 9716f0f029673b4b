/*
 * Static helpers for formatting the current date and time, measuring how long ago a stored
 * timestamp was, reformatting compact dates, validating Brazilian plates, and querying network and
 * GPS state through system services.
 */
package br.com.selteren.cpmtracking.dasa.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Datas, placa, rede e GPS. getDataHoraAtual() sem padrão usa FORMATO_PADRAO, o mesmo que
 * difDateInMinute e difDateInDay leem.
 */
public class Utils {

    /**
     * Used both to write timestamps in getDataHoraAtual() and to parse them in difDate, so
     * changing it affects both.
     */
    public static final String FORMATO_PADRAO = "yyyy-MM-dd HH:mm:ss";

    public static String getDataHoraAtual() {
        return getDataHoraAtual(FORMATO_PADRAO);
    }

    public static String getDataHoraAtual(String formato) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between threads.
        return new SimpleDateFormat(formato, Locale.getDefault()).format(new Date());
    }

    /**
     * "ddMMyyyyHHmmss" -> "dd/MM/yyyy HH:mm:ss"; um texto mais curto volta como está.
     */
    public static String formatDataBySubstring(String data) {
        // A null input gives "", and a text under 14 characters comes back unchanged. Longer texts
        // use only their first 14 characters: day (0-2), month (2-4), year (4-8), then hours,
        // minutes and seconds.
        if (data == null || data.length() < 14)
            return data == null ? "" : data;
        return data.substring(0, 2) + "/" + data.substring(2, 4) + "/" + data.substring(4, 8) + " "
                + data.substring(8, 10) + ":" + data.substring(10, 12) + ":" + data.substring(12, 14);
    }

    public static int difDateInMinute(String data) {
        long dif = difDate(data);
        // Truncates, so 90 s elapsed gives 1 minute; -1 means the date could not be read.
        return dif < 0 ? -1 : (int) TimeUnit.MILLISECONDS.toMinutes(dif);
    }

    /**
     * Dias entre a data (FORMATO_PADRAO) e hoje; -1 quando a data não pode ser lida.
     */
    public static int difDateInDay(String data) {
        long dif = difDate(data);
        return dif < 0 ? -1 : (int) TimeUnit.MILLISECONDS.toDays(dif);
    }

    private static long difDate(String data) {
        try {
            Date d = new SimpleDateFormat(FORMATO_PADRAO, Locale.getDefault()).parse(data);
            // A future date is clamped to 0, so -1 comes only from an unparseable or null input.
            return Math.max(0, new Date().getTime() - d.getTime());
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * Placa brasileira: antiga (ABC1234 ou ABC-1234) ou Mercosul (ABC1D23).
     */
    public static boolean validaPlaca(String placa) {
        // After trimming and upper-casing, " abc1d23 " passes. The regex is three letters, an
        // optional hyphen, a digit, a letter or digit, then two digits, so "ABC-1D23" also
        // matches.
        return placa != null && placa.trim().toUpperCase(Locale.ROOT).matches("[A-Z]{3}-?[0-9][A-Z0-9][0-9]{2}");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; a device with only network location enabled gives
        // false.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
