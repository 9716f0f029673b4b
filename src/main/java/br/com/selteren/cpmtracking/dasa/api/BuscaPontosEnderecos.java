/*
 * Searches address points on the server through Retrofit and returns them to a caller-supplied
 * listener. When a dedicated route id above zero is given, it also replaces the locally cached
 * points with the route's points. run builds the POST parameters with getPostParam on a new thread
 * and enqueues the call. The callback parses "pontosEndereco" into PontoEnderecoDedicada objects,
 * collects them in listaPontos, and reports either onSuccess with that list or onError with a
 * message.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuscaPontosEnderecos extends JsonUtils {

    public static String TAG = "_MPS_API";

    /**
     * Filled by the response callback and passed to onSuccess; it belongs to the instance rather
     * than to a single call.
     */
    final List<PontoEnderecoDedicada> listaPontos = new ArrayList<>();
    final ListenerOnExecute mListener;
    final Context mContext;

    private final String mPesquisa;
    /**
     * A value above zero selects route mode: the cache is cleared, the route fields are parsed and
     * each point is stored. Zero or less is a plain search whose results are only returned.
     */
    final int mIdRotaDedicada;

    private final SharedUtils sp;
    private final RetrofitApi api;

    public BuscaPontosEnderecos(Context context, String pesquisa, int idRotaDedicada, ListenerOnExecute listener) {
        this.mContext = context;
        this.mListener = listener;
        mPesquisa = pesquisa;
        mIdRotaDedicada = idRotaDedicada;

        sp = new SharedUtils((mContext));
        api = ApiUtils.getAPIService(mContext);
    }

    public void run() {
        // The worker thread only builds and enqueues the call; Retrofit then runs onResponse or
        // onFailure through its callback executor, which on Android is the main thread by default.
        new Thread(() -> {
            Call<String> call = api.buscaPontosEnderecos(getPostParam());
             // A null call from the API service is reported with the generic search error.
             if (call != null) {
                 call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.d(TAG, "Dados: " + response.body());

                        // A non-2xx response has no body to parse.
                        if (!response.isSuccessful()) {
                            mListener.onError("Erro ao pesquisar ponto!");
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response.body());

                            // If the key fails confereString, nothing is deleted and onSuccess
                            // still receives the list, which may be empty.
                            if(confereString(jsonObject, "pontosEndereco")){
                                JSONArray jsonArray = jsonObject.getJSONArray("pontosEndereco");
                                // Previous cached points are deleted only once the new array is
                                // available, so a failed response, or one without the key, keeps
                                // the old cache.
                                if(mIdRotaDedicada > 0){
                                    // SE FOR BUSCA POR ROTA, APAGA OS PONTOS ANTERIORES
                                    PontoEnderecoDedicadaModel.deletar(mContext);
                                }

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject = jsonArray.getJSONObject(i);
                                    PontoEnderecoDedicada ponto = new PontoEnderecoDedicada();
                                    ponto.setIdBase(getLong(jsonObject, "idBase"));
                                    ponto.setIdPonto(getLong(jsonObject, "idPonto"));
                                    ponto.setTipoPonto(getInt(jsonObject, "tipoPonto"));
                                    ponto.setIdPontoDasa(getString(jsonObject, "idPontoDasa"));
                                    ponto.setPonto(getString(jsonObject, "ponto"));
                                    ponto.setEndereco(getString(jsonObject, "endereco"));
                                    ponto.setBairro(getString(jsonObject, "bairro"));
                                    ponto.setCep(getString(jsonObject, "cep"));
                                    ponto.setCidade(getString(jsonObject, "cidade"));
                                    ponto.setUf(getString(jsonObject, "uf"));
                                    ponto.setTerritorio(getString(jsonObject, "territorio"));
                                    ponto.setComplemento(getString(jsonObject, "complemento"));
                                    ponto.setLatitude(getString(jsonObject, "latitude"));
                                    ponto.setLongitude(getString(jsonObject, "longitude"));

                                    // Route-only fields are read, and the point is persisted, only
                                    // in route mode; plain search results leave those fields at
                                    // their defaults.
                                    if(mIdRotaDedicada > 0){
                                        ponto.setExtra(getInt(jsonObject, "extra"));
                                        ponto.setIdRotaDedicada(getInt(jsonObject, "idRotaDedicada"));
                                        ponto.setRotaDedicada(getString(jsonObject, "rotaDedicada"));

                                        PontoEnderecoDedicadaModel.insere(mContext, ponto);
                                    }

                                    listaPontos.add(ponto);
                                }
                            }
                            // Reached only after every point is parsed. A JSONException partway
                            // through calls onError instead, possibly after some points were
                            // already stored in route mode.
                            mListener.onSuccess(listaPontos);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mListener.onError("Erro ao pesquisar ponto!");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG, "Dados: " + t.getMessage());
                        // Network failures get a message that points at the internet connection,
                        // distinct from the HTTP and parse errors.
                        mListener.onError("Erro ao pesquisar ponto, verifique sua internet");
                    }
                });
             }else{
                mListener.onError("Erro ao pesquisar ponto!");
            }
        }).start();
    }

    private HashMap<String, String> getPostParam(){
        HashMap<String, String> params = new HashMap<>();
        // The app key comes from the chaveApp string resource and the base id from SharedUtils.
        // For idRotaDedicada 7 the map carries "7" and apenasDedicado "1"; for 0 it carries "0"
        // and "0".
        params.put("c", mContext.getResources().getString(R.string.chaveApp));
        params.put("idBase", String.valueOf(sp.getIdBase()));
        params.put("pesquisa", mPesquisa);
        params.put("idRotaDedicada", String.valueOf(mIdRotaDedicada));
        params.put("apenasDedicado", String.valueOf(mIdRotaDedicada > 0 ? 1 : 0));
        return params;
    }

    /**
     * Callbacks for run: onSuccess gets the parsed points and onError gets a user-facing
     * Portuguese message.
     */
    public interface ListenerOnExecute {
        void onSuccess(List<PontoEnderecoDedicada> pontos);
        void onError(String msg);
    }

}
