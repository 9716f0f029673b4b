/*
 * Holds one chunk of a routine-sheet image for a point on a route. The image text is carried as a
 * string, with the chunk's place among the others and a size. Both string fields start as an empty
 * string, and their setters turn null into an empty string, so the getters never return null.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean;

/**
 * One part of a home-care route's routine sheet image (table folha_rotina_ponto_domiciliar).
 */
public class FolhaRotinaPontoAtendimento {

    private int _id;
    private int idPonto;
    private int idRota;
    /**
     * Nothing in this class checks parte against partes, or tamanho against the length of imagem.
     * Whoever fills the bean must keep these values consistent.
     */
    private int parte;
    private int partes;
    private int tamanho;
    private String imagem = "";
    private String operacaoMobile = "";

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIdPonto() {
        return idPonto;
    }

    public void setIdPonto(int idPonto) {
        this.idPonto = idPonto;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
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
        // Null is stored as an empty string, so callers can call equals or length on getImagem
        // without a null check.
        this.imagem = imagem == null ? "" : imagem;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile == null ? "" : operacaoMobile;
    }
}
