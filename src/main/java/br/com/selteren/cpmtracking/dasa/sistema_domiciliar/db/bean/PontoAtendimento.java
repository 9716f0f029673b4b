/*
 * Serializable bean for one attendance point of a home route, carrying the owning route id, the
 * courier, start and end coordinates and times, cached-position timestamps, a note, a status code,
 * an attendance count and an operation marker. The class holds only private fields, a public
 * no-argument constructor and get/set pairs, with no validation or conversion. Any parsing of the
 * string-typed coordinates and times is left to callers.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean;

import java.io.Serializable;

public class PontoAtendimento implements Serializable {

    /**
     * Row identifier; as an int it reads as 0 until set.
     */
    private int _id;
    /**
     * Id of the RotaDomiciliar this point belongs to, kept as a plain int with no link enforced
     * here.
     */
    private int idRotaDomiciliar;
    private String ponto;

    private int idEntregador;
    private String nomeEntregador;

    /**
     * Coordinates are kept as text and start as "" rather than null, so callers can compare or
     * append them without a null check until a setter stores null.
     */
    private String latitudeInicio = "";
    private String longitudeInicio = "";
    private String latitudeFim = "";
    private String longitudeFim = "";

    /**
     * Times are text starting as "", in no format fixed by this class.
     */
    private String horarioChegada = "";
    private String horarioFim = "";

    private String dtPosicaoCacheInicio = "";
    private String dtPosicaoCacheFim = "";

    /**
     * Unlike the coordinate and time fields, observacao starts as null.
     */
    private String observacao;
    /**
     * Raw status code; it is 0 until set, and any int is accepted.
     */
    private int situacao;

    /**
     * Count with no bounds check; negative values are stored as given.
     */
    private int qtdeAtendimento;

    /**
     * Starts as "" like the coordinate fields.
     */
    private String posicaoCache = "";

    /**
     * Starts as null, as do ponto and nomeEntregador.
     */
    private String operacaoMobile;

    private int idMov;

    /**
     * Leaves every field at its declared default.
     */
    public PontoAtendimento() {

    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIdRotaDomiciliar() {
        return idRotaDomiciliar;
    }

    public void setIdRotaDomiciliar(int idRotaDomiciliar) {
        this.idRotaDomiciliar = idRotaDomiciliar;
    }

    public String getPonto() {
        return ponto;
    }

    public void setPonto(String ponto) {
        this.ponto = ponto;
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

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public int getQtdeAtendimento() {
        return qtdeAtendimento;
    }

    public void setQtdeAtendimento(int qtdeAtendimento) {
        this.qtdeAtendimento = qtdeAtendimento;
    }
}
