/*
 * Holds one occurrence type as plain fields and offers two static factories for special list
 * entries. The full constructor sends every value through its setter, so a null text argument is
 * stored as "" just as it would be through the setters. Of the int codes, only fotoObrigatoria is
 * interpreted here, by isFotoObrigatoria.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

/**
 * One occurrence of the server's catalog (table "ocorrencia"). tipoOperacao lists the operation
 * codes wrapped in '#', e.g. "#1#3#".
 */
public class Ocorrencia {

    private int _id;
    private String ocorrencia = "";
    private int tipo;
    private int clienteSolicita;
    /**
     * Because of the '#' wrappers, a search for "#3#" inside "#1#13#" finds nothing, whereas a
     * bare "3" would match inside 13.
     */
    private String tipoOperacao = "";
    private int semMaterial;
    private int fotoObrigatoria;

    /**
     * Leaves every int at 0 and every text at "", which is the base both factories build on.
     */
    public Ocorrencia() {
    }

    public Ocorrencia(int _id, String ocorrencia, int tipo, int clienteSolicita, String tipoOperacao, int semMaterial, int fotoObrigatoria) {
        set_id(_id);
        setOcorrencia(ocorrencia);
        setTipo(tipo);
        setClienteSolicita(clienteSolicita);
        setTipoOperacao(tipoOperacao);
        setSemMaterial(semMaterial);
        setFotoObrigatoria(fotoObrigatoria);
    }

    /**
     * The prompt that opens a choice list; its id -9999 is refused as a choice.
     */
    public static Ocorrencia getOcorrenciaPlaceholder() {
        Ocorrencia o = new Ocorrencia();
        o.set_id(-9999);
        o.setOcorrencia("Selecione uma ocorrência");
        return o;
    }

    /**
     * The only entry when no occurrence of the catalog fits.
     */
    public static Ocorrencia getOcorrenciaDefault() {
        // Its _id stays 0, unlike the placeholder's -9999, so it is not refused as a choice;
        // tipoOperacao stays "", so it lists no operation codes.
        Ocorrencia o = new Ocorrencia();
        o.setOcorrencia("Outros");
        return o;
    }

    public boolean isFotoObrigatoria() {
        // Only 1 means a photo is required; 0 and any other value mean it is not.
        return fotoObrigatoria == 1;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getOcorrencia() {
        return ocorrencia;
    }

    public void setOcorrencia(String ocorrencia) {
        this.ocorrencia = ocorrencia == null ? "" : ocorrencia;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public int getClienteSolicita() {
        return clienteSolicita;
    }

    public void setClienteSolicita(int clienteSolicita) {
        this.clienteSolicita = clienteSolicita;
    }

    public String getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(String tipoOperacao) {
        this.tipoOperacao = tipoOperacao == null ? "" : tipoOperacao;
    }

    public int getSemMaterial() {
        return semMaterial;
    }

    public void setSemMaterial(int semMaterial) {
        this.semMaterial = semMaterial;
    }

    public int getFotoObrigatoria() {
        return fotoObrigatoria;
    }

    public void setFotoObrigatoria(int fotoObrigatoria) {
        this.fotoObrigatoria = fotoObrigatoria;
    }
}
