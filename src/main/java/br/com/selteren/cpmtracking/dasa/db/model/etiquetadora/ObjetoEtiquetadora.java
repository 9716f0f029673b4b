/*
 * Plain holder for one row of objetos_etiquetadora, with one field per column and a getter and
 * setter for each. The constructor sets every int to 0 and every String to an empty string, and
 * each String setter turns null into an empty string, so the String getters never return null.
 * EtiquetadoraQuery fills an instance from a cursor, where a NULL text column arrives as null and
 * is kept as "". When the object is written back through setValuesData, empty strings rather than
 * NULLs are stored in those columns.
 */
package br.com.selteren.cpmtracking.dasa.db.model.etiquetadora;

public class ObjetoEtiquetadora {

    /**
     * _id stays 0 until it is set from a row; setValuesData never writes it, so it serves only in
     * the update filter built from the object.
     */
    private int _id, idMov, idRota, situacao, ponto, volume, tipoOperacao, idSol, idPonto, idPontoDasa;
    private String rota, codigo, dtColeta, hrColeta, processo, entregador, dtEntrega, hrEntrega, nomeRecebe, rgRecebe, operacaoMobile;

    /**
     * The int fields would already default to 0, but without these assignments the String fields
     * would start as null.
     */
    public ObjetoEtiquetadora() {
        _id = 0;
        idMov = 0;
        idRota = 0;
        rota = "";
        situacao = 0;
        codigo = "";
        ponto = 0;
        volume = 0;
        tipoOperacao = 0;
        dtColeta = "";
        hrColeta = "";
        processo = "";
        entregador = "";
        idSol = 0;
        idPonto = 0;
        idPontoDasa = 0;
        dtEntrega = "";
        hrEntrega = "";
        nomeRecebe = "";
        rgRecebe = "";
        operacaoMobile = "";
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

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }

    public int getSituacao() {
        return situacao;
    }

    /**
     * The value is stored without checks; EtiquetadoraModel filters on it, and
     * atualizarByIdMovAndIdSol changes only rows whose stored value is 2.
     */
    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public int getPonto() {
        return ponto;
    }

    public void setPonto(int ponto) {
        this.ponto = ponto;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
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

    public int getIdPontoDasa() {
        return idPontoDasa;
    }

    public void setIdPontoDasa(int idPontoDasa) {
        this.idPontoDasa = idPontoDasa;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(String rota) {
        // A null argument becomes "", and every String setter below follows the same rule, so
        // their getters never return null.
        this.rota = (rota != null) ? rota : "";
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = (codigo != null) ? codigo : "";
    }

    public String getDtColeta() {
        return dtColeta;
    }

    public void setDtColeta(String dtColeta) {
        this.dtColeta = (dtColeta != null) ? dtColeta : "";
    }

    public String getHrColeta() {
        return hrColeta;
    }

    public void setHrColeta(String hrColeta) {
        this.hrColeta = (hrColeta != null) ? hrColeta : "";
    }

    public String getProcesso() {
        return processo;
    }

    public void setProcesso(String processo) {
        this.processo = (processo != null) ? processo : "";
    }

    public String getEntregador() {
        return entregador;
    }

    public void setEntregador(String entregador) {
        this.entregador = (entregador != null) ? entregador : "";
    }

    public String getDtEntrega() {
        return dtEntrega;
    }

    public void setDtEntrega(String dtEntrega) {
        this.dtEntrega = (dtEntrega != null) ? dtEntrega : "";
    }

    public String getHrEntrega() {
        return hrEntrega;
    }

    public void setHrEntrega(String hrEntrega) {
        this.hrEntrega = (hrEntrega != null) ? hrEntrega : "";
    }

    public String getNomeRecebe() {
        return nomeRecebe;
    }

    public void setNomeRecebe(String nomeRecebe) {
        this.nomeRecebe = (nomeRecebe != null) ? nomeRecebe : "";
    }

    public String getRgRecebe() {
        return rgRecebe;
    }

    public void setRgRecebe(String rgRecebe) {
        this.rgRecebe = (rgRecebe != null) ? rgRecebe : "";
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = (operacaoMobile != null) ? operacaoMobile : "";
    }
}
