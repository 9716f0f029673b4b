/*
 * Serializable mutable holder for one record made of int keys, int flags and String fields, each
 * reached through a plain getter and setter. Two boolean views, isSemEtiqueta and isOcorrMaterial,
 * read the int flags semEtiqueta and ocorrMaterial as true only when they equal 1. Of the String
 * fields, numLacre, temperatura and tipoTemperatura start as empty strings, while numCaixa,
 * dtLeitura, operacaoMobileCaixa and foto start as null. Only setTipoTemperatura replaces a null
 * argument with an empty string.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

import java.io.Serializable;

public class Caixa implements Serializable {

    private int _id;

    private int idMov;

    private int idPonto;

    private int idRotaPonto;

    private String numCaixa;

    private int tipo;

    private int situacao;

    private String dtLeitura;

    private String operacaoMobileCaixa;

    private int tipoOperacao;

    private int tipoItemPrivado;

    private int idSol;

    /*
    * Indica se a caixa está sem a etiqueta.
    * 0 - Não
    * 1 - Sim
    * */
    private int semEtiqueta;

    /*
    * Indica se a caixa está com código de barras ilegivel.
    * 1 - Sim
    * 0 - Não
    * */
    private int semLeitura;

    private String foto;

    private String numLacre = "";

    private int codLeitura = 0;

    /* NAO PREVISTO */
    private int naoPrevisto = 0;

    private int ocorrMaterial = 0;


    /**
     * idTipoTemperatura, temperatura and tipoTemperatura are set separately; nothing here keeps
     * the id and the two texts in step.
     */
    private int idTipoTemperatura = 0;

    private String temperatura = "";

    private String tipoTemperatura = "";


    /**
     * Reassigns five fields to the values their declarations or the int default already give, so a
     * new instance starts with these flags at 0 and numLacre empty; every other field keeps its
     * declared or default value.
     */
    public Caixa() {
        this.semEtiqueta = 0;
        this.semLeitura = 0;
        this.numLacre = "";
        this.naoPrevisto = 0;
        this.ocorrMaterial = 0;
    }


    /**
     * Strict comparison with 1: a stored 2 or -1 reads as false, so only exactly 1 counts as set.
     */
    public boolean isSemEtiqueta() {
        return this.semEtiqueta == 1;
    }

    /**
     * Same rule as isSemEtiqueta, applied to ocorrMaterial; getOcorrMaterial still returns the raw
     * int.
     */
    public boolean isOcorrMaterial() {
        return this.ocorrMaterial == 1;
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

    public String getNumCaixa() {
        return numCaixa;
    }

    public void setNumCaixa(String numCaixa) {
        this.numCaixa = numCaixa;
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
        this.dtLeitura = dtLeitura;
    }

    public String getOperacaoMobileCaixa() {
        return operacaoMobileCaixa;
    }

    public void setOperacaoMobileCaixa(String operacaoMobileCaixa) {
        this.operacaoMobileCaixa = operacaoMobileCaixa;
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getSemEtiqueta() {
        return semEtiqueta;
    }

    public void setSemEtiqueta(int semEtiqueta) {
        this.semEtiqueta = semEtiqueta;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public int getSemLeitura() {
        return semLeitura;
    }

    public void setSemLeitura(int semLeitura) {
        this.semLeitura = semLeitura;
    }

    public String getNumLacre() {
        return numLacre;
    }

    /**
     * Accepts null, which replaces the empty default, so getNumLacre can return null after this
     * call.
     */
    public void setNumLacre(String numLacre) {
        this.numLacre = numLacre;
    }

    public int getCodLeitura() {
        return codLeitura;
    }

    public void setCodLeitura(int codLeitura) {
        this.codLeitura = codLeitura;
    }

    public int getNaoPrevisto() {
        return naoPrevisto;
    }

    public void setNaoPrevisto(int naoPrevisto) {
        this.naoPrevisto = naoPrevisto;
    }

    public int getTipoItemPrivado() {
        return tipoItemPrivado;
    }

    public void setTipoItemPrivado(int tipoItemPrivado) {
        this.tipoItemPrivado = tipoItemPrivado;
    }

    public int getOcorrMaterial() {
        return ocorrMaterial;
    }

    public void setOcorrMaterial(int ocorrMaterial) {
        this.ocorrMaterial = ocorrMaterial;
    }

    public int getIdTipoTemperatura() {
        return idTipoTemperatura;
    }

    public String getTemperatura() {
        return temperatura;
    }

    /**
     * Unlike setTipoTemperatura, a null argument is stored as is, so getTemperatura can return
     * null even though the field starts empty.
     */
    public void setTemperatura(String temperatura) {
        this.temperatura = temperatura;
    }

    public void setIdTipoTemperatura(int idTipoTemperatura) {
        this.idTipoTemperatura = idTipoTemperatura;
    }

    public String getTipoTemperatura() {
        return tipoTemperatura;
    }

    public void setTipoTemperatura(String tipoTemperatura) {
        // Maps null to an empty string. Because the field starts as "" and this is its only
        // setter, getTipoTemperatura never returns null.
        this.tipoTemperatura = tipoTemperatura == null ? "" : tipoTemperatura;
    }
}
