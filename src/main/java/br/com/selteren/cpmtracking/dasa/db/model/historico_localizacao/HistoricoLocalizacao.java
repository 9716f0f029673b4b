/*
 * Holds one recorded position. Every field is final and set by the single constructor, except _id,
 * which set_id fills only when a stored row is read back.
 */
package br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao;

/**
 * Uma posição do histórico da rota: início da rota, chegada a um ponto. dataHora em ddMMyyyyHHmmss;
 * tipoGps é um Global.TP_LOCATION_* (1 GPS, 3 posição em cache).
 */
public class HistoricoLocalizacao {

    /**
     * Stays 0 for an object built for insertion. deletaHistoricoById deletes by this value, so
     * only objects read back from the table can be deleted with it.
     */
    private int _id;
    private final String latitude;
    private final String longitude;
    private final int idMov;
    private final int idSol;
    private final int idPonto;
    private final String dataHora;
    private final int tipoGps;

    public HistoricoLocalizacao(String latitude, String longitude, int idMov, int idSol, int idPonto, String dataHora, int tipoGps) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.idMov = idMov;
        this.idSol = idSol;
        this.idPonto = idPonto;
        this.dataHora = dataHora;
        this.tipoGps = tipoGps;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public int getIdMov() {
        return idMov;
    }

    public int getIdSol() {
        return idSol;
    }

    public int getIdPonto() {
        return idPonto;
    }

    public String getDataHora() {
        return dataHora;
    }

    public int getTipoGps() {
        return tipoGps;
    }
}
