/*
 * Uploads one pending signature image part to the image API and deletes that part locally once the
 * server confirms it. run fetches the next eligible part. If one exists it starts an AsyncTask on
 * the shared thread pool, and if none does it reports success straight away. The task posts the
 * request synchronously, checks the reply's "confirma" field and returns "ok" or "erro".
 * onPostExecute turns that result into a status bundle on the main thread. Only one part is sent
 * per run, so uploading every part needs repeated calls.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.AssinaturaPonto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

public class SyncAssinatura extends JsonUtils {
    /**
     * Set by run before the task starts and read by the task. Null means there is nothing to send.
     */
    private AssinaturaPonto assinatura;
    
    private final RetrofitApi api;
    
    private final Context mContext;
    
    private final ListenerOnExecute mListener;
    
    private final SharedUtils sp;
    
    public static final int STATUS_ERRO = 0;
    
    public static final int STATUS_SUCESSO = 1;
    
    public static final String STR_MENSAGEM = "mensagem";
    
    public static final String STR_STATUS = "status";
    
    /**
     * Does the upload in doInBackground so that the blocking execute call stays off the main
     * thread.
     */
    class SyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... rs) {
            try {
    
                // Progress sent from doInBackground reaches the listener on the worker thread.
                setBundleLoading("Img \u2192 Assing.: " + assinatura.getOperacaoMobile() + " | parte: " + assinatura.getParte());
                
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("numCel", sp.getNumCel());
                hashMap.put("idSol", String.valueOf(assinatura.getIdSol()));
                hashMap.put("operacaoMobile", assinatura.getOperacaoMobile());
                hashMap.put("foto", assinatura.getAssinatura());
                // Length in characters of the encoded part, so a 4096-character string sends
                // "4096".
                hashMap.put("tamanho", String.valueOf(assinatura.getAssinatura().length()));
                hashMap.put("parte", String.valueOf(assinatura.getParte()));
                hashMap.put("partes", String.valueOf(assinatura.getPartes()));
                Response<String> response = api.syncAssinatura(hashMap).execute();
                boolean enviou = false;
                if (response.body() != null) {
                    JSONObject json = new JSONObject(response.body());
                    // Only a "confirma" of exactly "1" counts. A missing field throws
                    // JSONException, which ends in "erro".
                    if (json.getString("confirma").equals("1")) {
                        setBundleLoading("Dados Img \u2192 Assing.: " + response.body());
                        // Removes just this part of this signature and leaves the other parts for
                        // later runs.
                        AssinaturaPontoModel.deletarByParte(mContext, assinatura.get_id(), assinatura.getParte());
                        enviou = true;
                    }
                }
                // Pauses one second after every attempt that did not throw, whether it succeeded
                // or not.
                Thread.sleep(1000);
                if (!enviou) {
                    setBundleLoading("Dados Img \u2192 Assing.: Error - " + response.body());
                    return "erro";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "erro";
            }
            return "ok";
        }
        
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("ok")) {
                setBundleSuccess();
            } else {
                setBundleErro();
            }
        }
    }
    
    public SyncAssinatura(Context context,  ListenerOnExecute listener) {
        mContext = context;
        mListener = listener;
        sp = new SharedUtils(mContext);
        api = ApiUtils.getAPIServiceImg(mContext);
    }
    
    public void run() {
        assinatura = getAssinatura();
        if (assinatura != null) {
            new SyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // When nothing is pending, success is reported without any network call.
            setBundleSuccess();
        }
    }
    
    private AssinaturaPonto getAssinatura() {
        // Which part is selected depends on the Global.PERMITIR_SINCRONIA value passed to the
        // model.
        return AssinaturaPontoModel.permitirSync(mContext, Global.PERMITIR_SINCRONIA);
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
