/*
 * Sends the collected labeler codes to the server in one request and reports the outcome. The
 * route and movement fields come from the first list item, while every item's code is packed into
 * a JSON string under "itens". run enqueues the call asynchronously. The listener receives a
 * bundle with "retorno" set to "ok" or "erro", plus a "msg" text. Success here means the server
 * answered with the plain body "0".
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.ObjetoEtiquetadora;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncColetaEtiquetadora extends JsonUtils {
    
    private final Context mContext;
    
    private final ListenerOnExecute mListenerOnExecute;
    
    private final List<ObjetoEtiquetadora> mEtiquetadoras;
    
    private final SharedUtils sp;
    
    /**
     * Key for the text message. This class uses "msg" where the other API classes use "mensagem".
     */
    public static final String STR_MENSAGEM = "msg";
    
    public SyncColetaEtiquetadora(Context context, List<ObjetoEtiquetadora> etiquetadoras, ListenerOnExecute listenerOnExecute) {
        mContext = context;
        sp = new SharedUtils(mContext);
        mListenerOnExecute = listenerOnExecute;
        mEtiquetadoras = etiquetadoras;
    }
    
    private HashMap<String, String> setHashMap() {
        HashMap<String, String> map = new HashMap<>();
        // An empty list yields an empty map, but run checks the size before calling this.
        if (mEtiquetadoras.size() > 0) {
            // Only the first item supplies the route and movement fields for the whole request.
            ObjetoEtiquetadora etiquetadora = mEtiquetadoras.get(0);
            JSONObject item = new JSONObject();
            try {
                JSONArray itens = new JSONArray();
                for (ObjetoEtiquetadora etq : mEtiquetadoras) {
                    JSONObject itemEtiquetadora = new JSONObject();
                    // Each code is sent as a string, so codes 12 and 34 give
                    // {"itens":[{"codigo":"12"},{"codigo":"34"}]}.
                    itemEtiquetadora.put("codigo", etq.getCodigo() + "");
                    
                    itens.put(itemEtiquetadora);
                }
                item.put("itens", itens);
            } catch (JSONException e) {
                // On a JSON error, the partly built object is still put into the map.
                e.printStackTrace();
            }
            map.put("entregador", sp.getNomeEntregador());
            map.put("numCel", sp.getNumCel());
            map.put("idRota", etiquetadora.getIdRota() + "");
            map.put("idMov", etiquetadora.getIdMov() + "");
            map.put("rota", etiquetadora.getRota());
            map.put("itens", item + "");
        }
        return map;
    }
    
    public void run() {
        if (mEtiquetadoras.size() > 0) {
            // Loading is signalled with a null bundle, so listeners must accept null here.
            mListenerOnExecute.onLoading(null);
            RetrofitApi retrofitApi = ApiUtils.getAPIService(mContext);
            Call<String> call = retrofitApi.syncColetaEtiquetadora(setHashMap());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("urlRequest", call.request().toString());
                    Log.d("urlRetorno", response.body() + "");
                    // Requires both an HTTP success and a body of exactly "0".
                    if (response.isSuccessful() && response.body().equals("0")) {
                        informarSucesso("Dados Enviados!");
                    } else {
                        informarErro("Erro ao enviar etiquetadoras!");
                    }
                }
                
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    t.printStackTrace();
                    informarErro("Erro na transmissão de dados");
                }
            });
        } else {
            // An empty list fails without any network call.
            informarErro("Lista de Coleta vazia");
        }
    }
    
    private void informarErro(String msgErro) {
        Bundle bundle = new Bundle();
        bundle.putString("retorno", "erro");
        bundle.putString(STR_MENSAGEM, msgErro);
        mListenerOnExecute.onFinish(bundle);
    }
    
    private void informarSucesso(String msgErro) {
        Bundle bundle = new Bundle();
        bundle.putString("retorno", "ok");
        bundle.putString(STR_MENSAGEM, msgErro);
        mListenerOnExecute.onFinish(bundle);
    }
}
