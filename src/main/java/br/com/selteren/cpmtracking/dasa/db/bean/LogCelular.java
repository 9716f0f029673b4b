/*
 * Mutable holder of log fields with a no-argument constructor and plain getters and setters. The
 * int fields start at 0, with sincronizar set to 0 explicitly, while dtLog and numCel stay null
 * until set.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

public class LogCelular {

    private int idLog;

    private int tipoLog;

    //dataHora
    private String dtLog;

    private int idCel;

    private String numCel;

    private int idMov;

    /**
     * Any int is accepted, and setSincronizar is the only method here that changes it.
     */
    private int sincronizar = 0;

    public LogCelular() {

    }

    public int getIdLog() {
        return idLog;
    }

    public void setIdLog(int idLog) {
        this.idLog = idLog;
    }

    public int getTipoLog() {
        return tipoLog;
    }

    public void setTipoLog(int tipoLog) {
        this.tipoLog = tipoLog;
    }

    public String getDtLog() {
        return dtLog;
    }

    public void setDtLog(String dtLog) {
        this.dtLog = dtLog;
    }

    public int getIdCel() {
        return idCel;
    }

    public void setIdCel(int idCel) {
        this.idCel = idCel;
    }

    public String getNumCel() {
        return numCel;
    }

    public void setNumCel(String numCel) {
        this.numCel = numCel;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public int getSincronizar() {
        return sincronizar;
    }

    public void setSincronizar(int sincronizar) {
        this.sincronizar = sincronizar;
    }
}
