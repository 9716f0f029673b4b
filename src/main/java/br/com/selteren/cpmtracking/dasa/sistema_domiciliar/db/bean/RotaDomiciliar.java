/*
 * Serializable bean for a home route as a whole: the courier, the route label, start and end
 * coordinates and times, cached-position timestamps, a note, a status code, an operation marker,
 * odometer readings and a folhaRotina text. It follows PontoAtendimento's shape without the route
 * id and the count. Like it, it has only fields, a no-argument constructor and get/set pairs with
 * no checks, so values are stored exactly as given.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean;

import java.io.Serializable;

public class RotaDomiciliar implements Serializable {

    /**
     * Row identifier, 0 until set.
     */
    private int _id;
    /**
     * Courier id as a plain int; nothing here ties it to nomeEntregador.
     */
    private int idEntregador;
    private String nomeEntregador;
    private String rota;

    /**
     * Coordinates start as "" so reads return an empty string, not null, before anything is set.
     */
    private String latitudeInicio = "";
    private String longitudeInicio = "";
    private String latitudeFim = "";
    private String longitudeFim = "";

    /**
     * Times start as "" and keep whatever format the caller supplies.
     */
    private String horarioChegada = "";
    private String horarioFim = "";

    /**
     * Both cache timestamps start as "".
     */
    private String dtPosicaoCacheInicio = "";
    private String dtPosicaoCacheFim = "";

    /**
     * Starts as null, unlike the text fields above.
     */
    private String observacao;
    /**
     * Raw status code, 0 until set; any int is accepted.
     */
    private int situacao;

    /**
     * Starts as "".
     */
    private String posicaoCache = "";

    private String operacaoMobile;

    /**
     * folhaRotina starts as "" while both odometer fields below start as null, so callers reading
     * the odometers need a null check that folhaRotina does not.
     */
    private String folhaRotina = "";
    private String odometroInicio;
    private String odometroFim;

    /**
     * Plain int, 0 until set.
     */
    private int idMov;

    /**
     * Leaves every field at its declared default.
     */
    public RotaDomiciliar() {

    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIdEntregador() {
        return idEntregador;
    }

    public void setIdEntregador(int idEntregador) {
        this.idEntregador = idEntregador;
    }

    public String getNomeEntregador() {
        return nomeEntregador;
    }

    public void setNomeEntregador(String nomeEntregador) {
        this.nomeEntregador = nomeEntregador;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(String rota) {
        this.rota = rota;
    }

    public String getLatitudeInicio() {
        return latitudeInicio;
    }

    public void setLatitudeInicio(String latitudeInicio) {
        this.latitudeInicio = latitudeInicio;
    }

    public String getLongitudeInicio() {
        return longitudeInicio;
    }

    public void setLongitudeInicio(String longitudeInicio) {
        this.longitudeInicio = longitudeInicio;
    }

    public String getLatitudeFim() {
        return latitudeFim;
    }

    public void setLatitudeFim(String latitudeFim) {
        this.latitudeFim = latitudeFim;
    }

    public String getLongitudeFim() {
        return longitudeFim;
    }

    public void setLongitudeFim(String longitudeFim) {
        this.longitudeFim = longitudeFim;
    }

    public String getHorarioChegada() {
        return horarioChegada;
    }

    public void setHorarioChegada(String horarioChegada) {
        this.horarioChegada = horarioChegada;
    }

    public String getHorarioFim() {
        return horarioFim;
    }

    public void setHorarioFim(String horarioFim) {
        this.horarioFim = horarioFim;
    }

    public String getDtPosicaoCacheInicio() {
        return dtPosicaoCacheInicio;
    }

    public void setDtPosicaoCacheInicio(String dtPosicaoCacheInicio) {
        this.dtPosicaoCacheInicio = dtPosicaoCacheInicio;
    }

    public String getDtPosicaoCacheFim() {
        return dtPosicaoCacheFim;
    }

    public void setDtPosicaoCacheFim(String dtPosicaoCacheFim) {
        this.dtPosicaoCacheFim = dtPosicaoCacheFim;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getPosicaoCache() {
        return posicaoCache;
    }

    public void setPosicaoCache(String posicaoCache) {
        this.posicaoCache = posicaoCache;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile;
    }

    public String getOdometroInicio() {
        return odometroInicio;
    }

    public void setOdometroInicio(String odometroInicio) {
        this.odometroInicio = odometroInicio;
    }

    public String getOdometroFim() {
        return odometroFim;
    }

    public void setOdometroFim(String odometroFim) {
        this.odometroFim = odometroFim;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public String getFolhaRotina() {
        return folhaRotina;
    }

    public void setFolhaRotina(String folhaRotina) {
        this.folhaRotina = folhaRotina;
    }
}
