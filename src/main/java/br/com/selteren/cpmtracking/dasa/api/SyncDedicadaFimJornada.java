/*
 * Sends the end of a dedicated journey to the server and, once it is confirmed, deletes the local
 * journey record by its operation id. run does all the work on a new thread with a blocking call,
 * so both the loading and the finish callbacks arrive on that worker thread. The reply's
 * "confirma" and "info" fields, read through the inherited JsonUtils helpers, decide between
 * success, the server's own message and a generic error.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

public class SyncDedicadaFimJornada extends JsonUtils {
    private final Context mContext;
    
    private final RetrofitApi api;
    
    private final ListenerOnExecute mListener;
    
    /**
     * Journey whose end data fills the request. Its operation id also keys the local delete.
     */
    private final JornadaDedicada mJornadaDedicada;
    
    public SyncDedicadaFimJornada(Context context, JornadaDedicada jornadaDedicada, ListenerOnExecute listener) {
        mContext = context;
        mJornadaDedicada = jornadaDedicada;
        mListener = listener;
        api = ApiUtils.getAPIService(mContext);
    }
    
    public void run() {
        new Thread(() -> {
            setBundleLoading("Enviando Dados jornada dedicada!");
    
            try {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("c", mContext.getResources().getString(R.string.chaveApp));
                hashMap.put("idBase", String.valueOf(mJornadaDedicada.getIdBase()));
                hashMap.put("idCelular", String.valueOf(mJornadaDedicada.getIdCelular()));
                hashMap.put("operacaoMobile", mJornadaDedicada.getOperacaoMobile());
                // Uses the end-of-journey driver fields, not the starting ones.
                hashMap.put("idEntregador", String.valueOf(mJornadaDedicada.getIdEntregadorFim()));
                hashMap.put("entregador", mJornadaDedicada.getEntregadorFim());
                hashMap.put("latitude", mJornadaDedicada.getLatFim());
                hashMap.put("longitude", mJornadaDedicada.getLonFim());
                hashMap.put("dataFinal", mJornadaDedicada.getDataFim());
                Response<String> response = api.syncFimJornadaDedicada(hashMap).execute();
                Log.d(TAG,"Dados: " + response.body());
    
                // A null body, which Retrofit gives for an unsuccessful HTTP reply, ends in the
                // generic error.
                if (response.body() != null) {
                    JSONObject json = new JSONObject(response.body());
                    if (confirmaUm(json, "confirma")) {
                        // Deleted before success is reported, while any rejected reply leaves the
                        // record stored.
                        JornadaDedicadaModel.deletarByOperacaoMobile(mContext, mJornadaDedicada.getOperacaoMobile());
                        setBundleSuccess();
                    } else if (confereString(json, "info")){
                        setBundleErro(getString(json, "info"));
                    } else {
                        setBundleErro("Erro ao tentar finalizar jornada dedicada!");
                    }
                } else {
                    setBundleErro("Erro ao tentar finalizar jornada dedicada!");
                }
    
            } catch (Exception e) {
                // Network failures and malformed JSON share the same generic error message.
                e.printStackTrace();
                setBundleErro("Erro ao tentar finalizar jornada dedicada!");
            }
        }).start();
    }
    
    private void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString("mensagem", mensagem);
        mListener.onLoading(bundle);
    }
    
    private void setBundleErro(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", 0);// 0=erro; 1=sucesso
        bundle.putString("mensagem", mensagem);
        mListener.onFinish(bundle);
    }
    
    private void setBundleSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt("status", 1);// 0=erro; 1=sucesso
        mListener.onFinish(bundle);
    }
}
