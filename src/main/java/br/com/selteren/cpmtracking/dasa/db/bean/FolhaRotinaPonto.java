/*
 * Mutable holder for one record: a no-argument constructor and a plain getter and setter per
 * field, with no logic between them. It carries two int keys of its own, _id and _idChavePonto,
 * beside idMov, idRotaPonto, idPonto and idSol, and these are stored exactly as passed.
 * sincronizar is the only field with an explicit default.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

public class FolhaRotinaPonto {

    private int _id;

    /**
     * A separate int from _id with its own accessors, get_idChavePonto and set_idChavePonto;
     * neither field is derived from the other.
     */
    private int _idChavePonto;

    private int idMov;

    private int idRotaPonto;

    private int idPonto;

    /**
     * parte, partes and tamanho are independent ints; nothing here checks parte against partes, or
     * tamanho against the length of imagem.
     */
    private int parte;

    private int partes;

    private int tamanho;

    private String operacaoMobile;

    private int idSol;

    /**
     * Stays null until setImagem is called, and any String, null included, is stored as given.
     */
    private String imagem;

    /**
     * Starts at 0 explicitly, and the setter accepts any int, not just 0 or 1.
     */
    private int sincronizar = 0;

    public FolhaRotinaPonto() {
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

    public String getImagem() {
        return imagem;
    }

    public void setImagem(String imagem) {
        this.imagem = imagem;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile;
    }

    public int get_idChavePonto() {
        return _idChavePonto;
    }

    public void set_idChavePonto(int _idChavePonto) {
        this._idChavePonto = _idChavePonto;
    }

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getSincronizar() {
        return sincronizar;
    }

    public void setSincronizar(int sincronizar) {
        this.sincronizar = sincronizar;
    }
}
