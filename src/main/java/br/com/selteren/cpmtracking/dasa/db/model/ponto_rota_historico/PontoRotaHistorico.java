/*
 * Plain data bean for one row of ponto_rota_historico, holding four integer values. The
 * no-argument constructor is what getValuesData uses before filling each field through the
 * setters. The four-argument constructor sets all fields at once.
 */
package br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico;

public class PontoRotaHistorico {

    /**
     * Every field starts at 0, so a field that is never set is written as 0 by setValuesData.
     */
    private int idMov = 0;
    private int idRotaPonto = 0;
    private int idSol = 0;
    private int tipoOperacao = 0;

    public PontoRotaHistorico() {
    }

    public PontoRotaHistorico(int idMov, int idRotaPonto, int idSol, int tipoOperacao) {
        this.idMov = idMov;
        this.idRotaPonto = idRotaPonto;
        this.idSol = idSol;
        this.tipoOperacao = tipoOperacao;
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

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }
}
