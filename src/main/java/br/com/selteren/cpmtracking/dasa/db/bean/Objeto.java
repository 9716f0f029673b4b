/*
 * Holds one item's reading data as plain fields: ids and int codes that start at 0, and text
 * fields that start as "". Besides the accessors, it has a static builder that joins four values
 * into an underscore-separated key and two predicates that compare an int code with 1. Because it
 * is Serializable, a whole instance can be written and read back by Java serialization. No
 * serialVersionUID is declared, so the JVM derives one from the class shape, and adding, removing
 * or retyping a field makes instances written before that change unreadable.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

import java.io.Serializable;

/**
 * One row of the "objetos" table: a labelled item, a box placeholder (numObjeto "-1") or an empty
 * public box ("Vazio"), collected and later delivered. Every String field starts as "" and every
 * String setter turns null into "", so the getters never return null. foto is not stored: it only
 * carries the item's picture between screens.
 */
public class Objeto implements Serializable {

    /**
     * Local row key; it stays 0 until set_id is called, so an instance built in memory carries 0
     * here.
     */
    private int _id;
    private int idMov;
    private int idSol;
    private int idPonto;
    private int idRotaPonto;
    /**
     * numObjeto and numCaixa are both text, so item and box numbers compare as strings; the
     * placeholder "-1" is the text "-1", not the int -1.
     */
    private String numObjeto = "";
    private String numCaixa = "";
    /**
     * tipo and situacao are raw codes: their setters accept any int, and nothing in this class
     * maps them to names.
     */
    private int tipo;
    private int situacao;
    private String dtLeitura = "";
    /**
     * Holds whatever key a caller stores here; the class never calls createOperacaoMobile to fill
     * it on its own.
     */
    private String operacaoMobileObjeto = "";
    private int tipoOperacao;
    /**
     * semEtiqueta, semLeitura and naoPrevisto are ints rather than booleans, and nothing here
     * limits them to 0 or 1.
     */
    private int semEtiqueta;
    private int semLeitura;
    private int codLeitura;
    private int tipoItemPrivado;
    private int naoPrevisto;
    private int idSolItens;
    private int ocorrMaterial;
    private int ocorrMaterialEntrega;
    /**
     * The reading itself is text, while its type appears both as the int idTipoTemperatura and as
     * the text tipoTemperatura; nothing here keeps the two in step.
     */
    private String temperatura = "";
    private int idTipoTemperatura;
    private String tipoTemperatura = "";
    private String tipoTemperaturaCaixa = "";
    private int temperaturaRecusada;
    private String numLacre = "";
    /**
     * The *Entrega fields sit beside idSol, idRotaPonto, idPonto, dtLeitura and codLeitura as a
     * second set for the delivery step, and they stay 0 or "" until a caller sets them.
     */
    private int idSolEntrega;
    private int idRotaPontoEntrega;
    private int idPontoEntrega;
    private String dtLeituraEntrega = "";
    private int codLeituraEntrega;
    /**
     * Collection and delivery each have their own int here, so setting one leaves the other
     * unchanged; neither value is checked.
     */
    private int sincronizarColeta;
    private int sincronizarEntrega;
    /**
     * codBarrasEdicao, ocorrEdicao and idOcorrEdicao are set independently: two text values and
     * one int id, with nothing tying the id to the text.
     */
    private String codBarrasEdicao = "";
    private String ocorrEdicao = "";
    private int idOcorrEdicao;
    private int finalizadoComOcorrencia;
    /**
     * foto is serialized along with every other field, so a large picture string makes each
     * serialized copy of the object large.
     */
    private String foto = "";

    /**
     * The reading's key: date-time, idSol, number and phone, e.g. "17122026101500_55_ABC123_11999".
     */
    public static String createOperacaoMobile(int idSol, String numObjeto, String numCel, String dataLeitura) {
        // This is plain concatenation. A null argument appears as the text "null", and an
        // underscore inside numObjeto or numCel adds an extra part when the key is split on '_'.
        // For example, idSol 55 with numObjeto "A_1" splits into five parts instead of four.
        return dataLeitura + "_" + idSol + "_" + numObjeto + "_" + numCel;
    }

    /**
     * tipoOperacao 1 is Apoio (Ponto.isApoio).
     */
    public boolean isApio() {
        // Compares with exactly 1, so the default 0 and every other code return false.
        return tipoOperacao == 1;
    }

