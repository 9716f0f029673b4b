/*
 * Fetches the route list and reference data from the server on a background thread, and replaces
 * the locally stored carriers, vehicles and operations with the server's copies. run posts the
 * parameters from getPostParam, and the Retrofit callback reads the JSON reply in a fixed order:
 * routes, carriers, vehicles, operations, then the fleet-form flags. Parsed routes collect in the
 * shared rotas list. That list goes to the listener through onFinish or onFormulario, also after a
 * parse error or a network failure. The listener receives onLoading first, from the worker thread.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.model.operacao.Operacao;
import br.com.selteren.cpmtracking.dasa.db.model.operacao.OperacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;
import br.com.selteren.cpmtracking.dasa.db.model.transportadora.Transportadora;
import br.com.selteren.cpmtracking.dasa.db.model.transportadora.TransportadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.veiculos.Veiculo;
import br.com.selteren.cpmtracking.dasa.db.model.veiculos.VeiculoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("unused")
public class BuscaRotas extends JsonUtils {
    private final RetrofitApi api;
    final Context mContext;
    final BuscaRotasListener mListener;
    /**
     * Filled inside the callback and passed by reference to the listener. It is never cleared, so
     * each run on the same instance appends to the routes that earlier runs added.
     */
    final List<Rota> rotas = new ArrayList<>();
    final SharedUtils sp;
    public static String TAG = "_MPS_API";
    /**
     * When true, the request sends ignorarRota=1 and the reply's dados array is skipped. A fresh
     * instance then reports an empty route list, while carriers, vehicles, operations and the form
     * flags are still processed.
     */
    boolean mIgnorarRota = false;

    /**
     * Only builds the SharedUtils and API service from the given context; nothing is requested
     * until run is called.
     */
    public BuscaRotas(boolean ignorarRota, Context context, BuscaRotasListener listener) {
        mContext = context;
        mListener = listener;
        sp = new SharedUtils(mContext);
        api = ApiUtils.getAPIService(mContext);
        mIgnorarRota = ignorarRota;
    }

    /**
     * Call once per instance, because of the accumulating rotas list. onLoading runs on the new
     * worker thread, not on the caller's thread, so a listener that touches views must switch to
     * the UI thread itself.
     */
    public void run() {
        new Thread(() -> {

            mListener.onLoading();//chama loading

            Call<String> json = api.buscaRotas(getPostParam());
            // If the API service returns no Call, the method ends after onLoading and no finishing
            // callback ever arrives.
            if (json != null) {
                json.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        // The body is null on a non-2xx reply, so parsing fails there and control
                        // goes to the catch, which reports whatever routes were collected.
                        Log.d(TAG, "Dados: " + response.body());
                        try {
                            JSONObject o = new JSONObject(response.body());
                            if (!mIgnorarRota) {
                                if (confereString(o, "dados")) {
                                    JSONArray aDados = o.getJSONArray("dados");//dados para as rotas
                                    // Each element of dados becomes one Rota, in array order.
                                    for (int i = 0; i < aDados.length(); i++) {
                                        JSONObject obj = aDados.getJSONObject(i);
                                        Rota rota = new Rota();
                                        rota.setIdRota(getInt(obj, "id_rota"));
                                        rota.setIdRotaPonto(getInt(obj, "id_rota_ponto"));
                                        rota.setTipoOperacao(getInt(obj, "tipo_operacao"));
                                        rota.setRota(getString(obj, "rota"));
                                        rota.setCaixa(getInt(obj, "coleta_caixa"));
                                        rota.setFolhaRotina(getInt(obj, "foto_folha_rotina"));
                                        rota.setDtRota(getString(obj, "hora_inicio"));
                                        rota.setClassificacao(getInt(obj, "classificacao"));
                                        rota.setTipoVeiculo(getInt(obj, "tipo_veiculo"));
                                        // The three rotina fields are optional in the reply. When
                                        // a key fails confereString, the setter is not called and
                                        // Rota keeps its own default.
                                        if (confereString(obj, "rotina_insumos")) {
                                            rota.setRotinaInsumo(getInt(obj, "rotina_insumos"));
                                        }
                                        if (confereString(obj, "rotina_biologico")) {
                                            rota.setRotinaBiologico(getInt(obj, "rotina_biologico"));
                                        }
                                        if (confereString(obj, "rotina_amostra_patologica")) {
                                            rota.setRotinaAmostraPatologica(getInt(obj, "rotina_amostra_patologica"));
                                        }
                                        rotas.add(rota);
                                    }
                                }
                            }
                            // transportadoras
                            if (confereString(o, "transportadoras")) {
                                // The old carriers are deleted only when the reply brings the key,
                                // so a reply without it leaves the stored table untouched. Entries
                                // without idTransportadora are dropped. If parsing fails partway,
                                // the rows already inserted stay and the rest are missing.
                                TransportadoraModel.deletar(mContext);
                                JSONArray aTransportadora = o.getJSONArray("transportadoras");
                                for (int i = 0; i < aTransportadora.length(); i++) {
                                    JSONObject o2 = aTransportadora.getJSONObject(i);
                                    if (confereString(o2, "idTransportadora")) {
                                        Transportadora transportadora = new Transportadora();
                                        transportadora.setId(getLong(o2, "idTransportadora"));
                                        transportadora.setNome(getString(o2, "transportadora"));
                                        // salva
                                        TransportadoraModel.inserir(mContext, transportadora);
                                    }
                                }
                            }
                            // veiculos
                            if (confereString(o, "veiculos")) {
                                // Same replace-then-insert pattern as for carriers. A vehicle is
                                // stored only when id, name and type all pass confereString.
                                VeiculoModel.deletar(mContext);
                                JSONArray aVeiculos = o.getJSONArray("veiculos");
                                for (int i = 0; i < aVeiculos.length(); i++) {
                                    JSONObject o2 = aVeiculos.getJSONObject(i);
                                    if (confereString(o2, "idVeiculo") && confereString(o2, "veiculo")
                                            && confereString(o2, "tipoVeiculo")) {
                                        Veiculo veiculo = new Veiculo();
                                        veiculo.setId(getLong(o2, "idVeiculo"));
                                        veiculo.setNome(getString(o2, "veiculo"));
                                        veiculo.setTipo(getString(o2, "tipoVeiculo"));
                                        // salva
                                        VeiculoModel.inserir(mContext, veiculo);
                                    }
                                }
                            }
                            //INICIO EXTRAS OPERACAO
                            if (confereString(o, "operacao")) {
                                // Same replace pattern for operations. Both idOperacao and
                                // operacao must be present for a row to be stored.
                                OperacaoModel.deletar(mContext);
                                JSONArray aOperacao = o.getJSONArray("operacao");
                                for (int i = 0; i < aOperacao.length(); i++) {
                                    JSONObject o2 = aOperacao.getJSONObject(i);
                                    if (confereString(o2, "idOperacao") && confereString(o2, "operacao")) {
                                        Operacao operacao = new Operacao();
                                        operacao.setId(getLong(o2, "idOperacao"));
                                        operacao.setNome(getString(o2, "operacao"));
                                        // salva
                                        OperacaoModel.inserir(mContext, operacao);
                                    }
                                }
                            }
                            //FIM EXTRAS OPERACAO
                            //INICIO EXTRAS FORMULARIO FROTA
                            if (confereString(o, "formularioFrota")) {
                                // The form decision runs only when formularioFrota passes
                                // confereString and confirmaZero and sp.execFormFrota() is true;
                                // otherwise the flow falls through to the plain onFinish. Inside,
                                // cancelarFormUrgente 1 wins and finishes normally. Next,
                                // liberarFormulario 1 gives onFormulario(true). Otherwise
                                // dentroDoHorario decides: 1 gives onFormulario(false), anything
                                // else gives true. Example: cancel 0, liberar 0, dentro 0 gives
                                // onFormulario(rotas, true).
                                if (confirmaZero(o, "formularioFrota")) {
                                    if (sp.execFormFrota()) {
                                        int cancelarFormUrgente = getInt(o, "cancelarFormUrgente");
                                        int liberarFormulario = getInt(o, "liberarFormulario");
                                        int dentroDoHorario = getInt(o, "dentroDoHorario");
                                        if (cancelarFormUrgente == 1) {// formulario de frota cancelado
                                            mListener.onFinish(rotas);
                                            return;
                                        }
                                        if (sp.execFormFrota()) {// confere se deve executar o formulario de frota
                                            if (liberarFormulario == 1) {// se o form eh obrigatorio liberar o usuario preencher
                                                mListener.onFormulario(rotas, true);
                                                return;
                                            } else {// caso não, confere se esta dentro do horario
                                                if (dentroDoHorario == 1) {
                                                    mListener.onFormulario(rotas, false);
                                                    return;
                                                } else {
                                                    mListener.onFormulario(rotas, true);//fora do horario
                                                    return;
                                                }
                                            }
                                        } else {
                                            mListener.onFinish(rotas);
                                            return;
                                        }

                                    }
                                }
                            }
                            //FIM EXTRAS FORMULARIO FROTA
                            mListener.onFinish(rotas);
                        } catch (Exception e) {
                            // Any exception thrown after parsing begins lands here. Even then the
                            // listener receives the routes parsed so far, as a normal finish and
                            // not as an error.
                            e.printStackTrace();
                            mListener.onFinish(rotas);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Log.d(TAG, "Dados: " + t.getMessage());
                        // A network failure is reported the same way as a reply with no routes, so
                        // the listener cannot tell the two apart from the list alone.
                        mListener.onFinish(rotas);
                    }
                });
            }
        }).start();
    }

    /**
     * The app key comes from resources and the device identifiers from SharedUtils. The flag is
     * sent as "1" or "0", so true becomes "1".
     */
    private HashMap<String, String> getPostParam() {
        HashMap<String, String> param = new HashMap<>();
        param.put("c", mContext.getResources().getString(R.string.chaveApp));
        param.put("idCel", String.valueOf(sp.getIdCel()));
        param.put("numCel", String.valueOf(sp.getNumCel()));
        param.put("idBase", String.valueOf(sp.getIdBase()));
        param.put("ignorarRota", String.valueOf(mIgnorarRota ? 1 : 0));
        return param;
    }

    /**
     * onLoading precedes the request. Then either onFinish delivers the routes, or onFormulario
     * delivers them together with the fleet-form decision. obrigarPreencher is true when
     * liberarFormulario is 1 or dentroDoHorario is not 1.
     */
    public interface BuscaRotasListener {
        void onLoading();

        void onFinish(List<Rota> rotas);

        void onFormulario(List<Rota> rotas, boolean obrigarPreencher);
    }
}
