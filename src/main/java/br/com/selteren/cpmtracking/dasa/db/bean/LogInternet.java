/*
 * Mutable holder of log fields with a no-argument constructor and plain getters and setters. The
 * int ids, tipoLog and operacao start at 0, with sincronizar set to 0 explicitly, while numCel and
 * dtLog stay null until set.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

public class LogInternet {

    private int idLog;

    private int idCel;

    private int idMov;

    private int idSol;

    private int idRota;

    private String numCel;

    private int tipoLog;

    //dataHora
    private String dtLog;

    /**
     * A plain int with no allowed set of values enforced here; setOperacao stores whatever it
     * receives.
     */
    private int operacao;

    /**
     * Starts at 0 explicitly, and only setSincronizar changes it, to any int.
     */
    private int sincronizar = 0;

    public LogInternet() {
    }

    public int getIdLog() {
        return idLog;
    }

    public void setIdLog(int idLog) {
        this.idLog = idLog;
    }

    public int getIdCel() {
        return idCel;
    }

    public void setIdCel(int idCel) {
        this.idCel = idCel;
    }

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public String getNumCel() {
        return numCel;
    }

    public void setNumCel(String numCel) {
        this.numCel = numCel;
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

    public int getIdSol() {
        return idSol;
    }

    public void setIdSol(int idSol) {
        this.idSol = idSol;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }

    public int getOperacao() {
        return operacao;
    }

    public void setOperacao(int operacao) {
        this.operacao = operacao;
    }

    public int getSincronizar() {
        return sincronizar;
    }

    public void setSincronizar(int sincronizar) {
        this.sincronizar = sincronizar;
    }
}