    /**
     * tipoItemPrivado 1 is a box, 2 a pouch (Global.ITEM_PRIVADO_*).
     */
    public boolean isItemPrivadoCaixa() {
        // True only for 1; the default 0, 2 and any other value return false.
        return tipoItemPrivado == 1;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto == null ? "" : foto;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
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

    public String getNumObjeto() {
        return numObjeto;
    }

    public void setNumObjeto(String numObjeto) {
        // Because null becomes "", a missing number and a never-set one compare equal.
        this.numObjeto = numObjeto == null ? "" : numObjeto;
    }

    public String getNumCaixa() {
        return numCaixa;
    }

    public void setNumCaixa(String numCaixa) {
        this.numCaixa = numCaixa == null ? "" : numCaixa;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getDtLeitura() {
        return dtLeitura;
    }

    public void setDtLeitura(String dtLeitura) {
        // Stored as text with no format check; createOperacaoMobile takes its date as an argument
        // and does not read this field.
        this.dtLeitura = dtLeitura == null ? "" : dtLeitura;
    }

    public String getOperacaoMobileObjeto() {
        return operacaoMobileObjeto;
    }

    public void setOperacaoMobileObjeto(String operacaoMobileObjeto) {
        this.operacaoMobileObjeto = operacaoMobileObjeto == null ? "" : operacaoMobileObjeto;
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public int getSemEtiqueta() {
        return semEtiqueta;
    }

    public void setSemEtiqueta(int semEtiqueta) {
        this.semEtiqueta = semEtiqueta;
    }

    public int getSemLeitura() {
        return semLeitura;
    }

    public void setSemLeitura(int semLeitura) {
        this.semLeitura = semLeitura;
    }

    public int getCodLeitura() {
        return codLeitura;
    }

    public void setCodLeitura(int codLeitura) {
        this.codLeitura = codLeitura;
    }

    public int getTipoItemPrivado() {
        return tipoItemPrivado;
    }

    public void setTipoItemPrivado(int tipoItemPrivado) {
        this.tipoItemPrivado = tipoItemPrivado;
    }

    public int getNaoPrevisto() {
        return naoPrevisto;
    }

    public void setNaoPrevisto(int naoPrevisto) {
        this.naoPrevisto = naoPrevisto;
    }

    public int getIdSolItens() {
        return idSolItens;
    }

    public void setIdSolItens(int idSolItens) {
        this.idSolItens = idSolItens;
    }

    public int getOcorrMaterial() {
        return ocorrMaterial;
    }

    public void setOcorrMaterial(int ocorrMaterial) {
        this.ocorrMaterial = ocorrMaterial;
    }

    public int getOcorrMaterialEntrega() {
        return ocorrMaterialEntrega;
    }

    public void setOcorrMaterialEntrega(int ocorrMaterialEntrega) {
        this.ocorrMaterialEntrega = ocorrMaterialEntrega;
    }

    public String getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(String temperatura) {
        this.temperatura = temperatura == null ? "" : temperatura;
    }

    public int getIdTipoTemperatura() {
        return idTipoTemperatura;
    }

    public void setIdTipoTemperatura(int idTipoTemperatura) {
        this.idTipoTemperatura = idTipoTemperatura;
    }

    public String getTipoTemperatura() {
        return tipoTemperatura;
    }

    public void setTipoTemperatura(String tipoTemperatura) {
        this.tipoTemperatura = tipoTemperatura == null ? "" : tipoTemperatura;
    }

    public String getTipoTemperaturaCaixa() {
        return tipoTemperaturaCaixa;
    }

    public void setTipoTemperaturaCaixa(String tipoTemperaturaCaixa) {
        this.tipoTemperaturaCaixa = tipoTemperaturaCaixa == null ? "" : tipoTemperaturaCaixa;
    }

    public int getTemperaturaRecusada() {
        return temperaturaRecusada;
    }

    public void setTemperaturaRecusada(int temperaturaRecusada) {
        this.temperaturaRecusada = temperaturaRecusada;
    }

    public String getNumLacre() {
        return numLacre;
    }

    public void setNumLacre(String numLacre) {
        this.numLacre = numLacre == null ? "" : numLacre;
    }

    public int getIdSolEntrega() {
        return idSolEntrega;
    }

    public void setIdSolEntrega(int idSolEntrega) {
        this.idSolEntrega = idSolEntrega;
    }

    public int getIdRotaPontoEntrega() {
        return idRotaPontoEntrega;
    }

    public void setIdRotaPontoEntrega(int idRotaPontoEntrega) {
        this.idRotaPontoEntrega = idRotaPontoEntrega;
    }

    public int getIdPontoEntrega() {
        return idPontoEntrega;
    }

    public void setIdPontoEntrega(int idPontoEntrega) {
        this.idPontoEntrega = idPontoEntrega;
    }

    public String getDtLeituraEntrega() {
        return dtLeituraEntrega;
    }

    public void setDtLeituraEntrega(String dtLeituraEntrega) {
        this.dtLeituraEntrega = dtLeituraEntrega == null ? "" : dtLeituraEntrega;
    }

    public int getCodLeituraEntrega() {
        return codLeituraEntrega;
    }

    public void setCodLeituraEntrega(int codLeituraEntrega) {
        this.codLeituraEntrega = codLeituraEntrega;
    }

    public int getSincronizarColeta() {
        return sincronizarColeta;
    }

    public void setSincronizarColeta(int sincronizarColeta) {
        this.sincronizarColeta = sincronizarColeta;
    }

    public int getSincronizarEntrega() {
        return sincronizarEntrega;
    }

    public void setSincronizarEntrega(int sincronizarEntrega) {
        this.sincronizarEntrega = sincronizarEntrega;
    }

    public String getCodBarrasEdicao() {
        return codBarrasEdicao;
    }

    public void setCodBarrasEdicao(String codBarrasEdicao) {
        this.codBarrasEdicao = codBarrasEdicao == null ? "" : codBarrasEdicao;
    }

    public String getOcorrEdicao() {
        return ocorrEdicao;
    }

    public void setOcorrEdicao(String ocorrEdicao) {
        this.ocorrEdicao = ocorrEdicao == null ? "" : ocorrEdicao;
    }

    public int getIdOcorrEdicao() {
        return idOcorrEdicao;
    }

    public void setIdOcorrEdicao(int idOcorrEdicao) {
        this.idOcorrEdicao = idOcorrEdicao;
    }

    public int getFinalizadoComOcorrencia() {
        return finalizadoComOcorrencia;
    }

    public void setFinalizadoComOcorrencia(int finalizadoComOcorrencia) {
        this.finalizadoComOcorrencia = finalizadoComOcorrencia;
    }
}
