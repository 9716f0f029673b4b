/*
 * Holds one stop of a route as a serializable bean: identifiers, address and contact text,
 * arrival, service and window times, start and end coordinates, the signature, nome and rg
 * captured at the stop, separate malote and insumo signature fields, an occurrence, and integer
 * flags for sending and sync state. Every text field starts as an empty string and every text
 * setter turns null into an empty string, so callers can use string methods on the values without
 * a null check. The boolean methods classify the stop only by comparing tipoOperacao, tipoLocal,
 * tipoPonto, caixa, coleta and entrega against Global constants or 1, so their answers change as
 * soon as those setters run. limparOcorrencias is the only method here that touches storage,
 * through PontoModel keyed by _id, and the two static methods turn operation and place codes into
 * display labels.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Ponto implements Serializable {

    /**
     * Local row key handed to PontoModel by limparOcorrencias; it has no initializer, so it is 0
     * until set_id runs, and a clear issued before that targets row 0.
     */
    private int _id;

    /**
     * Integer fields start at 0 and their setters store any value unchecked.
     */
    private int idSol = 0;
    private int idRotaPonto = 0;
    private int idPonto = 0;
    private int idRota = 0;
    private String ponto = "";
    private String complemento = "";
    private String endereco = "";
    private String bairro = "";
    private String cidade = "";
    private String contato = "";
    private String tipo = "";
    private String horarioChegada = "";
    private String horarioInicioAtendimento = "";
    private String horarioFim = "";
    private String janelaInicio = "";
    private String janelaFim = "";
    /**
     * coleta and entrega are read as flags only through equality with 1, so a stored 2 or -1
     * counts as false in isColeta and isEntrega.
     */
    private int coleta = 0;
    private int entrega = 0;
    private int situacao = 0;
    /**
     * Coordinates are kept as text, with empty meaning not yet recorded; nothing here parses them.
     */
    private String latitudeInicio = "";
    private String longitudeInicio = "";
    private String latitudeFim = "";
    private String longitudeFim = "";

    private String operacaoMobile = "";
    private String assinatura = "";
    private String nome = "";
    private String rg = "";
    private String posicaoCache = "";
    private String dtPosicaoCacheInicio = "";
    private String dtPosicaoCacheFim = "";

    /**
     * This pair is reset together in storage by limparOcorrencias, which sets them to 0 and an
     * empty string.
     */
    private int idOcorrencia = 0;
    private String ocorrencia = "";

    /**
     * True only when tipoPonto equals the final-point constant; with the default tipoPonto of 0
     * the result depends on that constant's value.
     */
    public boolean isPontoFinal() {
        return tipoPonto == Global.TP_PONTO_FINAL;
    }

    private int tipoPonto = 0;
    /**
     * Read by isNto and by the isMistaCaixa and isMistaLote split.
     */
    private int tipoLocal = 0;
    private String odometroFinal = "";
    /**
     * Drives isPrivado, isHub, isPublico, isPublicoCaixa, isInsumo, isApoio and isMista; those
     * constants are distinct case labels in getOperacao, so at most one of these seven methods is
     * true for any value.
     */
    private int tipoOperacao = 0;
    private int idMov = 0;
    private String awb = "";
    /**
     * Together with idRequisicao, gates liberarRegistroOrdemExecucao.
     */
    private int ordemExecucao = 0;
    private String folhaRotina = "";
    /**
     * Only the value 1 matters to isApoioConsolidacao.
     */
    private int caixa = 0;
    private int refeito = 0;
    private int privadoModificado = 0;
    private int prioridadeEnvio = 0;
    private int enviado = 0;
    private int tipoOperacaoRota = 0;
    private int clienteSolicita = 0;

    private int operacaoMalote = 0;
    private String nomeMalote = "";
    private String rgMalote = "";
    private String operacaoMobileMalote = "";
    private String assinaturaMalote = "";

    private int sincronizar = 0;

    private String assinaturaInsumo = "";

    private int dZero = 0;

    private String operacaoMobileInsumo = "";

    /**
     * No initializer, so Java's default 0 applies, matching the explicit zeros on the other
     * counters.
     */
    private int idRequisicao;


    public boolean isPrivado() {
        return tipoOperacao == Global.TP_OPE_PRIVADO;
    }

    public boolean isHub() {
        return tipoOperacao == Global.TP_OPE_PRIVADO_HUB;
    }

    public boolean isPublico() {
        return tipoOperacao == Global.TP_OPE_PUBLICO;
    }

    public boolean isPublicoCaixa() {
        return tipoOperacao == Global.TP_OPE_PUBLICO_CAIXA;
    }

    public boolean isInsumo() {
        return tipoOperacao == Global.TP_OPE_INSUMO;
    }

    public boolean isApoio() {
        return tipoOperacao == Global.TP_OPE_APOIO;
    }

    /**
     * Needs both conditions: an apoio stop with caixa 2, or a non-apoio stop with caixa 1, returns
     * false.
     */
    public boolean isApoioConsolidacao() {
        return isApoio() && caixa == 1;//Tem a execução da consolidação de lotes
    }

    public boolean isMista() {
        return tipoOperacao == Global.TP_OPE_MISTA;
    }

    /**
     * isMistaCaixa and isMistaLote split mista stops on one tipoLocal test, so for a mista stop
     * exactly one of them is true, and for any other stop both are false.
     */
    public boolean isMistaCaixa() {
        return isMista() && tipoLocal == Global.TP_LOCAL_UNIDADE_PRIVADO;
    }

    public boolean isMistaLote() {
        return isMista() && tipoLocal != Global.TP_LOCAL_UNIDADE_PRIVADO;
    }


    public boolean isNto() {
        return tipoLocal == Global.TP_LOCAL_NTO;
    }

    public boolean isEntrega() {
        return entrega == 1;
    }

    public boolean isColeta() {
        return coleta == 1;
    }

    /**
     * True for three cases: apoio, publico caixa, or mista whose tipoLocal is not the unidade
     * privado code; a mista stop at the unidade privado code returns false.
     */
    public boolean liberarTemperatura() {//Tipo da opercao apoio, publico caixa e Mista Lote
        return isApoio() || isPublicoCaixa() || isMistaLote();
    }

    /**
     * True only while both values are still 0; for example ordemExecucao 3 with idRequisicao 0
     * returns false, and so does ordemExecucao 0 with idRequisicao 7.
     */
    public boolean liberarRegistroOrdemExecucao() {
        return ordemExecucao == 0 && idRequisicao == 0;
    }

    /**
     * Sends the two cleared values with _id to PontoModel but leaves this object's idOcorrencia
     * and ocorrencia untouched, so a caller still holding it keeps reading the old occurrence
     * until it reloads or calls the setters.
     */
    public void limparOcorrencias(Context context) {
        // The keys repeat the field names of the occurrence pair.
        ContentValues contentValues = new ContentValues();
        contentValues.put("idOcorrencia", 0);
        contentValues.put("ocorrencia", "");

        PontoModel.atualizarByContentValues(context, _id, contentValues);
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getIdPonto() {
        return idPonto;
    }

    public void setIdPonto(int idPonto) {
        this.idPonto = idPonto;
    }

    public int getIdRotaPonto() {
        return idRotaPonto;
    }

    public void setIdRotaPonto(int idRotaPonto) {
        this.idRotaPonto = idRotaPonto;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }

    public String getPonto() {
        return ponto;
    }

    /**
     * Example: setPonto(null) stores "" so getPonto returns an empty string, not null; the other
     * text setters follow the same rule.
     */
    public void setPonto(String ponto) {
        this.ponto = ponto == null ? "" : ponto;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento == null ? "" : complemento;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco == null ? "" : endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro == null ? "" : bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade == null ? "" : cidade;
    }

    public String getContato() {
        return contato;
    }

    public void setContato(String contato) {
        this.contato = contato == null ? "" : contato;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo == null ? "" : tipo;
    }

    public String getHorarioChegada() {
        return horarioChegada;
    }

    public void setHorarioChegada(String horarioChegada) {
        this.horarioChegada = horarioChegada == null ? "" : horarioChegada;
    }

    public String getHorarioInicioAtendimento() {
        return horarioInicioAtendimento;
    }

    public void setHorarioInicioAtendimento(String horarioInicioAtendimento) {
        this.horarioInicioAtendimento = horarioInicioAtendimento == null ? "" : horarioInicioAtendimento;
    }

    public String getHorarioFim() {
        return horarioFim;
    }

    public void setHorarioFim(String horarioFim) {
        this.horarioFim = horarioFim == null ? "" : horarioFim;
    }

    public String getJanelaInicio() {
        return janelaInicio;
    }

    public void setJanelaInicio(String janelaInicio) {
        this.janelaInicio = janelaInicio == null ? "" : janelaInicio;
    }

    public String getJanelaFim() {
        return janelaFim;
    }

    public void setJanelaFim(String janelaFim) {
        this.janelaFim = janelaFim == null ? "" : janelaFim;
    }

    public int getColeta() {
        return coleta;
    }

    /**
     * Any int is stored; only 1 later reads as a coleta in isColeta.
     */
    public void setColeta(int coleta) {
        this.coleta = coleta;
    }

    public int getEntrega() {
        return entrega;
    }

    public void setEntrega(int entrega) {
        this.entrega = entrega;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getLatitudeInicio() {
        return latitudeInicio;
    }

    public void setLatitudeInicio(String latitudeInicio) {
        this.latitudeInicio = latitudeInicio == null ? "" : latitudeInicio;
    }

    public String getLongitudeInicio() {
        return longitudeInicio;
    }

    public void setLongitudeInicio(String longitudeInicio) {
        this.longitudeInicio = longitudeInicio == null ? "" : longitudeInicio;
    }

    public String getLatitudeFim() {
        return latitudeFim;
    }

    public void setLatitudeFim(String latitudeFim) {
        this.latitudeFim = latitudeFim == null ? "" : latitudeFim;
    }

    public String getLongitudeFim() {
        return longitudeFim;
    }

    public void setLongitudeFim(String longitudeFim) {
        this.longitudeFim = longitudeFim == null ? "" : longitudeFim;
    }

    public String getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(String assinatura) {
        this.assinatura = assinatura == null ? "" : assinatura;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome == null ? "" : nome;
    }

    public String getRg() {
        return rg;
    }

    public void setRg(String rg) {
        this.rg = rg == null ? "" : rg;
    }

    public String getPosicaoCache() {
        return posicaoCache;
    }

    public void setPosicaoCache(String posicaoCache) {
        this.posicaoCache = posicaoCache == null ? "" : posicaoCache;
    }

    public String getDtPosicaoCacheInicio() {
        return dtPosicaoCacheInicio;
    }

    public void setDtPosicaoCacheInicio(String dtPosicaoCacheInicio) {
        this.dtPosicaoCacheInicio = dtPosicaoCacheInicio == null ? "" : dtPosicaoCacheInicio;
    }

    public String getDtPosicaoCacheFim() {
        return dtPosicaoCacheFim;
    }

    public void setDtPosicaoCacheFim(String dtPosicaoCacheFim) {
        this.dtPosicaoCacheFim = dtPosicaoCacheFim == null ? "" : dtPosicaoCacheFim;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile == null ? "" : operacaoMobile;
    }

    public int getIdOcorrencia() {
        return idOcorrencia;
    }

    public void setIdOcorrencia(int idOcorrencia) {
        this.idOcorrencia = idOcorrencia;
    }

    public String getOcorrencia() {
        return ocorrencia;
    }

    public void setOcorrencia(String ocorrencia) {
        this.ocorrencia = ocorrencia == null ? "" : ocorrencia;
    }

    public int getTipoPonto() {
        return tipoPonto;
    }

    /**
     * Changing this flips isPontoFinal immediately; nothing else here reads it.
     */
    public void setTipoPonto(int tipoPonto) {
        this.tipoPonto = tipoPonto;
    }

    public String getOdometroFinal() {
        return odometroFinal;
    }

    public void setOdometroFinal(String odometroFinal) {
        this.odometroFinal = odometroFinal == null ? "" : odometroFinal;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public int getTipoLocal() {
        return tipoLocal;
    }

    /**
     * Changing this can move a mista stop between isMistaCaixa and isMistaLote and changes isNto.
     */
    public void setTipoLocal(int tipoLocal) {
        this.tipoLocal = tipoLocal;
    }

    public String getAwb() {
        return awb;
    }

    public void setAwb(String awb) {
        this.awb = awb == null ? "" : awb;
    }

    public int getOrdemExecucao() {
        return ordemExecucao;
    }

    public void setOrdemExecucao(int ordemExecucao) {
        this.ordemExecucao = ordemExecucao;
    }

    public String getFolhaRotina() {
        return folhaRotina;
    }

    public void setFolhaRotina(String folhaRotina) {
        this.folhaRotina = folhaRotina == null ? "" : folhaRotina;
    }

    public int getCaixa() {
        return caixa;
    }

    /**
     * Setting 1 turns an apoio stop into one for which isApoioConsolidacao is true.
     */
    public void setCaixa(int caixa) {
        this.caixa = caixa;
    }

    public int getRefeito() {
        return refeito;
    }

    public void setRefeito(int refeito) {
        this.refeito = refeito;
    }

    public int getPrivadoModificado() {
        return privadoModificado;
    }

    public void setPrivadoModificado(int privadoModificado) {
        this.privadoModificado = privadoModificado;
    }

    public int getPrioridadeEnvio() {
        return prioridadeEnvio;
    }

    public void setPrioridadeEnvio(int prioridadeEnvio) {
        this.prioridadeEnvio = prioridadeEnvio;
    }

    public int getEnviado() {
        return enviado;
    }

    public void setEnviado(int enviado) {
        this.enviado = enviado;
    }

    public int getTipoOperacaoRota() {
        return tipoOperacaoRota;
    }

    public void setTipoOperacaoRota(int tipoOperacaoRota) {
        this.tipoOperacaoRota = tipoOperacaoRota;
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    /**
     * The single input of seven classification methods and of liberarTemperatura, so setting it
     * changes all of their answers at once.
     */
    public void setTipoOperacao(int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public int getOperacaoMalote() {
        return operacaoMalote;
    }

    public void setOperacaoMalote(int operacaoMalote) {
        this.operacaoMalote = operacaoMalote;
    }

    public String getNomeMalote() {
        return nomeMalote;
    }

    public void setNomeMalote(String nomeMalote) {
        this.nomeMalote = nomeMalote == null ? "" : nomeMalote;
    }

    public String getRgMalote() {
        return rgMalote;
    }

    public void setRgMalote(String rgMalote) {
        this.rgMalote = rgMalote == null ? "" : rgMalote;
    }

    public String getOperacaoMobileMalote() {
        return operacaoMobileMalote;
    }

    public void setOperacaoMobileMalote(String operacaoMobileMalote) {
        this.operacaoMobileMalote = operacaoMobileMalote == null ? "" : operacaoMobileMalote;
    }

    public String getAssinaturaMalote() {
        return assinaturaMalote;
    }

    public void setAssinaturaMalote(String assinaturaMalote) {
        this.assinaturaMalote = assinaturaMalote == null ? "" : assinaturaMalote;
    }

    public int getClienteSolicita() {
        return clienteSolicita;
    }

    public void setClienteSolicita(int clienteSolicita) {
        this.clienteSolicita = clienteSolicita;
    }

    public String getAssinaturaInsumo() {
        return assinaturaInsumo;
    }

    public void setAssinaturaInsumo(String assinaturaInsumo) {
        this.assinaturaInsumo = assinaturaInsumo == null ? "" : assinaturaInsumo;
    }

    public int getSincronizar() {
        return sincronizar;
    }

    public void setSincronizar(int sincronizar) {
        this.sincronizar = sincronizar;
    }

    public int getdZero() {
        return dZero;
    }

    public void setdZero(int dZero) {
        this.dZero = dZero;
    }

    public String getOperacaoMobileInsumo() {
        return operacaoMobileInsumo;
    }

    public void setOperacaoMobileInsumo(String operacaoMobileInsumo) {
        this.operacaoMobileInsumo = operacaoMobileInsumo == null ? "" : operacaoMobileInsumo;
    }

    public int getIdRequisicao() {
        return idRequisicao;
    }

    /**
     * Any nonzero value makes liberarRegistroOrdemExecucao return false.
     */
    public void setIdRequisicao(int idRequisicao) {
        this.idRequisicao = idRequisicao;
    }

    /**
     * Static label lookup: each known operation code returns its display name, and any other
     * value, such as an unset 0 if it matches no constant, falls through to "N. Info".
     */
    public static String getOperacao(int tipoOperacao) {
        switch (tipoOperacao) {
            case Global.TP_OPE_APOIO:
                return "Apoio";
            case Global.TP_OPE_PRIVADO:
                return "Privado";
            case Global.TP_OPE_PUBLICO:
                return "Público";
            case Global.TP_OPE_PRIVADO_HUB:
                return "HUB";
            case Global.TP_OPE_PUBLICO_CAIXA:
                return "Público Caixa";
            case Global.TP_OPE_INSUMO:
                return "Insumo";
            case Global.TP_OPE_MISTA:
                return "Mista";
        }
        // Fallback label shared with getTipoLocal for codes that match no case.
        return "N. Info";
    }

    /**
     * Static overload that takes a code, so it does not collide with the no-argument instance
     * getter of the same name; it labels any place code, including ones that no predicate here
     * reads.
     */
    public static String getTipoLocal(int tipoLocal) {
        switch (tipoLocal) {
            case Global.TP_LOCAL_LAB_APOIO_ALVARO:
                return "Laboratório (Apoio) Alvaro";
            case Global.TP_LOCAL_UNIDADE_PRIVADO:
                return "Unidade (Privado)";
            case Global.TP_LOCAL_PONTO_LOGISTICO:
                return "Ponto Logístico";
            case Global.TP_LOCAL_NTO:
                return "NTO";
            case Global.TP_LOCAL_AEROPORTO:
                return "Aeroporto";
            case Global.TP_LOCAL_CELULA_APOIO:
                return "Célula Apoio";
            case Global.TP_LOCAL_RODOVIARIA:
                return "Rodoviária";
            case Global.TP_LOCAL_POSTO_PUBLICO:
                return "Posto Público";
            case Global.TP_LOCAL_TRANSBORDO:
                return "Transbordo";
            case Global.TP_LOCAL_NTH:
                return "NTH";
            case Global.TP_LOCAL_FAVOR:
                return "Favor";
            case Global.TP_LOCAL_CONSOLIDACAO_LOTES:
                return "Consolidação de Lotes";
            case Global.TP_LOCAL_LAB_APOIO_SM:
                return "Laboratório (Apoio) SM";
            case Global.TP_LOCAL_LAB_APOIO_IPD:
                return "Laboratório (Apoio) IPD";
            case Global.TP_LOCAL_PESQ_CLINICA:
                return "Pesquisa Clínica";
        }
        return "N. Info";
    }
}
