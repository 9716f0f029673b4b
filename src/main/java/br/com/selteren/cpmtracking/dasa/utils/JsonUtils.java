package br.com.selteren.cpmtracking.dasa.utils;

import android.content.Context;

import org.json.JSONObject;

import br.com.selteren.cpmtracking.dasa.R;

/**
 * Leitura tolerante de JSON: uma chave ausente ou inválida vale 0 ou "". As classes de api
 * estendem esta classe.
 */
public class JsonUtils {

    protected String TAG = getClass().getSimpleName();

    public static int getInt(JSONObject o, String chave) {
        return o.optInt(chave, 0);
    }

    public static long getLong(JSONObject o, String chave) {
        return o.optLong(chave, 0);
    }

    public static String getString(JSONObject o, String chave) {
        return o.isNull(chave) ? "" : o.optString(chave, "");
    }

    /**
     * A chave existe, não é null e o seu texto não é vazio.
     */
    public static boolean confereString(JSONObject o, String chave) {
        return o.has(chave) && !getString(o, chave).equals("");
    }

    public static boolean confereInt(JSONObject o, String chave) {
        return getInt(o, chave) > 0;
    }

    public static boolean confirmaUm(JSONObject o, String chave) {
        return o.has(chave) && getInt(o, chave) == 1;
    }

    public static boolean confirmaZero(JSONObject o, String chave) {
        return o.has(chave) && getInt(o, chave) == 0;
    }

    public static String getUrl(Context context, String arquivo) {
        return context.getString(R.string.urlDominio) + context.getString(R.string.pathMobile) + arquivo;
    }
}
