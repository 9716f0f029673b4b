/*
 * Holds one location record: coordinates, provider and registration time are text kept non-null by
 * the setters, and idPosicao, idMov and idSol are ints that start at 0.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

/**
 * One GPS fix of the "posicao" table, queued for sending.
 */
public class Posicao {

    private int idPosicao;
    /**
     * Latitude and longitude are text rather than doubles, so each value is kept exactly as given,
     * and nothing checks that it is a number or within range.
     */
    private String latitude = "";
    private String longitude = "";
    private String provider = "";
    private String dtCadastro = "";
    private int idMov;
    private int idSol;

    public int getIdPosicao() {
        return idPosicao;
    }

    public void setIdPosicao(int idPosicao) {
        this.idPosicao = idPosicao;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude == null ? "" : latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude == null ? "" : longitude;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider == null ? "" : provider;
    }

    public String getDtCadastro() {
        return dtCadastro;
    }

    public void setDtCadastro(String dtCadastro) {
        this.dtCadastro = dtCadastro == null ? "" : dtCadastro;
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
}
