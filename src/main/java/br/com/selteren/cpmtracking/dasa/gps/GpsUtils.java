package br.com.selteren.cpmtracking.dasa.gps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.InformacaoGps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * O estado da jornada de rastreamento (LocationUpdatesService) e a idade da posição em cache.
 */
public class GpsUtils {

    public static final String FORMATO_POSICAO = "ddMMyyyyHHmmss";
    /** Uma posição em cache mais velha que isto indica GPS desligado ou sem permissão. */
    public static final int LIMITE_MINUTOS_CACHE = 10;

    private static final String KEY_REQUESTING = "requestingLocationUpdates";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE);
    }

    /** True enquanto a jornada de trabalho está sendo rastreada. */
    public static boolean requestingLocationUpdates(Context context) {
        return getPrefs(context).getBoolean(KEY_REQUESTING, false);
    }

    public static void setRequestingLocationUpdates(Context context, boolean requesting) {
        getPrefs(context).edit().putBoolean(KEY_REQUESTING, requesting).commit();
    }

    /**
     * Abre o guia InformacaoGps quando a posição em cache (ddMMyyyyHHmmss) tem mais de
     * LIMITE_MINUTOS_CACHE minutos, e então devolve true. Um cache vazio não conta: o guia o
     * limpa ao terminar, e o próximo fixo o preenche.
     */
    public static boolean confereTempo(Activity activity, String dtPosicaoCache) {
        if (dtPosicaoCache == null || dtPosicaoCache.equals(""))
            return false;
        try {
            Date posicao = new SimpleDateFormat(FORMATO_POSICAO, Locale.getDefault()).parse(dtPosicaoCache);
            if (new Date().getTime() - posicao.getTime() <= TimeUnit.MINUTES.toMillis(LIMITE_MINUTOS_CACHE))
                return false;
        } catch (ParseException e) {
            // Data ilegível: tratada como posição velha.
        }
        activity.startActivity(new Intent(activity, InformacaoGps.class));
        return true;
    }
}
