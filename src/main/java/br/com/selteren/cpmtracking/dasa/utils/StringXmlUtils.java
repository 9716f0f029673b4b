/*
 * Turns resource strings and plain text into Android Spanned values and HTML fragments for
 * display. The color constants feed getHtmlColor, which parses a font tag with Html.fromHtml, and
 * getStringColor, which returns the raw tag for use inside larger HTML. The file also has small
 * string helpers: first-letter capitalization, a quoted join, removal of a trailing br tag, and
 * UTF-8 Base64 encoding and decoding that return "" on failure.
 */
package br.com.selteren.cpmtracking.dasa.utils;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringXmlUtils {
    public static final String COR_VERMELHA = "#c82333";
    public static final String COR_VERDE = "#28A745";
    public static final String COR_AZUL = "#17A2b8";
    public static final String COR_AMARELO = "#ffc107";

    public static final String COR_PRETO = "#121212";
    public static final String COR_CINZA = "#6b6969";
    public static final String COR_BRANCO = "#FFF";

    public static Spanned getHtml(String text) {
        return Html.fromHtml(text);
    }

    public static Spanned getHtml(Context context, int resource, int valor) {
        return getHtml(context, resource, String.valueOf(valor));
    }

    public static Spanned getHtml(Context context, int resource, String complemento) {
        // The resource text and complemento are joined before parsing, so any markup inside
        // complemento is rendered as well.
        return Html.fromHtml(context.getResources().getString(resource) + complemento);
    }

    public static String getStr(Context context, int resource) {
        return context.getResources().getString(resource);
    }

    public static Spanned getHtmlColorDanger(String valor) {
        return getHtmlColor(valor, COR_VERMELHA);
    }

    public static Spanned getHtmlColorSuccess(String valor) {
        return getHtmlColor(valor, COR_VERDE);
    }

    public static Spanned getHtmlColorWarning(String valor) {
        return getHtmlColor(valor, COR_AMARELO);
    }

    public static Spanned getHtmlColorPrimary(String valor) {
        return getHtmlColor(valor, COR_AZUL);
    }

    public static Spanned getHtmlColorGray(String valor) {
        return getHtmlColor(valor, COR_CINZA);
    }

    public static Spanned getHtmlColorDark(String valor) {
        return getHtmlColor(valor, COR_PRETO);
    }

    public static Spanned getHtmlColorLight(String valor) {
        return getHtmlColor(valor, COR_BRANCO);
    }

    public static Spanned getHtmlColor(String text, String color) {
        // Text goes in unescaped; for example, ("OK", COR_VERDE) becomes the tag "<font
        // color='#28A745'>OK</font>" before parsing.
        return Html.fromHtml(String.format("<font color='%s'>%s</font>", color, text));
    }

    public static String getStringColorDanger(String valor) {
        return getStringColor(valor, COR_VERMELHA);
    }

    public static String getStringColorSuccess(String valor) {
        return getStringColor(valor, COR_VERDE);
    }

    public static String getStringColorWarning(String valor) {
        return getStringColor(valor, COR_AMARELO);
    }

    public static String getStringColorPrimary(String valor) {
        return getStringColor(valor, COR_AZUL);
    }

    public static String getStringColorDark(String valor) {
        return getStringColor(valor, COR_PRETO);
    }

    public static String getStringColorLight(String valor) {
        return getStringColor(valor, COR_BRANCO);
    }

    public static String getStringColor(String text, String color) {
        return String.format("<font color='%s'>%s</font>", color, text);
    }

    public static String getToLowerCase(String palavra) {
        if (palavra == null || palavra.equals(""))
            return "";

        // Upper-cases the first character and lower-cases the rest, so "pAULO" gives "Paulo" and
        // "a" gives "A".
        String retorno = palavra.substring(0, 1).toUpperCase() + palavra.substring(1, palavra.length()).toLowerCase();
        return retorno;
    }

    public static String concat(String delimiter, String... strings) {

        String retorno = "";

        for (String s : strings) {
            // Each non-empty value is wrapped in single quotes and followed by the delimiter; a
            // null element throws NullPointerException here.
            if (!s.equals(""))
                retorno = String.format("%s'%s'%s", retorno, s, delimiter);
        }

        // Drops the trailing delimiter; for example, (",", "a", "", "b") builds "'a','b'," and
        // returns "'a','b'".
        if (!retorno.equals(""))
            retorno = retorno.substring(0, retorno.length() - delimiter.length());

        return retorno;
    }

    public static String removeUltimoBr(String str) {
        try {
            // Removes at most one trailing "<br>", so "x<br><br>" becomes "x<br>"; a null input is
            // caught and returned as null.
            if (str.length() >= 4) {
                String ultimosCaracteres = str.substring((str.length() - 4), str.length());

                if (ultimosCaracteres.equals("<br>"))
                    str = str.substring(0, (str.length() - 4));
            }
        } catch (Exception ignored) {
        }

        return str;
    }

    public static String base64Encode(long valor) {
        return base64Encode(String.valueOf(valor));
    }

    public static String base64Encode(int valor) {
        return base64Encode(String.valueOf(valor));
    }

    /* - Base 64 - */
    public static String base64Encode(String texto) {
        try {
            // Base64.DEFAULT adds line terminators, and trim removes the trailing one, so short
            // values come back on a single line.
            return Base64.encodeToString(texto.getBytes("UTF-8"), Base64.DEFAULT).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Método que recebe um texto em base64 e o decodifica utilizando
     * o encoding UTF_8
     *
     * @param texto string a ser decodificada
     * @return texto decodificada
     */
    public static String base64Decode(String texto) {
        try {
            // Input that is not valid Base64 throws, is caught below and yields "".
            byte[] teste = Base64.decode(texto, Base64.DEFAULT);
            return new String(teste, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
