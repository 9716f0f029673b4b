/*
 * Serializable bean that holds one movimentacao_dedicada row: the dedicated route, odometer
 * reading, phone, courier, plate, the two point lists and operacaoMobile. Every String field
 * starts as "" and every String setter turns null into "", so the String getters never return
 * null. Each setter matches a column that MovimentacaoDedicadaSQLHelper reads by name.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao;

import java.io.Serializable;

/**
 * A dedicated route to start, kept on the phone until the server gives its idMov.
 */
public class MovimentacaoDedicada implements Serializable {

    /**
     * Route id, kept as an int beside the route's text name in rotaDedicado.
     */
    private int idRotaDedicado;
    private String rotaDedicado = "";
    /**
     * The odometer value is held as text, exactly as entered, with no numeric check here.
     */
    private String odometro = "";
    private int idCelular;
    private String celular = "";
    private int idEntregador;
    private String entregador = "";
    private String placa = "";
    /**
     * pontosEntrega and pontosColeta are single Strings stored in one text column each; this class
     * applies no format to them.
     */
    private String pontosEntrega = "";
    private String pontosColeta = "";
    /**
     * The key MovimentacaoDedicadaModel.deletar matches when the row is removed.
     */
    private String operacaoMobile = "";

    public int getIdRotaDedicado() {
        return idRotaDedicado;
    }

    public void setIdRotaDedicado(int idRotaDedicado) {
        this.idRotaDedicado = idRotaDedicado;
    }

    public String getRotaDedicado() {
        return rotaDedicado;
    }

    public void setRotaDedicado(String rotaDedicado) {
        this.rotaDedicado = rotaDedicado == null ? "" : rotaDedicado;
    }

    public String getOdometro() {
        return odometro;
    }

    public void setOdometro(String odometro) {
        // Cursor.getString returns null for a NULL column, so this guard turns such a value into
        // "" when a row is read back.
        this.odometro = odometro == null ? "" : odometro;
    }

    public int getIdCelular() {
        return idCelular;
    }

    public void setIdCelular(int idCelular) {
        this.idCelular = idCelular;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular == null ? "" : celular;
    }

    public int getIdEntregador() {
        return idEntregador;
    }

    public void setIdEntregador(int idEntregador) {
        this.idEntregador = idEntregador;
    }

    public String getEntregador() {
        return entregador;
    }

    public void setEntregador(String entregador) {
        this.entregador = entregador == null ? "" : entregador;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa == null ? "" : placa;
    }

    public String getPontosEntrega() {
        return pontosEntrega;
    }

    public void setPontosEntrega(String pontosEntrega) {
        this.pontosEntrega = pontosEntrega == null ? "" : pontosEntrega;
    }

    public String getPontosColeta() {
        return pontosColeta;
    }

    public void setPontosColeta(String pontosColeta) {
        this.pontosColeta = pontosColeta == null ? "" : pontosColeta;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile == null ? "" : operacaoMobile;
    }
}
