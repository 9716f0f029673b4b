/*
 * Asks the server for one D-Zero request by its id and, when the reply carries an idSol, stores it
 * locally as a new point plus a route-history entry. Both are tied to the current movement and
 * route read from SharedUtils. run enqueues the call, and salvarNovaSolDZero parses the successful
 * body. Outcomes reach the listener as a Bundle with "retorno" set to "ok" or "erro" and a message
 * under STR_MENSAGEM. A duplicate check against both tables stops the same request from being
 * stored twice on this device.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistorico;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistoricoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BuscaSolDZero extends JsonUtils {
    public static String TAG = "_MPS_API";
    /**
     * Key of the user-facing message in the result Bundle; the status itself goes under "retorno".
     */
    public static final String STR_MENSAGEM = "msg";
    private final Context mContext;
    private final SharedUtils sp;
    private final String mIdSolDZero;
    private final ListenerOnExecute mListenerOnExecute;

    public BuscaSolDZero(Context context, String idSolDZero, ListenerOnExecute listenerOnExecute) {
        mIdSolDZero = idSolDZero;
        mContext = context;
        sp = new SharedUtils(context);
        mListenerOnExecute = listenerOnExecute;
    }

    /**
     * Combines the requested id with the route context saved in SharedUtils, so the server can
     * relate the request to the current movement and route.
     */
    private HashMap<String, String> setHashMap() {
        HashMap<String, String> param = new HashMap<>();
        param.put("idSolDzero", mIdSolDZero);// id da solicitacao
        param.put("rota", sp.getRota());//rota
        param.put("idMov", String.valueOf(sp.getIdMov()));//idMov
        param.put("idRota", String.valueOf(sp.getIdRota()));//idRota
        param.put("tipoOperacao", String.valueOf(sp.getTipoOperacao()));//tipoOperacao
        return param;
    }

    /**
     * There is no worker thread and no loading callback here; enqueue alone runs the request
     * asynchronously.
     */
    public void run() {
        ApiUtils.getAPIService(mContext)
                .buscaSolDZero(setHashMap()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.d(TAG, "urlRetorno: " + response.body());
                // A non-2xx reply and a network failure both end as "erro" with an empty message,
                // so the caller must supply its own text in those cases.
                if (response.isSuccessful()) {
                    salvarNovaSolDZero(response.body());
                } else
                    informarErro("");
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
                informarErro("");
            }
        });
    }

    private void salvarNovaSolDZero(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // A reply counts as found only when idSol passes confereInt. Otherwise the server's
            // "erro" text is shown, or a default message when that key is absent.
            if (confereInt(o, "idSol")) {
                // visita nova
                Ponto ponto = new Ponto();
                ponto.setIdMov(sp.getIdMov());
                ponto.setIdRota(sp.getIdRota());
                ponto.setTipoOperacaoRota(sp.getTipoOperacao());
                ponto.setIdRotaPonto(0);//qdo é D. zero nao tem idRotaPonto
                ponto.setSituacao(Global.ST_PONTO_SEM_ATENDIMENTO);//colocar 1 sincronizado com a plataforma
                // The remaining fields use the throwing getters. A missing key therefore aborts
                // with JSONException and the generic error message, before anything is saved.
                ponto.setIdSol(o.getInt("idSol"));//id uso do d0
                ponto.setIdPonto(o.getInt("idPonto"));//id
                ponto.setPonto(o.getString("ponto"));//nome fantasia
                ponto.setEndereco(o.getString("endereco"));//endereco
                ponto.setBairro(o.getString("bairro"));//bairro
                ponto.setCidade(o.getString("cidade"));//cidade
                ponto.setTipoLocal(o.getInt("tipoLocal"));
                ponto.setTipo(o.getString("processo"));//processo
                ponto.setTipoOperacao(o.getInt("tipoOperacao"));//tipo
                ponto.setdZero(o.getInt("dZero"));//dZero
                ponto.setTipoPonto(o.getInt("tipoPonto"));//tipo ponto
                ponto.setColeta(o.getInt("coleta"));//coletas
                ponto.setEntrega(o.getInt("entrega"));//entregas
                ponto.setJanelaInicio(o.getString("janelaInicio"));//hora programada pra começar o d. zero
                ponto.setJanelaFim(o.getString("janelaFim"));//hora programada pra terminar o d. zero

                // Matches by idMov and idSol. Each of these two lookups blocks the insert, so an
                // existing point or an existing history row alone is enough to report the request
                // as already synchronized.
                Ponto pontoExiste = PontoModel.getPontoByIdIdMovAndIdSol(mContext, ponto.getIdMov(), ponto.getIdSol());

                PontoRotaHistorico pontoRotaHistorico = new PontoRotaHistorico(ponto.getIdMov(), ponto.getIdRotaPonto(), ponto.getIdSol(), ponto.getTipoOperacao());
                PontoRotaHistorico pontoRotaHistoricoHistorico = PontoRotaHistoricoModel.getPontoRotaHistoricoByIdMovAndIdSol(mContext, pontoRotaHistorico.getIdMov(), pontoRotaHistorico.getIdSol());

                if (pontoExiste == null && pontoRotaHistoricoHistorico == null) {
                    // salva
                    PontoModel.inserir(mContext, ponto);
                    PontoRotaHistoricoModel.inserir(mContext, pontoRotaHistorico);

                    // The total-visits counter grows only when a new point was actually inserted;
                    // for example, 7 becomes 8.
                    sp.setQtdeTotal(sp.getQtdeTotal() + 1);//adiciona 1 visita no contador total
                    informarSucesso("Solicitação registrada com sucesso!");

                } else {
                    informarErro("Solicitação D-Zero já foi sincronizada por este aparelho!");
                }
            } else {
                String msgErro = confereString(o, "erro") ? o.getString("erro") : "Nenhuma Solicitação D-Zero encontrada";
                //mensagem padrao se o retorno não tiver erro
                informarErro(msgErro);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            informarErro("Erro ao tentar pesquisar Solicitação D-Zero");
        }
    }

    private void informarErro(String msg) {
        Bundle b = new Bundle();
        b.putString("retorno", "erro");
        b.putString(STR_MENSAGEM, msg);
        mListenerOnExecute.onFinish(b);
    }

    private void informarSucesso(String msg) {
        Bundle b = new Bundle();
        b.putString("retorno", "ok");
        b.putString(STR_MENSAGEM, msg);
        mListenerOnExecute.onFinish(b);
    }

}
