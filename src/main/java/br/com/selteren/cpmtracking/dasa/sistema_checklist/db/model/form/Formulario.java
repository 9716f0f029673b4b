/*
 * Plain data holder for one fleet-form row, mirrored column for column by FormularioQuery. Each
 * String field starts as an empty string, and its setter turns null into an empty string, so the
 * text getters never return null. Cursor reads of NULL text columns therefore become empty text.
 */
package br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form;

/**
 * O formulário de frota (checklist do veículo). situacao: SITUACAO_INICIADO enquanto é preenchido,
 * SITUACAO_FINALIZADO quando espera o envio. itens é o texto JSON das respostas.
 */
public class Formulario {

    /**
     * Value stored in the situacao column; FormularioModel looks for this value to find the form
     * still being filled.
     */
    public static final int SITUACAO_INICIADO = 1;
    /**
     * Rows with this value are the ones countFormulario counts and getFormularioFinalizado
     * returns.
     */
    public static final int SITUACAO_FINALIZADO = 100;

    /**
     * Row id. It stays zero until inserir sets the id assigned by SQLite, and atualizar and
     * deletar match rows on it.
     */
    private long _id;
    private int idEntregador;
    private String entregador = "";
    private long idTransportadora;
    private long idVeiculo;
    private String placa = "";
    private String odometro = "";
    private String itens = "";
    /**
     * Set by NovoFormCheklistFrota to a timestamp, an underscore and the phone number.
     */
    private String operacaoMobile = "";
    private String dataInicio = "";
    private String dataFim = "";
    /**
     * New objects start in the started state, so a form inserted without setSituacao is treated as
     * in progress.
     */
    private int situacao = SITUACAO_INICIADO;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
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

    public long getIdTransportadora() {
        return idTransportadora;
    }

    public void setIdTransportadora(long idTransportadora) {
        this.idTransportadora = idTransportadora;
    }

    public long getIdVeiculo() {
        return idVeiculo;
    }

    public void setIdVeiculo(long idVeiculo) {
        this.idVeiculo = idVeiculo;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa == null ? "" : placa;
    }

    public String getOdometro() {
        return odometro;
    }

    public void setOdometro(String odometro) {
        this.odometro = odometro == null ? "" : odometro;
    }

    public String getItens() {
        return itens;
    }

    public void setItens(String itens) {
        this.itens = itens == null ? "" : itens;
    }

    public String getOperacaoMobile() {
        return operacaoMobile;
    }

    public void setOperacaoMobile(String operacaoMobile) {
        this.operacaoMobile = operacaoMobile == null ? "" : operacaoMobile;
    }

    public String getDataInicio() {
        return dataInicio;
    }

    public void setDataInicio(String dataInicio) {
        this.dataInicio = dataInicio == null ? "" : dataInicio;
    }

    public String getDataFim() {
        return dataFim;
    }

    public void setDataFim(String dataFim) {
        this.dataFim = dataFim == null ? "" : dataFim;
    }

    public int getSituacao() {
        return situacao;
    }

    public void setSituacao(int situacao) {
        this.situacao = situacao;
    }
}
