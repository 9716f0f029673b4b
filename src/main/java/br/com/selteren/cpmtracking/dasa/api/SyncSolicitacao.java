/*
 * Uploads one finished point per run to the server and, once the server accepts it, marks the
 * local records as synchronized and deletes a movement's data when all of its points are synced.
 * run() loads the point, then loads its supply, labeler and object lists into fields.
 * syncMovimentacao() turns the point and those lists into a flat form map with nested JSON
 * strings, and picks an endpoint from the route sign and the point type. The request is
 * asynchronous, and validaSyncMovimentacao() updates the database from the response callback.
 * Progress and the outcome reach the ListenerOnExecute as Bundles: onLoading carries a message,
 * and onFinish carries an error or success status.
 */
package br.com.selteren.cpmtracking.dasa.api;

import android.content.Context;
import android.os.Bundle;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.caixa.CaixaModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.ObjetoEtiquetadora;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHist;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistModel;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico.PontoRotaHistoricoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Classe responsavel por Sincronizar as solicitações que ainda não foram executadas com sucesso
 */
public class SyncSolicitacao extends JsonUtils {

    /**
     * Values stored under STR_STATUS in the Bundle passed to onFinish: 0 means error and 1 means
     * success.
     */
    public final static int STATUS_ERRO = 0;
    public final static int STATUS_SUCESSO = 1;
    /**
     * Bundle keys: STR_MENSAGEM holds the progress text given to onLoading, and STR_STATUS holds
     * the final status given to onFinish.
     */
    public final static String STR_MENSAGEM = "mensagem";
    public final static String STR_STATUS = "status";

    private final SharedUtils sp;
    /**
     * Retrofit service from ApiUtils.getAPIServiceImg; each sync* method used below returns a
     * Call<String> for one endpoint.
     */
    private final RetrofitApi api;
    private final ListenerOnExecute mListener;
    private final Context mContext;
    /**
     * The point synchronized in the current run. verificaMov sets it and every later step reads
     * it, so it must be non-null before any load or build method runs.
     */
    private Ponto ponto;
    // Dados da Movimentação
    private List<Objeto> objetos;
    /**
     * Filled by run before the request is built. syncMovimentacao and the JSON builders call
     * size() on these lists, so the loads must come first.
     */
    private List<ObjetoInsumo> entregaInsumos;
    private List<ObjetoEtiquetadora> entregaEtiquetadora;
    /**
     * Error notes appended by the JSON builders when one of them fails. The field is reset at the
     * start of each build and sent to the server under the key logJobService.
     */
    private String logJobService = "";
    /**
     * True when the loaded objects are the delivered ones. It decides which read date, read code
     * and material occurrence the item JSON sends, and which sync flag is set after success.
     */
    private boolean processoEntrega = false;

    // Construtor para inicializar a classe
    public SyncSolicitacao(Context context, ListenerOnExecute listener) {
        // The context serves the preferences, the online check and every database call, and the
        // listener receives every progress and finish Bundle.
        mContext = context;
        mListener = listener;

        sp = new SharedUtils(mContext);
        api = ApiUtils.getAPIServiceImg(mContext);
    }

    /**
     * Makes one sync attempt for at most one point. When no point is pending or the device is
     * offline, the run reports success because there is nothing to send yet. Otherwise the lists
     * are loaded and the request is started, and the outcome arrives later through onFinish from
     * the network callback.
     */
    public void run() {
        // verificaMov runs first, so ponto is loaded even when the device is offline; because of
        // &&, the online check is skipped when no point is pending.
        if (verificaMov() && Utils.isOnline(mContext)) {
            setBundleLoading("Sol \u2192 Ponto.: " + ponto.getIdSol() + " \u2192 " + ponto.getPonto());

            // These three loads must come before syncMovimentacao, which reads the lists and
            // processoEntrega while it builds the request.
            getEntregaInsumos();
            getEntregaEtiquetadoras();
            getObjetos();

            syncMovimentacao();
        } else {
            setBundleSuccess();
        }
    }

