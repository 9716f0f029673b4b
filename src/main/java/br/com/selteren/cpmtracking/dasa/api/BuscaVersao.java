/*
 * Asks the server whether a newer app build exists and steers the app to a download screen, to the
 * pending-data screen, or onward. run calls onLoading on the caller's thread, then posts from a
 * worker thread. The callback compares the server's ultimaVersao with the versaoAtual resource.
 * Results leave through ListenerDownload: onErrorData when the server flags a date error,
 * onNewVersion with an Intent to start, or onFinish, which also covers failures and parse errors.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontosPendentes;
import br.com.selteren.cpmtracking.dasa.download.AtualizarApp;
import br.com.selteren.cpmtracking.dasa.download.DownloadActivity;
import br.com.selteren.cpmtracking.dasa.download.DownloadInfoActivity;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.DBUtils;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class BuscaVersao extends JsonUtils {

    private final RetrofitApi api;
    final Context mContext;
    final Activity mActivity;
    final ListenerDownload mListener;
    public static String TAG = "_MPS_API";
    final private SharedUtils sp;
    /**
     * Both start at 0. If the reply lacks dados, versaoApk stays 0, no newer version is seen, and
     * the flow ends in onFinish.
     */
    int versaoApk = 0, versaoAtual = 0;
    String urlApk = "";
    /**
     * getPostParam overwrites this from resources, so goToDownload tests the same store type that
     * was sent in the request.
     */
    private String tipoLoja = "SELTEREN";

    public BuscaVersao(final Activity activity, final ListenerDownload listener) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mListener = listener;
        sp = new SharedUtils(mContext);
        api = ApiUtils.getAPIService(mContext);
    }

    private HashMap<String, String> getPostParam() {
        HashMap<String, String> param = new HashMap<>();
        tipoLoja = mContext.getString(R.string.tipoLoja);
        param.put("chave", mContext.getString(R.string.chaveApp));
        param.put("versaoControle", mContext.getString(R.string.versaoAtual));
        param.put("versaoApp", mContext.getString(R.string.versaoApp));
        param.put("tipoLoja", tipoLoja);
        param.put("idCel", String.valueOf(sp.getIdCel()));
        param.put("dataAtual", Utils.getDataHoraAtual());
        return param;
    }

    public void run() {

        mListener.onLoading();

        new Thread(() -> {
            Call<String> json = api.buscaVersao(getPostParam());
            if (json != null) {
                json.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            Log.d(TAG, "Dados: " + response.body());
                            JSONObject o = new JSONObject(response.body());

                            // A non-numeric versaoAtual resource throws here; the catch turns that
                            // into onFinish.
                            versaoAtual = Integer.parseInt(mContext.getString(R.string.versaoAtual));

                            if (confereString(o, "dados")) {
                                // dados is read as a string and parsed again as its own JSON
                                // object.
                                JSONObject dados = new JSONObject(o.getString("dados"));
                                versaoApk = getInt(dados, "ultimaVersao");
                                urlApk = getString(dados, "urlVersao");
                                //EXTRA ERRO DATA
                                if (confirmaUm(dados, "erroData")) {
                                    errorData();
                                    return;
                                }
                            }

                            // Only a strictly higher server version triggers an update. For
                            // example, 42 against 41 updates, while 41 against 41 finishes.
                            if (versaoApk > versaoAtual) {
                                // Unsent data blocks the update: the user is sent to the
                                // pending-points list instead of the download.
                                if (DBUtils.pendenteSincronizacao(mContext)) {
                                    Toast.makeText(mActivity, "Transmita todos os dados pendentes antes de atualizar o aplicativo!", Toast.LENGTH_LONG).show();
                                    goToSyncData();
                                    return;
                                }
                                goToDownload();
                                return;
                            }

                            mListener.onFinish();

                        } catch (Exception e) {
                            // Any parse error is treated as "no update" and continues through
                            // onFinish.
                            mListener.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG, "Dados: " + t.getMessage());
                        mListener.onFinish();
                    }
                });
            }
        }).start();
    }

    final void errorData() {
        Log.d(TAG, "Download, Error Data");
        mListener.onErrorData();
    }

    final void goToDownload() {
        Log.d(TAG, "Download novo app");
        // Only the "SELTEREN" store type downloads from the URL sent by the server. Any other
        // type only shows the info screen, with no URL.
        if (tipoLoja.equals("SELTEREN")) {
            //Vai direto para a tela de download - download direto do servidor
            boolean isAndroid10Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;//android 10 or greater
            // Android 10 (API 29) and above opens DownloadActivity, older versions open
            // AtualizarApp. Both receive the server's URL in the apkUrl extra.
            Intent intent = new Intent(mActivity, (isAndroid10Plus) ? DownloadActivity.class : AtualizarApp.class);
            intent.putExtra("apkUrl", urlApk);
            mListener.onNewVersion(intent);
        } else {
            //Tela com informações de atualização da versão
            Intent intent = new Intent(mActivity, DownloadInfoActivity.class);
            mListener.onNewVersion(intent);
        }
    }

    /**
     * Posts its toast through runOnUiThread and hands the pending-points Intent to onNewVersion.
     * The listener therefore starts it the same way it would start a download screen.
     */
    final void goToSyncData() {
        Log.d(TAG, "Dados Pendentes para sincronização!!!");
        mActivity.runOnUiThread(() -> Toast.makeText(mContext, "Dados Pendentes para sincronização!!!", Toast.LENGTH_LONG).show());
        Intent sync = new Intent(mActivity, ListaPontosPendentes.class);
        mListener.onNewVersion(sync);
    }

    /**
     * onLoading comes first. Then exactly one of the other callbacks follows per reply or failure,
     * but none follows when the API service returns no Call.
     */
    public interface ListenerDownload {
        void onLoading();

        void onFinish();

        void onNewVersion(Intent intent);

        void onErrorData();
    }
}
