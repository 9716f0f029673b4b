/*
 * Uploads one part of an object photo per run through the image API and reports the outcome to
 * ListenerOnExecute. run() picks the part into the shared field foto, then SyncTask sends its
 * fields and text on a worker thread. If the reply confirms, SyncTask deletes only that part.
 * Progress goes to onLoading, and the outcome goes to onFinish as STATUS_SUCESSO or STATUS_ERRO,
 * so sending every part needs one run per part.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Envia uma parte de foto de objeto por execução: a primeira liberada para envio (situacao 2,
 * sincronizar 100). Com "confirma" "1" a parte é apagada do aparelho.
 */
public class SyncFoto extends JsonUtils {
    /**
     * Filled by run before the task starts; the task reads it on its worker thread.
     */
    private FotoObjeto foto;

    private final RetrofitApi api;

    private final Context mContext;

    private final ListenerOnExecute mListener;

    private final SharedUtils sp;

    /**
     * STATUS_ERRO and STATUS_SUCESSO are put under STR_STATUS in the onFinish bundle.
     */
    public static final int STATUS_ERRO = 0;

    public static final int STATUS_SUCESSO = 1;

    /**
     * Bundle key of the progress text passed to onLoading.
     */
    public static final String STR_MENSAGEM = "mensagem";

    public static final String STR_STATUS = "status";

    /**
     * Returns "ok" or "erro" so that onPostExecute can choose which bundle to send.
     */
    class SyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... rs) {
            try {
                // Called from the worker thread, so onLoading runs off the main thread.
                setBundleLoading("Img \u2192 Foto: " + foto.getOperacaoMobile() + " | parte: " + foto.getParte());

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("numCel", sp.getNumCel());
                hashMap.put("idMov", String.valueOf(foto.getIdMov()));
                hashMap.put("idSol", String.valueOf(foto.getIdSol()));
                hashMap.put("operacaoMobile", foto.getOperacaoMobile());
                hashMap.put("numObjeto", foto.getNumObjeto());
                hashMap.put("foto", foto.getFoto());
                // tamanho is the char count of this part's text, e.g. a part of 1024 chars sends
                // "1024". parte and partes go along as plain numbers, e.g. "2" and "5".
                hashMap.put("tamanho", String.valueOf(foto.getFoto().length()));
                hashMap.put("parte", String.valueOf(foto.getParte()));
                hashMap.put("partes", String.valueOf(foto.getPartes()));
                hashMap.put("tipoFoto", String.valueOf(foto.getTipoFoto()));
                // This is a blocking call on the worker thread; a network failure throws into the
                // catch.
                Response<String> response = api.syncFoto(hashMap).execute();
                // org.json's getString throws when confirma is missing, and the catch turns that
                // into "erro". body() is null for a non-2xx reply, which also leads to the error
                // text.
                if (response.body() != null && new JSONObject(response.body()).getString("confirma").equals("1")) {
                    setBundleLoading("Dados Img \u2192 Foto: " + response.body());
                    // Only the row matching both _id and parte is deleted; other parts of the same
                    // photo wait for later runs.
                    FotoObjetoModel.deletarByParte(mContext, foto.get_id(), foto.getParte());
                    return "ok";
                }
                setBundleLoading("Dados Img \u2192 Foto: Error - " + response.body());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "erro";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so onFinish is delivered there.
            if (result.equals("ok")) {
                setBundleSuccess();
            } else {
                setBundleErro();
            }
        }
    }

    public SyncFoto(Context context, ListenerOnExecute listener) {
        mContext = context;
        mListener = listener;
        sp = new SharedUtils(mContext);
        // Uses the image service from getAPIServiceImg, not the getAPIService used for forms.
        api = ApiUtils.getAPIServiceImg(mContext);
    }

    /**
     * Sem parte pendente, informa sucesso sem requisição.
     */
    public void run() {
        // A null result means no part matched the filters, and run then reports success at once.
        foto = FotoObjetoModel.permitirSyncBySituacao(mContext, 2, 100);
        if (foto != null) {
            new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            setBundleSuccess();
        }
    }

    private void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString(STR_MENSAGEM, mensagem);
        mListener.onLoading(bundle);
    }

    private void setBundleErro() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_ERRO);
        mListener.onFinish(bundle);
    }

    private void setBundleSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt(STR_STATUS, STATUS_SUCESSO);
        mListener.onFinish(bundle);
    }
}
