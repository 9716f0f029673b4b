/*
 * Plain holder for one photo-history row: movement id, request id, photo type and mobile operation
 * key. It is filled by FotosHistQuery from the fotos_hist table and turned back into column values
 * by it.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotosHist;

public class FotosHist {

    /**
     * Fields start at 0 and "", so any value a constructor does not set keeps these defaults.
     */
    private int idMov = 0;
    private int idSol = 0;
    private int tipoFoto = 0;
    private String operacaoMobile = "";

    public FotosHist(){}

    public FotosHist(int idMov, int idSol, int tipoFoto, String operacaoMobile) {
        this.setIdMov(idMov);
        this.setIdSol(idSol);
        this.setTipoFoto(tipoFoto);
        this.setOperacaoMobile(operacaoMobile);
    }

    /**
     * idSol is not set here and stays 0, which is the value that will be stored for it.
     */
    public FotosHist(int idMov, int tipoFoto, String operacaoMobile) {
        this.setIdMov(idMov);
        this.setTipoFoto(tipoFoto);
        this.setOperacaoMobile(operacaoMobile);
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

    public int getTipoFoto() {
        return tipoFoto;
    }

    public void setTipoFoto(int tipoFoto) {
        this.tipoFoto = tipoFoto;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile;
    }

}