    public boolean verificaMov() {

        // Picks one finished point that is allowed to sync and replaces ponto on every call; the
        // method returns true only when such a point was found.
        ponto = PontoModel.getPontoFinalizado(mContext, Global.ST_PONTO_FINALIZADO, Global.PERMITIR_SINCRONIA);

        if (ponto != null) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Builds a flat string map of the point's fields plus nested JSON strings for items, supplies,
     * labelers and photos, then chooses the endpoint and sends the request asynchronously. The
     * method returns before the response arrives. The outcome reaches the listener from onResponse
     * or onFailure, or directly from here when no call can be made.
     */
    private void syncMovimentacao() {

        try {

            // Cleared so that only the errors from this build are sent; the JSON builders below
            // append to it.
            logJobService = "";

            //--------------------------------------------------------
            // Sincroniza os objetos ainda não sincronizados
            //--------------------------------------------------------
            HashMap<String, String> hashMap = new HashMap<>();

            //----------------------------------------------------
            //Informações Controle
            //----------------------------------------------------
            hashMap.put("numCel", String.valueOf(sp.getNumCel()));
            // Numeric fields are turned into strings with String.valueOf, so a value of 0 is sent
            // as "0" rather than left out.
            hashMap.put("idCel", String.valueOf(sp.getIdCel()));

            //----------------------------------------------------
            //Informações de Sincronização da Movimentação
            //----------------------------------------------------
            hashMap.put("idMov", String.valueOf(ponto.getIdMov()));
            hashMap.put("idSol", String.valueOf(ponto.getIdSol()));
            hashMap.put("idPonto", String.valueOf(ponto.getIdPonto()));
            hashMap.put("idRotaPonto", String.valueOf(ponto.getIdRotaPonto()));
            hashMap.put("entregador", sp.getNomeEntregador());
            hashMap.put("nomeRecebe", ponto.getNome());
            hashMap.put("rgRecebe", ponto.getRg());
            hashMap.put("awb", ponto.getAwb());
            hashMap.put("operacaoMobile", ponto.getOperacaoMobile());
            hashMap.put("dtChegada", ponto.getHorarioChegada());
            hashMap.put("dtAtend", ponto.getHorarioInicioAtendimento());
            hashMap.put("dtSaida", ponto.getHorarioFim());
            hashMap.put("latIni", ponto.getLatitudeInicio());
            hashMap.put("lonIn", ponto.getLongitudeInicio());
            hashMap.put("latFim", ponto.getLatitudeFim());
            hashMap.put("lonFim", ponto.getLongitudeFim());
            hashMap.put("idOcorrencia", String.valueOf(ponto.getIdOcorrencia()));
            hashMap.put("ocorrencia", ponto.getOcorrencia());
            hashMap.put("coleta", String.valueOf(ponto.getColeta()));
            hashMap.put("entrega", String.valueOf(ponto.getEntrega()));
            hashMap.put("tipoPonto", String.valueOf(ponto.getTipoPonto()));
            hashMap.put("tipoLocal", String.valueOf(ponto.getTipoLocal()));
            hashMap.put("tipoOperacao", String.valueOf(ponto.getTipoOperacao()));
            hashMap.put("dtPosicaoCacheInicio", ponto.getDtPosicaoCacheInicio());
            hashMap.put("dtPosicaoCacheFim", ponto.getDtPosicaoCacheFim());
            hashMap.put("ordemExecucao", String.valueOf(ponto.getOrdemExecucao()));
            hashMap.put("refeito", String.valueOf(ponto.getRefeito()));

            hashMap.put("nomeRecebeMalote", ponto.getNomeMalote());
            hashMap.put("rgRecebeMalote", ponto.getRgMalote());
            hashMap.put("operacaoMobileMalote", ponto.getOperacaoMobileMalote());
            hashMap.put("operacaoMobileInsumo", ponto.getOperacaoMobileInsumo());


            // JSON Coletas / Entregas
            hashMap.put("itens", getJsonObjetos());

            // JSON Insumos
            hashMap.put("insumos", getJsonInsumos());

            // JSON Etiquetadora
            hashMap.put("etiquetadoras", getJsonEtiquetadoras());

            // The same point and movement ids are sent a second time under the Mat keys.
            hashMap.put("idPontoMat", String.valueOf(ponto.getIdPonto()));
            hashMap.put("idMovMat", String.valueOf(ponto.getIdMov()));

            // Photos are fetched by movement id and photo type, so every photo of that type in the
            // movement is sent, not only this point's photos. Each call returns a JSON object
            // string such as {"romaneio":[...]}, and an empty list still gives an object with an
            // empty array.
            hashMap.put("romaneio", getJsonFotoHist(Global.FOTO_ROMANEIO, "romaneio"));

            // Only the first supply entry's receiver name, rg and mobile operation are sent. When
            // there are no entries, these keys are absent from the map.
            if (entregaInsumos.size() > 0) {
                hashMap.put("nomeRecebeMat", entregaInsumos.get(0).getNomeRecebe());
                hashMap.put("rgRecebeMat", entregaInsumos.get(0).getRgRecebe());
                hashMap.put("operacaoMobileMat", entregaInsumos.get(0).getOperacaoMobile());
            }

            // Labelers follow the same rule: only the first entry is used, and the keys are absent
            // when the list is empty.
            if (entregaEtiquetadora.size() > 0) {
                hashMap.put("nomeRecebeEtiquetadora", entregaEtiquetadora.get(0).getNomeRecebe());
                hashMap.put("rgRecebeEtiquetadora", entregaEtiquetadora.get(0).getRgRecebe());
                hashMap.put("operacaoMobileEtiquetadora", entregaEtiquetadora.get(0).getOperacaoMobile());
            }

            hashMap.put("fotosPontoOcorrencia", getJsonFotoHist(Global.FOTO_PONTO_OCORRENCIA, "fotos"));

            if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
                // Enviar fotos de Caixa Danificada (Tipo foto = 1) e Carro Vazio (Tipo foto = 3)

                hashMap.put("caixaDanificada", getJsonFotoHist(Global.FOTO_CAIXA_DANIFICADA, "caixaDanificada"));
                hashMap.put("carroVazio", getJsonFotoHist(Global.FOTO_CARRO_VAZIO, "carroVazio"));

                // Only a final point adds the two photo groups and the odometer reading.
                hashMap.put("odometroFinal", ponto.getOdometroFinal());

                // The stored folhaRotina text itself is not sent. A non-empty value becomes the
                // flag "1", and the point's own mobile operation is reused as operacaoMobileFolha.
                if (!ponto.getFolhaRotina().equals("")) {
                    hashMap.put("folhaRotina", "1");
                    hashMap.put("operacaoMobileFolha", ponto.getOperacaoMobile());
                }
            }

            // Added last because the JSON builders above append their error notes to
            // logJobService; adding it earlier would send an incomplete log.
            hashMap.put("logJobService", logJobService);

            Call<String> call = null;

            // The sign of idRota picks the endpoint family: positive uses the regular endpoints,
            // negative uses the dedicated ones. The checks run in order and the first matching
            // type wins. If idRota is 0 or no type matches, call stays null, nothing is enqueued
            // and the listener is told of an error.
            if (ponto.getIdRota() > 0) {
                if (ponto.isApoio()) {
                    call = api.syncMovApoio(hashMap);
                } else if (ponto.isPrivado()) {
                    call = api.syncMovPrivado(hashMap);
                } else if (ponto.isHub()) {
                    call = api.syncMovHub(hashMap);
                } else if (ponto.isPublico()) {
                    call = api.syncMovPublico(hashMap);
                } else if (ponto.isPublicoCaixa()) {
                    call = api.syncMovPublicoCaixa(hashMap);
                } else if (ponto.isInsumo()) {
                    call = api.syncMovInsumo(hashMap);
                } else if (ponto.isMista()) {
                    // A mixed point goes to syncMovPrivado when it is a mixed box or the final
                    // point, and to syncMovApoio otherwise.
                    if (ponto.isMistaCaixa() || ponto.isPontoFinal()) {
                        call = api.syncMovPrivado(hashMap);
                    } else {
                        call = api.syncMovApoio(hashMap);
                    }
                }
            } else if (ponto.getIdRota() < 0) {
                if (ponto.isApoio()) {
                    call = api.syncDedicadoMovApoio(hashMap);
                } else if (ponto.isPrivado()) {
                    call = api.syncDedicadoMovPrivado(hashMap);
                } else if (ponto.isHub()) {
                    call = api.syncDedicadoMovHub(hashMap);
                } else if (ponto.isPublico()) {
                    call = api.syncDedicadoMovPublico(hashMap);
                } else if (ponto.isPublicoCaixa()) {
                    call = api.syncDedicadoMovPublicoCaixa(hashMap);
                }
            }

            if (call != null) {
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The request body is reported as a loading message before the status is
                        // checked, so it appears for both failed and successful replies.
                        setBundleLoading("Dados \u2192 Ponto.: " + call.request().body());

                        // A non-2xx reply ends the run as an error without touching any local
                        // record, so the point keeps its current sync state.
                        if (!response.isSuccessful()) {
                            setBundleErro();
                            return;
                        }

                        String result = response.body();

                        validaSyncMovimentacao(result);
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // The exception message takes the place of the request body in the
                        // progress text, and no local record changes.
                        setBundleLoading("Dados \u2192 Ponto.: " + t.getMessage());
                        setBundleErro();
                    }
                });
            } else {
                setBundleErro();
            }

        } catch (Exception e) {
            // An exception while building the request sends no request and ends the run as an
            // error.
            e.printStackTrace();
            setBundleErro();
        }
    }


    /**
     * Atualiza a situação e sincronização dos objetos
     */
    private void atualizarSituacaoAndSincronia() {

        // Marca objeto como finalizado
        for (Objeto objeto : objetos) {
            // When both flags are 1, getObjetos() loaded the delivered objects, so delivery wins
            // here too.
            if (ponto.getColeta() == 1 && !processoEntrega) {
                // Runs only after the server has accepted the point. A collection sets each
                // object's collection flag, and a delivery sets its delivery flag. An object
                // becomes finalized only when both flags are synced: for example, an object whose
                // collection was synced earlier and that is now delivered reaches ST_FINALIZADA
                // here.
                objeto.setSincronizarColeta(Global.OBJETO_SINCRONIZADO);
            } else if (ponto.getEntrega() == 1) {
                objeto.setSincronizarEntrega(Global.OBJETO_SINCRONIZADO);

                // Objects numbered KEY_CAIXA_PUBLICO_VAZIO or KEY_FAKE also get their collection
                // flag, so a delivery alone lets them reach the finalized state below.
                if (objeto.getNumObjeto().equals(Global.KEY_CAIXA_PUBLICO_VAZIO) || objeto.getNumObjeto().equals(Global.KEY_FAKE)) {
                    objeto.setSincronizarColeta(Global.OBJETO_SINCRONIZADO);
                }
            }

            // atualiza como finalizado
            if (objeto.getSincronizarColeta() == Global.OBJETO_SINCRONIZADO && objeto.getSincronizarEntrega() == Global.OBJETO_SINCRONIZADO) {
                objeto.setSituacao(Global.ST_FINALIZADA);
            }

            // Saved for every object in the list, even when no flag changed.
            ObjetoModel.atualizar(mContext, objeto);  // atualiza.
        }

    }


    /**
     * Valida resultado da requisição
     *
     * @param result result
     */
    private void validaSyncMovimentacao(String result) {
        // resposta do servidor == OK
        if (result != null && result.equals("OK")) {
            // Marca como sincronizado o ponto
            ponto.setSincronizar(Global.SINCRONIA_FINALIZADA);
            // Only a body equal to "OK" counts as success; a null body or any other text is an
            // error. The point is saved before the counts below are taken, so it is already
            // counted as finished and synced when they are compared.
            PontoModel.atualizar(mContext, ponto);  // salva no banco de dados

            atualizarSituacaoAndSincronia();

            // Deleta registros caso todos os pontos da movimentação estejam finalizados
            if (PontoModel.countPontosByIdMov(mContext, ponto.getIdMov()) == PontoModel.countPontosBySituacaoSincronizar(mContext, ponto.getIdMov(), Global.ST_PONTO_FINALIZADO, Global.SINCRONIA_FINALIZADA)) {
                // Deleta os Dados do Banco de Dados
                int idMov = ponto.getIdMov();
                // Example: a movement has 3 points and 2 are already synced; once this one is
                // saved, both counts are 3 and the movement's rows in the tables below are
                // deleted, including the object updates just saved. With only 2 of 3 synced, the
                // data stays for the remaining point. Object photos are removed only when they are
                // in ST_FOTO_EM_ANALISE.
                ObjetoModel.deletarTodosByIdMov(mContext, idMov);
                CaixaModel.deletarTodosByIdMov(mContext, idMov);
                FotoCompletaModel.deletarFotoByIdMov(mContext, idMov);
                FotosHistModel.deletarByIdMov(mContext, idMov);
                FotoObjetoModel.deletarByIdMovAndSituacao(mContext, idMov, Global.ST_FOTO_EM_ANALISE);
                ObjetoInsumoModel.deletarTodosByIdMov(mContext, idMov);
                EtiquetadoraModel.deletarByIdMov(mContext, idMov);
                PontoRotaHistoricoModel.deletarTodosByIdMov(mContext, idMov);
                PontoModel.deletarTodosByIdMov(mContext, idMov);
            }

            // callback
            setBundleSuccess();
        } else {
            // callback
            setBundleErro();
        }

    }


    /**
     * Wraps the movement's photos of one type in a JSON object under the given name and returns it
     * as text; each entry carries idSol, operacaoMobile and tipoFoto. On JSONException it returns
     * an empty string and adds a note to logJobService, and the request is still sent.
     */
    private String getJsonFotoHist(int tipoFoto, String jsonName) {
        try {
            JSONObject obj = new JSONObject();

            JSONArray fotos = new JSONArray();

            List<FotosHist> fotosHist = FotosHistModel.listarFotoHistByTipoFoto(mContext, ponto.getIdMov(), tipoFoto);

            for (FotosHist foto : fotosHist) {
                JSONObject pass = new JSONObject();
                pass.put("idSol", foto.getIdSol());
                pass.put("operacaoMobile", foto.getOperacaoMobile());
                pass.put("tipoFoto", foto.getTipoFoto());

                fotos.put(pass);
            }
            obj.put(jsonName, fotos);

            // Concatenating with "" calls JSONObject.toString(), which gives compact JSON text.
            return obj + "";
        } catch (JSONException e) {
            e.printStackTrace();

            logJobService += "Erro ao gerar Json Foto Hist| ";
            return "";
        }
    }


    /**
     * Builds one entry per loaded object, with some fields depending on the point type, and wraps
     * the array as {"itens":[...]}. An empty object list gives an empty array, not an empty
     * string. Any exception, not only JSONException, returns "" and adds a note to logJobService,
     * and the request still goes out with an empty itens value.
     */
    private String getJsonObjetos() {
        try {
            JSONObject obj = new JSONObject();

            JSONArray itens = new JSONArray();

            for (Objeto objeto : objetos) {
                JSONObject pass = new JSONObject();
                // processoEntrega selects the delivery read date and code instead of the
                // collection ones; the same choice applies to codLeitura and ocorrMaterial below.
                pass.put("dtLeitura", processoEntrega ? objeto.getDtLeituraEntrega() : objeto.getDtLeitura());
                pass.put("operacaoMobileObjeto", objeto.getOperacaoMobileObjeto());
                pass.put("tipoOperacao", String.valueOf(objeto.getTipoOperacao()));
                pass.put("idSol", objeto.getIdSol());
                pass.put("semLeitura", String.valueOf(objeto.getSemLeitura()));
                pass.put("codLeitura", processoEntrega ? objeto.getCodLeituraEntrega() : objeto.getCodLeitura());
                pass.put("idSolItens", String.valueOf(objeto.getIdSolItens()));
                pass.put("naoPrevisto", String.valueOf(objeto.getNaoPrevisto()));

                // Temperatura
                pass.put("temperatura", objeto.getTemperatura());
                pass.put("tipoTemperatura", objeto.getTipoTemperatura());
                pass.put("idTipoTemperatura", String.valueOf(objeto.getIdTipoTemperatura()));

                pass.put("tipoTemperaturaCaixa", objeto.getTipoTemperaturaCaixa());
                pass.put("temperaturaRecusada", objeto.getTemperaturaRecusada());

                if (objeto.isApio()) {
                    pass.put("ocorrMaterial", processoEntrega ? objeto.getOcorrMaterialEntrega() : objeto.getOcorrMaterial());
                }

                // tipoItemPrivado is sent as a string, and only for privado, hub or mista caixa
                // points.
                if (ponto.isPrivado() || ponto.isHub() || ponto.isMistaCaixa()) {
                    pass.put("tipoItemPrivado", objeto.getTipoItemPrivado() + "");
                }

                // numLacre is left out of the entry when it is empty.
                if (!objeto.getNumLacre().equals("")) {
                    pass.put("numLacre", objeto.getNumLacre());
                }

                // An object whose tipo is neither ENTREGA nor COLETA gets no tipo key.
                if (objeto.getTipo() == Global.ENTREGA) {
                    pass.put("tipo", "E");
                } else if (objeto.getTipo() == Global.COLETA) {
                    pass.put("tipo", "C");
                }

                // The occurrence edit fields are sent only for delivery points.
                if (ponto.isEntrega()) {
                    pass.put("finalizadoComOcorrencia", objeto.getFinalizadoComOcorrencia());
                    pass.put("ocorrenciaEdicao", objeto.getOcorrEdicao());
                    pass.put("idOcorrenciaEdicao", objeto.getIdOcorrEdicao());
                }

                // Verifica se o ojeto ou caixa foi editado
                String etiqueta = "";
                String novaEtiqueta = "";
                String numCaixa = "";

                // Indica se é uma caixa ou objeto
                int tipoItemEdicao = 0;//--> Objeto

                // There are three cases. With no edit code, etiqueta is the object number and
                // novaEtiqueta is empty. With an edit code and no box, the edit code goes out as
                // etiqueta and the object number as novaEtiqueta: edit "B" on object "A" sends
                // etiqueta "B" and novaEtiqueta "A". With both an edit code and a box number,
                // etiqueta is the object number, novaEtiqueta the box number, numCaixa the edit
                // code, and tipoItemEdicao is 1.
                if (!objeto.getCodBarrasEdicao().equals("")) {
                    if (!objeto.getNumCaixa().equals("")) {
                        etiqueta = objeto.getNumObjeto();
                        novaEtiqueta = objeto.getNumCaixa();
                        numCaixa = objeto.getCodBarrasEdicao();

                        //Indica se é uma caixa ou objeto
                        tipoItemEdicao = 1;//--> Caixa
                    } else {
                        etiqueta = objeto.getCodBarrasEdicao();
                        novaEtiqueta = objeto.getNumObjeto();
                        numCaixa = objeto.getNumCaixa();
                    }
                } else {
                    etiqueta = objeto.getNumObjeto();
                    novaEtiqueta = "";
                    numCaixa = objeto.getNumCaixa();
                }

                pass.put("etiqueta", etiqueta);
                pass.put("numCaixa", numCaixa);
                pass.put("novaEtiqueta", novaEtiqueta);
                pass.put("tipoItemEdicao", tipoItemEdicao);

                pass.put("situacaoMobile", objeto.getSituacao());

                // A point that is both a collection and a delivery gets both idSolColeta and
                // idSolEntrega.
                if (ponto.isColeta()) {
                    pass.put("idSolColeta", objeto.getIdSol());
                }

                if (ponto.isEntrega()) {
                    pass.put("idSolEntrega", objeto.getIdSolEntrega());
                }

                itens.put(pass);

            }

            obj.put("itens", itens);


            return obj + "";

        } catch (Exception e) {

            e.printStackTrace();

            logJobService += "Erro ao gerar Json Objetos| ";
            return "";
        }

    }


    /**
     * Unlike the photo and item builders, an empty list returns "" instead of a JSON object with
     * an empty array. A failure also returns "", but it adds a note to logJobService.
     */
    private String getJsonInsumos() {
        try {
            if (entregaInsumos.size() > 0) {
                JSONObject obj = new JSONObject();

                JSONArray insumos = new JSONArray();
                for (ObjetoInsumo item : entregaInsumos) {
                    JSONObject pass = new JSONObject();
                    pass.put("dtEntregaMat", item.getDtEntrega());
                    pass.put("hrEntregaMat", item.getHrEntrega());
                    pass.put("finalizadoComOcorrencia", item.getFinalizadoComOcorrencia());
                    pass.put("idOcorrenciaEdicao", item.getIdOcorrEdicao());
                    pass.put("ocorrenciaEdicao", item.getOcorrEdicao());

                    // Verifica se o insumo foi editado
                    String codigo = "";
                    String novoCodigo = "";
                    // An edited supply sends its edit code as codigo and its current code as
                    // novoCodigo; an unedited one sends its current code as codigo and leaves
                    // novoCodigo empty.
                    if (!item.getCodBarrasEdicao().equals("")) {
                        codigo = item.getCodBarrasEdicao();
                        novoCodigo = item.getCodigo();
                    } else {
                        codigo = item.getCodigo();
                    }
                    pass.put("codigo", codigo);
                    pass.put("novoCodigo", novoCodigo);

                    insumos.put(pass);
                }
                obj.put("insumos", insumos);
                return obj + "";
            }


        } catch (Exception e) {
            e.printStackTrace();
            logJobService += "Erro ao gerar Json Insumos| ";
        }
        return "";

    }


    /**
     * Follows the same empty and failure rules as getJsonInsumos; each entry sends the code plus
     * the delivery date and hour under the Mat keys.
     */
    private String getJsonEtiquetadoras() {
        try {

            if (entregaEtiquetadora.size() > 0) {
                JSONObject obj = new JSONObject();

                JSONArray etiquetadoras = new JSONArray();
                for (ObjetoEtiquetadora etiquetadora : entregaEtiquetadora) {
                    JSONObject pass = new JSONObject();
                    pass.put("codigo", etiquetadora.getCodigo());
                    pass.put("dtEntregaMat", etiquetadora.getDtEntrega());
                    pass.put("hrEntregaMat", etiquetadora.getHrEntrega());

                    etiquetadoras.put(pass);
                }
                obj.put("etiquetadoras", etiquetadoras);
                return obj + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            logJobService += "Erro ao gerar Json Etiquetadoras| ";
        }
        return "";

    }


    /**
     * Busca Objetos de Insumo
     */
    private void getEntregaInsumos() {
        // Filtered only by the point's idSol and INSUMO_ENTREGA, not by movement, unlike the
        // labeler query below.
        entregaInsumos = ObjetoInsumoModel.listaObjetosInsumoNaoEntregueByIdSol(mContext, Global.INSUMO_ENTREGA, ponto.getIdSol());

    }

    /**
     * Busca Etiquetadoras
     */
    private void getEntregaEtiquetadoras() {
        entregaEtiquetadora = EtiquetadoraModel.listaByIdMovAndSituacaoAndIdSol(mContext, ponto.getIdMov(), Global.ETIQUETADORA_ENTREGA, ponto.getIdSol());
    }


    /**
     * Busca Objetos de Coleta e Entrega
     */
    private void getObjetos() {

        // When the point is both a collection and a delivery, the second check overwrites the
        // first, so the delivered objects are used and processoEntrega is true. When it is
        // neither, objetos and processoEntrega keep their previous values, which are null and
        // false on a new instance.
        if (ponto.isColeta()) {
            processoEntrega = false;
            objetos = ObjetoModel.listarObejtosColetadosByIdSol(mContext, ponto.getIdMov(), ponto.getIdSol());
        }
        if (ponto.isEntrega()) {
            processoEntrega = true;
            objetos = ObjetoModel.listarObejtosEntreguesByIdSol(mContext, ponto.getIdMov(), ponto.getIdSol());
        }

    }


    /**
     * Progress only: the Bundle carries a message and no status, and it may be sent more than once
     * in a run.
     */
    private void setBundleLoading(String mensagem) {
        Bundle bundle = new Bundle();
        bundle.putString(STR_MENSAGEM, mensagem);
        mListener.onLoading(bundle);
    }

    /**
     * The error and success Bundles carry only the STR_STATUS int and no message, so the listener
     * tells the outcome apart by that value.
     */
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
