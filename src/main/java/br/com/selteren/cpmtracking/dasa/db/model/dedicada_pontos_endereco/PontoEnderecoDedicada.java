/*
 * Bean for one address point of a dedicated route: its ids, its type, its address lines, its
 * coordinates as text, and the route it belongs to. Every String field starts as "" and every
 * String setter turns null into "", so the text getters never return null. Unlike the other
 * dedicated-route beans in this package, it does not implement Serializable. The three TIPO_ATEND
 * codes are the values meant for tipoAtendimento.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco;

/**
 * An address point of the dedicated route (cache filled by BuscaPontosEnderecos). tipoAtendimento
 * is not stored: it is the choice made for the point on the screen.
 */
public class PontoEnderecoDedicada {

    /**
     * The codes for tipoAtendimento; the setter does not check that a value is one of these three.
     */
    public static final int TIPO_ATEND_COLETA = 1;
    public static final int TIPO_ATEND_ENTREGA = 2;
    public static final int TIPO_ATEND_FINAL = 3;

    /**
     * Holds the choice made for the point on screen, separate from the address data loaded into
     * the fields below.
     */
    private int tipoAtendimento;

    public void setTipoAtendimento(int tipoAtendimento) {
        this.tipoAtendimento = tipoAtendimento;
    }

    /**
     * idBase and idPonto are long, unlike the int ids used in the other dedicated-route beans.
     */
    private long idBase;
    private long idPonto;
    /**
     * tipoPonto is a separate int from tipoAtendimento and is not checked against the TIPO_ATEND
     * codes.
     */
    private int tipoPonto;
    /**
     * idPontoDasa is text and sits apart from the numeric idPonto; nothing here links the two.
     */
    private String idPontoDasa = "";
    private String ponto = "";
    private String endereco = "";
    private String complemento = "";
    private String bairro = "";
    private String cidade = "";
    private String uf = "";
    private String cep = "";
    private String territorio = "";
    /**
     * Latitude and longitude are Strings, so callers must parse them before any numeric use; an
     * unset value is "".
     */
    private String latitude = "";
    private String longitude = "";
    private int extra;
    /**
     * idRotaDedicada and rotaDedicada are the route's id and text name, the same pair that
     * MovimentacaoDedicada holds as idRotaDedicado and rotaDedicado.
     */
    private int idRotaDedicada;
    private String rotaDedicada = "";

    public long getIdBase() {
        return idBase;
    }

    public void setIdBase(long idBase) {
        this.idBase = idBase;
    }

    public long getIdPonto() {
        return idPonto;
    }

    public void setIdPonto(long idPonto) {
        this.idPonto = idPonto;
    }

    public int getTipoPonto() {
        return tipoPonto;
    }

    public void setTipoPonto(int tipoPonto) {
        this.tipoPonto = tipoPonto;
    }

    public String getIdPontoDasa() {
        return idPontoDasa;
    }

    public void setIdPontoDasa(String idPontoDasa) {
        this.idPontoDasa = idPontoDasa == null ? "" : idPontoDasa;
    }

    public String getPonto() {
        return ponto;
    }

    public void setPonto(String ponto) {
        this.ponto = ponto == null ? "" : ponto;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco == null ? "" : endereco;
    }

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento == null ? "" : complemento;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro == null ? "" : bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade == null ? "" : cidade;
    }

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf == null ? "" : uf;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep == null ? "" : cep;
    }

    public String getTerritorio() {
        return territorio;
    }

    public void setTerritorio(String territorio) {
        this.territorio = territorio == null ? "" : territorio;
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

    public int getExtra() {
        return extra;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public int getIdRotaDedicada() {
        return idRotaDedicada;
    }

    public void setIdRotaDedicada(int idRotaDedicada) {
        this.idRotaDedicada = idRotaDedicada;
    }

    public String getRotaDedicada() {
        return rotaDedicada;
    }

    public void setRotaDedicada(String rotaDedicada) {
        this.rotaDedicada = rotaDedicada == null ? "" : rotaDedicada;
    }
}
