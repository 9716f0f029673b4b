/*
 * Starts a dedicated route on the server for one pending local movement. When the server accepts
 * it, the class records the route as started in shared preferences and removes the pending
 * movement. run moves the work off the caller's thread, builds the form from the movement and the
 * stored base id, and enqueues the request. The callbacks parse the JSON reply and report through
 * the listener: progress goes to onLoading with a "mensagem" string, and the end result goes to
 * onFinish with "status" 0 or 1.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IniciarRotaDedicada extends JsonUtils {
    
    public static String TAG = "_MPS_API";
    
    final Context mContext;
    
    /**
     * Pending movement whose fields fill the request. It is deleted from the local store after a
     * successful start.
     */
    final MovimentacaoDedicada mMov;
    
    private final RetrofitApi api;
    
    final SharedUtils sp;
    
    private final ListenerOnExecute mListener;
    
    public IniciarRotaDedicada(Context context,  MovimentacaoDedicada movimentacao,  ListenerOnExecute listener) {
        mContext = context;
        mListener = listener;
        mMov = movimentacao;
        sp = new SharedUtils(mContext);
        api = ApiUtils.getAPIService(mContext);
    }
    
    public void run() {
        new Thread(() -> {
            // Sent from the worker thread, so the listener must not touch views directly here.
            setBundleLoading("Buscanso dados!");
            Call<String> call = api.iniciarRotaDedicada(getPostParam());
            if (call != null) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call,  Response<String> response) {
                        Log.d(TAG,"Dados: " + response.body());
                        try {
                            // A missing body, which Retrofit gives for a non-2xx reply, ends as an
                            // error.
                            if (response.body() == null) {
                                setBundleErro("Erro ao iniciar rota dedicada!");
                                return;
                            }
                            JSONObject result = new JSONObject(response.body());
                            int idMov = getInt(result, "idMov");
                            // A positive idMov means the server opened the movement. Zero or a
                            // negative value sends the server's "info" text back as the error
                            // message.
                            if (idMov > 0) {
                                // The new id fills both of the first two slots, and the route id
                                // is stored negated, so route 7 becomes -7. The odometer comes
                                // from the movement and the date-time is taken at this moment.
                                sp.iniciarRota(idMov, idMov, (mMov.getIdRotaDedicado() * -1), 0,
                                               mMov.getRotaDedicado(), getInt(result, "tipoOp"), 0, 0, mMov.getOdometro(),
                                        Utils.getDataHoraAtual(), 0, 1, 0);
    
                                // Deleted only after the preferences are updated, and every error
                                // path leaves the pending movement stored.
                                MovimentacaoDedicadaModel.deletar(mContext, mMov);
                                setBundleSuccess();
                            } else {
                                setBundleErro(getString(result, "info"));
                            }
                        } catch (JSONException e) {
                            // Malformed JSON in the body is reported with the same generic message
                            // as a missing body.
                            e.printStackTrace();
                            setBundleErro("Erro ao iniciar rota dedicada!");
                        }
                    }
                    
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG,"Dados: " + t.getMessage());
                        // Covers network or conversion failure, and the message points the user at
                        // connectivity.
                        setBundleErro("Erro ao iniciar rota dedicada, verifique sua internet!");
                    }
                });
            }
        }).start();
    }
    
    /**
     * Form sent to the start endpoint: the app key comes from resources, the base id from
     * preferences and the rest from the movement. idRotaDedicada goes out positive, unlike the
     * negated value saved on success.
     */
    private HashMap<String, String> getPostParam() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("c", mContext.getResources().getString(R.string.chaveApp));
        hashMap.put("idBase", String.valueOf(sp.getIdBase()));
        hashMap.put("idCelular", String.valueOf(mMov.getIdCelular()));
        hashMap.put("numCel", mMov.getCelular());
        hashMap.put("idEntregador", String.valueOf(mMov.getIdEntregador()));
        hashMap.put("entregador", mMov.getEntregador());
        hashMap.put("odoIni", mMov.getOdometro());
        hashMap.put("placa", mMov.getPlaca());
        hashMap.put("entregas", mMov.getPontosEntrega());
        hashMap.put("coletas", mMov.getPontosColeta());
        hashMap.put("operacaoMobile", mMov.getOperacaoMobile());
        hashMap.put("idRotaDedicada", String.valueOf(mMov.getIdRotaDedicado()));
        return hashMap;
    }
    
    private void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString("mensagem", mensagem);
        mListener.onLoading(bundle);
    }
    
    final void setBundleErro(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putInt("status", 0);// 0=erro; 1=sucesso
        bundle.putString("mensagem", mensagem);
        mListener.onFinish(bundle);
    }
    
    /**
     * Success carries only the status, with no message.
     */
    final void setBundleSuccess() {
        Bundle bundle = new Bundle();
        bundle.putInt("status", 1);// 0=erro; 1=sucesso
        mListener.onFinish(bundle);
    }
    
}
