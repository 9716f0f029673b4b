/*
 * Holds one supply record as plain fields: int ids and codes that start at 0, and text fields that
 * start as "" and are kept non-null by their setters. Three constants name the material codes 0, 1
 * and 2. The class has no behaviour beyond its accessors. Collection and delivery each keep their
 * date and time in two separate text fields. Unlike Objeto, this class is not Serializable, so it
 * cannot be passed through Java serialization.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

/**
 * One row of the "objetos_insumo" table: a supply collected at the base (situacao 1, idSol 0)
 * and delivered at a point (situacao 2, idSol and idPonto stamped). processo is "C" when
 * collected and "E" once released for delivery. Every String setter turns null into "".
 */
public class ObjetoInsumo {

    /**
     * Material types (sent as tipoMaterial); TIPO_ESCOLHA is the "choose one" prompt.
     */
    public static final int TIPO_ESCOLHA = 0;
    /**
     * TIPO_ESCOLHA equals the default 0 of an int field, so a record whose tipo was never set
     * reads as the prompt rather than as a material.
     */
    public static final int TIPO_INSUMO = 1;
    public static final int TIPO_AMOSTRA_PATOLOGICA = 2;

    /**
     * _id is the local key; the other int ids each stay 0 until a caller sets them.
     */
    private int _id;
    private int idMov;
    private int idSol;
    /**
     * The route is held twice, as the number idRota and as the text rota, and nothing keeps the
     * two in step.
     */
    private int idRota;
    private String rota = "";
    private String codigo = "";
    /**
     * volume is an int with no check, so 0 or negative counts are accepted.
     */
    private int volume;
    /**
     * setTipo accepts any int, so tipo holds one of the TIPO_ constants only if callers put one
     * there.
     */
    private int tipo;
    private int idPonto;
    private int idPontoDasa;
    /**
     * situacao is an int and processo is a text code; this class does not tie them together, so
     * callers must change both to keep the pair consistent.
     */
    private int situacao;
    private String processo = "";
    private int tipoOperacao;
    private String entregador = "";
    /**
     * Date and time are kept apart as text for each step, with no format check; dtEntrega and
     * hrEntrega stay "" until a caller sets them.
     */
    private String dtColeta = "";
    private String hrColeta = "";
    private String dtEntrega = "";
    private String hrEntrega = "";
    private String nomeRecebe = "";
    private String rgRecebe = "";
    /**
     * Callers supply this key as text; unlike Objeto, this class has no builder for it.
     */
    private String operacaoMobile = "";
    /**
     * codBarrasEdicao, ocorrEdicao and idOcorrEdicao are set independently, with nothing tying the
     * id to the text.
     */
    private String codBarrasEdicao = "";
    private String ocorrEdicao = "";
    private int idOcorrEdicao;
    private int finalizadoComOcorrencia;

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

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(int idRota) {
        this.idRota = idRota;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(String rota) {
        this.rota = rota == null ? "" : rota;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo == null ? "" : codigo;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getTipo() {
        return tipo;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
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

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }

    public String getProcesso() {
        return processo;
    }

    public void setProcesso(String processo) {
        this.processo = processo == null ? "" : processo;
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public String getEntregador() {
        return entregador;
    }

    public void setEntregador(String entregador) {
        this.entregador = entregador == null ? "" : entregador;
    }

    public String getDtColeta() {
        return dtColeta;
    }

    public void setDtColeta(String dtColeta) {
        this.dtColeta = dtColeta == null ? "" : dtColeta;
    }

    public String getHrColeta() {
        return hrColeta;
    }

    public void setHrColeta(String hrColeta) {
        this.hrColeta = hrColeta == null ? "" : hrColeta;
    }

    public String getDtEntrega() {
        return dtEntrega;
    }

    public void setDtEntrega(String dtEntrega) {
        this.dtEntrega = dtEntrega == null ? "" : dtEntrega;
    }

    public String getHrEntrega() {
        return hrEntrega;
    }

    public void setHrEntrega(String hrEntrega) {
        this.hrEntrega = hrEntrega == null ? "" : hrEntrega;
    }

    public String getNomeRecebe() {
        return nomeRecebe;
    }

    public void setNomeRecebe(String nomeRecebe) {
        this.nomeRecebe = nomeRecebe == null ? "" : nomeRecebe;
    }

    public String getRgRecebe() {
        return rgRecebe;
    }

    public void setRgRecebe(String rgRecebe) {
        this.rgRecebe = rgRecebe == null ? "" : rgRecebe;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile == null ? "" : operacaoMobile;
    }

    public String getCodBarrasEdicao() {
        return codBarrasEdicao;
    }

    public void setCodBarrasEdicao(String codBarrasEdicao) {
        this.codBarrasEdicao = codBarrasEdicao == null ? "" : codBarrasEdicao;
    }

    public String getOcorrEdicao() {
        return ocorrEdicao;
    }

    public void setOcorrEdicao(String ocorrEdicao) {
        this.ocorrEdicao = ocorrEdicao == null ? "" : ocorrEdicao;
    }

    public int getIdOcorrEdicao() {
        return idOcorrEdicao;
    }

    public void setIdOcorrEdicao(int idOcorrEdicao) {
        this.idOcorrEdicao = idOcorrEdicao;
    }

    public int getFinalizadoComOcorrencia() {
        return finalizadoComOcorrencia;
    }

    public void setFinalizadoComOcorrencia(int finalizadoComOcorrencia) {
        this.finalizadoComOcorrencia = finalizadoComOcorrencia;
    }
}
