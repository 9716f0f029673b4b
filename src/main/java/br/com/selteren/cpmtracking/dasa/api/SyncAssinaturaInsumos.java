/*
 * Uploads one pending supply signature photo part to the image API. It uses the same endpoint and
 * flow as the point signature upload but reads FotoAssinatura records. run takes the next part
 * allowed for sync; with none it reports success at once, and otherwise an AsyncTask on the shared
 * thread pool posts the part synchronously. A reply whose "confirma" is "1" deletes that part
 * locally and yields "ok". Anything else, including exceptions, yields "erro", and onPostExecute
 * maps the result to a status bundle for the listener.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinatura;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

public class SyncAssinaturaInsumos extends JsonUtils {
    /**
     * Filled by run and read by SyncTask. It stays null when no part is pending.
     */
    private FotoAssinatura assinatura;
    
    private final RetrofitApi api;
    
    private final Context mContext;
    
    private final ListenerOnExecute mListener;
    
    private final SharedUtils sp;
    
    public static final int STATUS_ERRO = 0;
    
    public static final int STATUS_SUCESSO = 1;
    
    public static final String STR_MENSAGEM = "mensagem";
    
    public static final String STR_STATUS = "status";
    
    class SyncTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... rs) {
            try {
    
                // Sent from the worker thread while the upload is being prepared.
                setBundleLoading("Img \u2192 Assing. Insumo: " + assinatura.getOperacaoMobile() + " | parte: " + assinatura.getParte());
                
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("numCel", sp.getNumCel());
                hashMap.put("idSol", String.valueOf(assinatura.getIdSol()));
                // The operation id goes under "operacaoMobileMat", the one key that differs from
                // the point signature upload.
                hashMap.put("operacaoMobileMat", assinatura.getOperacaoMobile());
                hashMap.put("foto", assinatura.getAssinatura());
                // Character count of the encoded photo part, so a 2048-character string gives
                // "2048".
                hashMap.put("tamanho", String.valueOf(assinatura.getAssinatura().length()));
                hashMap.put("parte", String.valueOf(assinatura.getParte()));
                hashMap.put("partes", String.valueOf(assinatura.getPartes()));
                // This blocking call works only because doInBackground runs off the main thread.
                Response<String> response = api.syncAssinatura(hashMap).execute();
                boolean enviou = false;
                if (response.body() != null) {
                    JSONObject json = new JSONObject(response.body());
                    // Requires an exact match on "1". Any other value keeps the part stored.
                    if (json.getString("confirma").equals("1")) {
                        setBundleLoading("Dados Img \u2192 Assing. Insumo: " + response.body());
                        FotoAssinaturaModel.deletarByParte(mContext, assinatura.get_id(), assinatura.getParte());
                        enviou = true;
                    }
                }
                // Pauses one second after each attempt that completes.
                Thread.sleep(1000);
                if (!enviou) {
                    setBundleLoading("Dados Img \u2192 Assing. Insumo: Error - " + response.body());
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
            // onPostExecute runs on the main thread, so the final bundle is delivered there.
            if (result.equals("ok")) {
                setBundleSuccess();
            } else {
                setBundleErro();
            }
        }
    }
    
    public SyncAssinaturaInsumos(Context context,  ListenerOnExecute listener) {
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
            // An empty queue reports success without contacting the server.
            setBundleSuccess();
        }
    }
    
    private FotoAssinatura getAssinatura() {
        // permitirSyncTodos picks the part, gated by Global.PERMITIR_SINCRONIA.
        return FotoAssinaturaModel.permitirSyncTodos(mContext, Global.PERMITIR_SINCRONIA);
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
