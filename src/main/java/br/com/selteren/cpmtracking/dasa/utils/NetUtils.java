/*
 * Sends a form-encoded POST synchronously and returns the response body as text, with "" standing
 * for every failure. The parameters are joined into one body, written, and only a 200 response has
 * its body read. Exceptions are logged, and the finally block disconnects whenever a connection
 * was opened.
 */
package br.com.selteren.cpmtracking.dasa.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POST de formulário síncrono (chamado fora da thread principal). Devolve o corpo da resposta, ou
 * "" em qualquer falha.
 */
public class NetUtils {

    private static final String TAG = "_NET_UTILS";

    public static String performPostCall(String url, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The '&' goes only between pairs, in the map's iteration order; for example {a=1,
                // b="x y"} becomes "a=1&b=x+y", because URLEncoder turns spaces into '+'.
                if (form.length() > 0)
                    form.append('&');
                // A null value is sent as an empty value ("k="), while keys are encoded as given.
                form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
            con = (HttpURLConnection) new URL(url).openConnection();
            // Exceeding either limit (15 s to connect, 60 s per read) throws, and the catch turns
            // that into "".
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = con.getOutputStream()) {
                os.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status but 200, including other 2xx codes, returns "" without reading the body.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "";
            try (InputStream is = con.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                // All bytes are collected before decoding, so a UTF-8 character split across two 8
                // KB reads still decodes correctly.
                while ((n = is.read(buf)) != -1)
                    out.write(buf, 0, n);
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Log.e(TAG, "performPostCall " + url + ": " + e.getMessage());
            return "";
        } finally {
            // con stays null when the failure happens before openConnection, for example when
            // params is null.
            if (con != null)
                con.disconnect();
        }
    }
}
