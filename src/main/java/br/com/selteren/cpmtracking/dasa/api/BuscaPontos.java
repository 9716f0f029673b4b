/*
 * Downloads the stops (pontos) of the current movement and their pickup items, and merges them
 * into the local database without duplicating what is already stored. The constructor snapshots
 * idMov, idRota and tipoOperacao from SharedUtils. run starts SyncPontosTask on the thread pool;
 * its doInBackground posts idMov, prunes history rows of other movements, then walks each ponto
 * and its items using conferirPonto, conferirPontoHist and the two item lookups. After the loop it
 * removes duplicate pontos, stores the total count and marks the pontos as synced, and
 * onPostExecute hands "ok" or "erro" to the listener in a Bundle.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistorico;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistoricoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscaPontos extends JsonUtils {

    private final ListenerOnExecute mListenerOnExecute;

    private final String PATH = "buscaPontos_v6.php";
    private final SharedUtils sp;

    private final Context mContext;
    private final int mIdMov;
    private final int mIdRota;
    private final int mTipoOperacao;
    /**
     * Every ponto built from the response starts in this state, but an already stored ponto is not
     * rewritten, so it keeps its current state.
     */
    private final int mSituacaoInicial = Global.ST_PONTO_SEM_ATENDIMENTO;

    public BuscaPontos(Context context, ListenerOnExecute listener) {
        this.mContext = context;
        this.mListenerOnExecute = listener;

        sp = new SharedUtils(mContext);
        // These values are read once here, so changes made in SharedUtils after construction are
        // not seen by run.
        mIdMov = sp.getIdMov();
        mIdRota = sp.getIdRota();
        mTipoOperacao = sp.getTipoOperacao();
    }

    private HashMap<String, String> setHashMap() {
        HashMap<String, String> params = new HashMap<>();
        params.put("idMov", String.valueOf(mIdMov));
        return params;
    }

    public void run() {
        new SyncPontosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private class SyncPontosTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                // onLoading is invoked from the pool thread with a null Bundle, before the network
                // call starts.
                mListenerOnExecute.onLoading(null);

                String result = NetUtils.performPostCall(getUrl(mContext, PATH), setHashMap());
                JSONObject jsonObject = new JSONObject(result);

                if (confereString(jsonObject, "pontos")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("pontos");
                    boolean inserido;

                    // Runs before the loop so that conferirPontoHist can only match history rows
                    // of the current idMov.
                    limparHistoricoAntigo();

                    // CADA PONTO
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Ponto ponto = new Ponto();

                        ponto.setIdMov(mIdMov);
                        ponto.setIdRota(mIdRota);
                        ponto.setTipoOperacaoRota(mTipoOperacao);
                        ponto.setSituacao(mSituacaoInicial);
                        ponto.setIdSol(getInt(jsonObject, "idSol"));
                        ponto.setIdPonto(getInt(jsonObject, "idPonto"));
                        ponto.setIdRotaPonto(getInt(jsonObject, "idRotaPonto"));
                        ponto.setPonto(getString(jsonObject, "ponto"));
                        ponto.setEndereco(getString(jsonObject, "endereco"));
                        ponto.setBairro(getString(jsonObject, "bairro"));
                        ponto.setCidade(getString(jsonObject, "cidade"));
                        ponto.setColeta(getInt(jsonObject, "coleta"));
                        ponto.setEntrega(getInt(jsonObject, "entrega"));
                        ponto.setTipoPonto(getInt(jsonObject, "tipoPonto"));
                        ponto.setdZero(getInt(jsonObject, "dZero"));
                        ponto.setJanelaInicio(getString(jsonObject, "janelaInicio"));
                        ponto.setJanelaFim(getString(jsonObject, "janelaFim"));
                        ponto.setComplemento(getString(jsonObject, "complemento"));
                        ponto.setTipoOperacao(getInt(jsonObject, "tipoOperacao"));
                        ponto.setTipoLocal(getInt(jsonObject, "tipoLocal"));
                        ponto.setCaixa(getInt(jsonObject, "coletaCaixaPonto"));
                        ponto.setClienteSolicita(getInt(jsonObject, "clienteSolicita"));
                        ponto.setIdRequisicao(getInt(jsonObject, "idRequisicao"));

                        // CONFERE SE PONTO JÁ EXISTE
                        if(conferirPonto(ponto.getIdMov(), ponto.getIdSol(), ponto.getTipoPonto())){
                            inserido = true;
                        }else{
                            // PONTO NÃO EXISTE, CONFERE SE ESTÁ NO HISTÓRICO
                            if(conferirPontoHist(ponto.getIdMov(), ponto.getIdSol())){
                                inserido = false;
                            }else{
                                // SE NÃO ESTIVER, INSERE NO BANCO DE PONTOS E NO HISTÓRICO
                                PontoModel.inserir(mContext, ponto);
                                PontoRotaHistoricoModel.inserir(mContext, new PontoRotaHistorico(
                                        sp.getIdMov(),
                                        ponto.getIdRotaPonto(),
                                        ponto.getIdSol(),
                                        ponto.getTipoOperacao()
                                ));
                                inserido = true;
                            }
                        }

                        // SE PONTO JÁ EXISTIR OU TIVER SIDO INSERIDO AGORA
                        if(inserido){
                            // Items are read only for private or mixed pontos that carry an
                            // "itens" key. The ponto's object is fetched again from jsonArray
                            // because jsonObject is reassigned to each item inside the loop below.
                            if((ponto.isPrivado() || ponto.isMista()) && confereString(jsonArray.getJSONObject(i), "itens")) {
                                JSONArray jsonArrayItem = jsonArray.getJSONObject(i).getJSONArray("itens");
                                // CADA ITEM DO PONTO ATUAL
                                for (int j = 0; j < jsonArrayItem.length(); j++) {
                                    jsonObject = jsonArrayItem.getJSONObject(j);
                                    Objeto objeto = new Objeto();

                                    objeto.setIdMov(mIdMov);
                                    objeto.setTipoOperacao(mTipoOperacao);
                                    objeto.setIdPonto(ponto.getIdPonto());
                                    objeto.setIdRotaPonto(ponto.getIdRotaPonto());
                                    // Items from the server are stored as pickups (COLETA) in the
                                    // initial registration state, with semEtiqueta set to 0.
                                    objeto.setSemEtiqueta(0);
                                    objeto.setTipo(Global.COLETA);
                                    objeto.setSituacao(Global.ST_CADASTRO_INICIAL);
                                    objeto.setNumObjeto(getString(jsonObject, "codigo"));
                                    objeto.setIdSol(getInt(jsonObject, "idSol"));
                                    objeto.setNumCaixa(getString(jsonObject, "numCaixa"));
                                    objeto.setIdSolItens(getInt(jsonObject, "idSolItens"));
                                    objeto.setTipoItemPrivado(getInt(jsonObject, "tipoItemPrivado"));

                                    // INSERE O ITEM (DE CAIXA OU NÃO) APENAS SE AINDA NÃO EXISTIR
                                    if(confereString(jsonObject, "numCaixa")){
                                        if(getCaixaByNumObjetoNumCaixaTipoRotaPonto(objeto)){
                                            ObjetoModel.inserir(mContext, objeto);
                                        }
                                    }else{
                                        if(getObjetoByNumObjetoTipoRotaPonto(objeto)){
                                            ObjetoModel.inserir(mContext, objeto);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Runs after the loop, so duplicates from the whole response are removed
                    // before the stored pontos are counted as the movement total.
                    PontoModel.limparPontosDuplicados(mContext, sp.getIdMov());
                    sp.setQtdeTotal(PontoModel.countPontos(mContext, sp.getIdMov()));
                    // Set only when the "pontos" key passed confereString; a response without it
                    // still returns "ok" but leaves the count and the flag untouched.
                    sp.setPontosSincronizados(true);
                }
                return "ok";
            } catch (JSONException e) {
                e.printStackTrace();
                return "erro";
            }
        }

        protected void onPostExecute(String s) {
            Bundle bundle = new Bundle();
            bundle.putString("retorno", s);
            mListenerOnExecute.onFinish(bundle);
        }
    }

    /**
     * For example, a stored ponto whose tipoPonto equals TP_PONTO_INICIAL still yields false, so
     * the caller goes on to the history check.
     */
    private boolean conferirPonto(int idMov, int idSol, int tipoPonto){
        Ponto ponto = PontoModel.getPontoByIdIdMovAndIdSol(mContext, idMov, idSol);

        // SE O TIPO DE PONTO NÃO FOR 1 E SE JÁ EXISTIR FICA TRUE
        return tipoPonto != Global.TP_PONTO_INICIAL && ponto != null;
    }

    private boolean conferirPontoHist(int idMov, int idSol){
       return PontoRotaHistoricoModel.getPontoRotaHistoricoByIdMovAndIdSol(mContext, idMov, idSol) != null;
    }

    private void limparHistoricoAntigo(){
        // LIMPA DO HISTÓRICO OS PONTOS DE OUTROS MOVIMENTOS
        PontoRotaHistoricoModel.deletarTodosDiferenteByIdMov(mContext, mIdMov);
    }

    /**
     * Returns true when no matching box item exists, which is the condition for inserting it;
     * despite the getter-like name, true means absent.
     */
    private boolean getCaixaByNumObjetoNumCaixaTipoRotaPonto(Objeto o){
         return ObjetoModel.getCaixaByNumObjetoNumCaixaTipoRotaPonto(mContext, o.getNumObjeto(), o.getNumCaixa(), Global.COLETA,
                o.getIdSol(), o.getTipoOperacao(), o.getIdMov()) == null;
    }

    /**
     * Same as the box check but without the box number: true means no matching item is stored, so
     * the caller inserts it.
     */
    private boolean getObjetoByNumObjetoTipoRotaPonto(Objeto o){
        return ObjetoModel.getObjetoByNumObjetoTipoRotaPonto(mContext, o.getNumObjeto(), Global.COLETA, o.getIdSol(), o.getTipoOperacao(), o.getIdMov()) == null;
    }
}
