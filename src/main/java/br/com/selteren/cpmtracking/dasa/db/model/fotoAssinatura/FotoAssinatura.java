/*
 * Plain data holder for one row of the foto_assinatura table, with one field per column.
 * FotoAssinaturaQuery fills it from a cursor and turns it back into ContentValues.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura;

public class FotoAssinatura {

    /**
     * Filled only when a row is read back, because setValuesData never writes it. A new bean
     * therefore stays at 0 and SQLite assigns the key on insert, while
     * FotoAssinaturaModel.atualizar uses this value to pick the row to update.
     */
    private int _id = 0;

    private int idMov = 0;

    private int idSol = 0;

    private int idPonto = 0;

    private int idRotaPonto = 0;

    private int parte = 0;

    private int partes = 0;

    private int tamanho = 0;

    /**
     * Defaults to an empty string rather than null, so an unset value is stored as empty text.
     */
    private String assinatura = "";

    private String operacaoMobile = "";

    private int tipoAssinatura = 0;

    /**
     * FotoAssinaturaModel.permitirSincronia sets this column to Global.ST_FOTO_CONFIRMADA, and it
     * is one of the filters of the four-condition delete.
     */
    private int situacao = 0;

    /**
     * Compared by value in the Model's sync queries and set to Global.PERMITIR_SINCRONIA by
     * permitirSincronia.
     */
    private int sincronizar = 0;

    public FotoAssinatura() {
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

    public int getTipoAssinatura() {
        return tipoAssinatura;
    }

    public void setTipoAssinatura(int tipoAssinatura) {
        this.tipoAssinatura = tipoAssinatura;
    }
}
