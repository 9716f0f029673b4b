/*
 * Mutable holder for one record: a no-argument constructor and a plain getter and setter per
 * field, with no logic between them. The int keys (_id, idMov, idRotaPonto, idPonto, idSol) and
 * the counters parte, partes and tamanho are stored exactly as passed, so any consistency between
 * them has to come from the callers. Only sincronizar has an explicit default.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

public class AssinaturaPonto {


    private int _id;

    private int idMov;

    private int idRotaPonto;

    private int idPonto;

    /**
     * parte, partes and tamanho are independent ints; nothing here checks parte against partes, or
     * tamanho against the length of assinatura.
     */
    private int parte;

    private int partes;

    private int tamanho;

    /**
     * Stays null until setAssinatura is called, while every int field starts at 0.
     */
    private String assinatura;

    private String operacaoMobile;

    private int idSol;

    private int situacao;

    /**
     * Starts at 0 explicitly, and the setter accepts any int, not just 0 or 1.
     */
    private int sincronizar = 0;

    public AssinaturaPonto() {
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

    public int getIdRotaPonto() {
        return idRotaPonto;
    }

    public void setIdRotaPonto(int idRotaPonto) {
        this.idRotaPonto = idRotaPonto;
    }

    public int getIdPonto() {
        return idPonto;
    }

    public void setIdPonto(int idPonto) {
        this.idPonto = idPonto;
    }

    public int getParte() {
        return parte;
    }

    public void setParte(int parte) {
        this.parte = parte;
    }

    public int getPartes() {
        return partes;
    }

    public void setPartes(int partes) {
        this.partes = partes;
    }

    public int getTamanho() {
        return tamanho;
    }

    public void setTamanho(int tamanho) {
        this.tamanho = tamanho;
    }

    public String getAssinatura() {
        return assinatura;
    }

    public void setAssinatura(String assinatura) {
        this.assinatura = assinatura;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile;
    }

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public int getSincronizar() {
        return sincronizar;
    }

    public void setSincronizar(int sincronizar) {
        this.sincronizar = sincronizar;
    }
}
