/*
 * Mutable holder whose int fields start at 0 and whose String fields start empty, reached through
 * plain getters and setters. Every String setter turns a null argument into an empty string, so
 * none of the four String getters can return null. With no explicit constructor, a new instance
 * carries only the declared defaults.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

public class CaixaPublico {

    private int idMov = 0;

    private int ultimoPontoAtendido = 0;

    private int entrega = 0;

    private String numCaixa = "";

    private String dtLeitura = "";

    private String temperatura = "";

    private int idTipoTemperatura = 0;

    private String tipoTemperatura = "";

    public int getIdMov() {
        return idMov;
    }

    public void setIdMov(int idMov) {
        this.idMov = idMov;
    }

    public int getUltimoPontoAtendido() {
        return ultimoPontoAtendido;
    }

    public void setUltimoPontoAtendido(int ultimoPontoAtendido) {
        this.ultimoPontoAtendido = ultimoPontoAtendido;
    }

    public int getEntrega() {
        return entrega;
    }

    public void setEntrega(int entrega) {
        this.entrega = entrega;
    }

    public String getNumCaixa() {
        return numCaixa;
    }

    public void setNumCaixa(String numCaixa) {
        // For example, setNumCaixa(null) leaves getNumCaixa() returning "" rather than null.
        this.numCaixa = numCaixa != null ? numCaixa : "";
    }

    public String getDtLeitura() {
        return dtLeitura;
    }

    public void setDtLeitura(String dtLeitura) {
        this.dtLeitura = dtLeitura != null ? dtLeitura : "";
    }

    public String getTemperatura() {
        return temperatura;
    }

    public void setTemperatura(String temperatura) {
        this.temperatura = temperatura != null ? temperatura : "";
    }

    public int getIdTipoTemperatura() {
        return idTipoTemperatura;
    }

    public void setIdTipoTemperatura(int idTipoTemperatura) {
        // The int setters store any value, negatives included, with no range check.
        this.idTipoTemperatura = idTipoTemperatura;
    }

    public String getTipoTemperatura() {
        return tipoTemperatura;
    }

    public void setTipoTemperatura(String tipoTemperatura) {
        this.tipoTemperatura = tipoTemperatura != null ? tipoTemperatura : "";
    }
}
