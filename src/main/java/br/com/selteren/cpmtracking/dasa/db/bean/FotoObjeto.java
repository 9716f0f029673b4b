/*
 * Serializable mutable holder whose fields mostly start at 0 or an empty string, plus three static
 * helpers that build operacaoMobile strings. Each helper prefixes Utils.getDataHoraAtual() and
 * joins the remaining parts with underscores, so a caller can build a value with a helper and then
 * store it through setOperacaoMobile. The instance accessors are plain getters and setters with no
 * checks. The String setters store null as given, which replaces the empty defaults.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.io.Serializable;

public class FotoObjeto implements Serializable {

    private int _id;

    private int idMov = 0;

    private int idRotaPonto = 0;

    private int idObjeto = 0;

    private String numObjeto = "";

    private int parte = 0;

    private int partes = 0;

    private int tamanho = 0;

    private String foto = "";

    private String operacaoMobile = "";

    private int idSol = 0;

    private String numCaixa = "";

    /**
     * Has no initializer, unlike its neighbours, but as an int it still starts at 0.
     */
    private int _idChavePonto;

    private int idSolItens = 0;

    private int situacao = 0;

    private int sincronizar = 0;

    /**
     * Changing this through setTipoFoto does not rebuild operacaoMobile; the static helpers run
     * only when a caller invokes them.
     */
    private int tipoFoto = 0;

    /**
     * A long, unlike the int ids, so values beyond the int range fit here.
     */
    private long idForm = 0;

    /**
     * Joins only two parts, the time value and operacao: operacao "X" gives "<dataHora>_X", and a
     * null operacao is concatenated as the text "null".
     */
    public static String operacaoMobileAssinatura(String operacao) {
        return Utils.getDataHoraAtual() + "_" + operacao;
    }

    /**
     * The output order differs from the parameter order. With idMov 12, idSol 2 and tipoFoto 5,
     * the result is "<dataHora>_5_12_2".
     */
    public static String operacaoMobileFoto(int idMov, int idSol, int tipoFoto) {
        return Utils.getDataHoraAtual() + "_" + tipoFoto + "_" + idMov + "_" + idSol;
    }

    /**
     * The literal 1 sits where operacaoMobileFoto puts tipoFoto, so idMov 12 gives
     * "<dataHora>_1_12". That is the same as operacaoMobileFoto(12, 2, 1) at the same time value,
     * without the trailing "_2".
     */
    public static String operacaoMobileMov(int idMov) {
        return Utils.getDataHoraAtual() + "_" + "1" + "_" + idMov;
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

    public int getIdObjeto() {
        return idObjeto;
    }

    public void setIdObjeto(int idObjeto) {
        this.idObjeto = idObjeto;
    }

    public String getNumObjeto() {
        return numObjeto;
    }

    public void setNumObjeto(String numObjeto) {
        // Accepts null, like the other String setters here, so getNumObjeto can return null
        // despite the empty default.
        this.numObjeto = numObjeto;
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

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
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

    public String getNumCaixa() {
        return numCaixa;
    }

    public void setNumCaixa(String numCaixa) {
        this.numCaixa = numCaixa;
    }

    public int get_idChavePonto() {
        return _idChavePonto;
    }

    public void set_idChavePonto(int _idChavePonto) {
        this._idChavePonto = _idChavePonto;
    }

    public int getIdSolItens() {
        return idSolItens;
    }

    public void setIdSolItens(int idSolItens) {
        this.idSolItens = idSolItens;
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

    public int getTipoFoto() {
        return tipoFoto;
    }

    public void setTipoFoto(int tipoFoto) {
        this.tipoFoto = tipoFoto;
    }

    public long getIdForm() {
        return idForm;
    }

    public void setIdForm(long idForm) {
        this.idForm = idForm;
    }
}
