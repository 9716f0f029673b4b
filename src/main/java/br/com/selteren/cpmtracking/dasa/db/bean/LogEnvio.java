/*
 * Mutable holder of five int ids and two Strings, url and retorno, with a no-argument constructor
 * and plain getters and setters. Unlike LogCelular and LogInternet, it has no sincronizar field.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

public class LogEnvio {

    private int _id;

    private int idMov;

    private int idRotaPonto;

    private int idRota;

    private int idSol;

    /**
     * url and retorno stay null until set and are stored as given, with no length or format check.
     */
    private String url;

    private String retorno;

    public LogEnvio() {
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRetorno() {
        return retorno;
    }

    public void setRetorno(String retorno) {
        this.retorno = retorno;
    }

    public int getIdRotaPonto() {
        return idRotaPonto;
    }

    public void setIdRotaPonto(int idRotaPonto) {
        this.idRotaPonto = idRotaPonto;
    }

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }
}
