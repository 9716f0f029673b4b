/*
 * Serializable bean that holds one jornada_dedicada row as JornadaDedicadaSQLHelper reads and
 * writes it. Every String field starts as "" and every String setter turns null into "", so the
 * String getters never return null, even for a row whose columns are NULL.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada;

import java.io.Serializable;

/**
 * A dedicated-route workday kept on the phone until the server confirms its end.
 */
public class JornadaDedicada implements Serializable {

    private int idBase;
    private int idCelular;
    /**
     * The value JornadaDedicadaModel.deletarByOperacaoMobile matches when the stored row is
     * removed.
     */
    private String operacaoMobile = "";
    private int idEntregadorFim;
    private String entregadorFim = "";
    /**
     * The end coordinates are kept as text, matching the text columns latFim and lonFim.
     */
    private String latFim = "";
    private String lonFim = "";
    /**
     * The end date is a String, stored as given, with no parsing or format check here.
     */
    private String dataFim = "";

    public int getIdBase() {
        return idBase;
    }

    public void setIdBase(int idBase) {
        this.idBase = idBase;
    }

    public int getIdCelular() {
        return idCelular;
    }

    public void setIdCelular(int idCelular) {
        this.idCelular = idCelular;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        // Cursor.getString returns null for a NULL column, so this guard turns such a value into
        // "" when a row is read back.
        this.operacaoMobile = operacaoMobile == null ? "" : operacaoMobile;
    }

    public int getIdEntregadorFim() {
        return idEntregadorFim;
    }

    public void setIdEntregadorFim(int idEntregadorFim) {
        this.idEntregadorFim = idEntregadorFim;
    }

    public String getEntregadorFim() {
        return entregadorFim;
    }

    public void setEntregadorFim(String entregadorFim) {
        this.entregadorFim = entregadorFim == null ? "" : entregadorFim;
    }

    public String getLatFim() {
        return latFim;
    }

    public void setLatFim(String latFim) {
        this.latFim = latFim == null ? "" : latFim;
    }

    public String getLonFim() {
        return lonFim;
    }

    public void setLonFim(String lonFim) {
        this.lonFim = lonFim == null ? "" : lonFim;
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim == null ? "" : dataFim;
    }
}
