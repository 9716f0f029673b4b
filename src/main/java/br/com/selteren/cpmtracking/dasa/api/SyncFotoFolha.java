/*
 * Uploads one part of a routine-sheet image per run through the image API and tells
 * ListenerOnExecute the outcome. run() stores the chosen part in the field folha, and SyncTask
 * sends it from a worker thread. SyncTask deletes that part only when the reply's confirma is "1".
 * Progress messages go to onLoading, and a STATUS_SUCESSO or STATUS_ERRO bundle goes to onFinish,
 * so the caller repeats run until nothing is left.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.db.bean.FolhaRotinaPonto;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * Envia uma parte de folha de rotina por execução: a primeira liberada para envio (sincronizar 100).
 * Com "confirma" "1" a parte é apagada do aparelho.
 */
public class SyncFotoFolha extends JsonUtils {
    /**
     * Set by run before the task starts and read on the task's worker thread.
     */
    private FolhaRotinaPonto folha;

    private final RetrofitApi api;

    private final Context mContext;

    private final ListenerOnExecute mListener;

    private final SharedUtils sp;

    /**
     * STATUS_ERRO and STATUS_SUCESSO travel under STR_STATUS in the bundle given to onFinish.
     */
    public static final int STATUS_ERRO = 0;

    public static final int STATUS_SUCESSO = 1;

    /**
     * Bundle key of the progress text for onLoading.
     */
    public static final String STR_MENSAGEM = "mensagem";

    public static final String STR_STATUS = "status";

    /**
     * The result string "ok" or "erro" drives the choice made in onPostExecute.
     */
    class SyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... rs) {
            try {
                // Runs on the worker thread, so onLoading is invoked off the main thread.
                setBundleLoading("Img \u2192 Folha: " + folha.getOperacaoMobile() + " | parte: " + folha.getParte());

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("numCel", sp.getNumCel());
                hashMap.put("idMov", String.valueOf(folha.getIdMov()));
                hashMap.put("idSol", String.valueOf(folha.getIdSol()));
                // The key here is operacaoMobileFolha, not operacaoMobile as in SyncFoto. No
                // numObjeto or tipoFoto is sent.
                hashMap.put("operacaoMobileFolha", folha.getOperacaoMobile());
                hashMap.put("foto", folha.getImagem());
                // tamanho is the char count of the image text, e.g. a part of 2048 chars sends
                // "2048".
                hashMap.put("tamanho", String.valueOf(folha.getImagem().length()));
                hashMap.put("parte", String.valueOf(folha.getParte()));
                hashMap.put("partes", String.valueOf(folha.getPartes()));
                // This is a blocking Retrofit call; network errors throw into the catch.
                Response<String> response = api.syncFotoFolha(hashMap).execute();
                // A null body, which Retrofit gives for a non-2xx reply, or a confirma other than
                // "1" leads to the error text. A missing confirma makes org.json throw.
                if (response.body() != null && new JSONObject(response.body()).getString("confirma").equals("1")) {
                    setBundleLoading("Dados Img \u2192 Folha: " + response.body());
                    // Deletes only the row with this _id and parte; the remaining parts are sent
                    // by later runs.
                    FolhaRotinaPontoModel.deletarByParte(mContext, folha.get_id(), folha.getParte());
                    return "ok";
                }
                setBundleLoading("Dados Img \u2192 Folha: Error - " + response.body());
            } catch (Exception e) {
                // The exception is only logged; the part is kept and the result is "erro".
                e.printStackTrace();
            }
            return "erro";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, so onFinish arrives there.
            if (result.equals("ok")) {
                setBundleSuccess();
            } else {
                setBundleErro();
            }
        }
    }

    public SyncFotoFolha(Context context, ListenerOnExecute listener) {
        mContext = context;
        mListener = listener;
        sp = new SharedUtils(mContext);
        // Uses the image service, the same as SyncFoto.
        api = ApiUtils.getAPIServiceImg(mContext);
    }

    /**
     * Sem parte pendente, informa sucesso sem requisição.
     */
    public void run() {
        // A null result means nothing is pending, which is reported as success without any
        // request.
        folha = FolhaRotinaPontoModel.permitirSync(mContext, 100);
        if (folha != null) {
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
