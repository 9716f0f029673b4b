/*
 * Carries one route's fields between the rotas table and the rest of the app. RotaSQLHelper fills
 * it from a cursor and turns it back into ContentValues, and being Serializable it can go through
 * Java serialization. setRota and setDtRota store an empty string in place of null, while every
 * other field is a plain int.
 */
package br.com.selteren.cpmtracking.dasa.db.model.rota;

import java.io.Serializable;

public class Rota implements Serializable {

    private int classificacao;

    private int folhaRotina;

    /**
     * RotaModel uses this key to update and look up a row; the rotas table does not generate it,
     * so it always comes from this bean.
     */
    private int idRota;

    private int idRotaPonto;

    private int rotinaAmostraPatologica;

    private int rotinaBiologico;

    private int rotinaInsumo;

    private int tipoOperacao;

    private int tipoVeiculo;

    private int caixa;

    /**
     * Null until setDtRota is called; after that it is never null.
     */
    private String dtRota;

    private String rota;

    public int getIdRota() {
        return idRota;
    }

    public void setIdRota(final int idRota) {
        this.idRota = idRota;
    }

    public int getIdRotaPonto() {
        return idRotaPonto;
    }

    public void setIdRotaPonto(final int idRotaPonto) {
        this.idRotaPonto = idRotaPonto;
    }

    public String getRota() {
        return rota;
    }

    public void setRota(final String rota) {
        // A null read from a NULL column becomes "", so code reading a loaded Rota need not
        // null-check rota.
        this.rota = (rota == null ? "" : rota);
    }

    public int getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(final int tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }

    public int getCaixa() {
        return caixa;
    }

    public void setCaixa(final int caixa) {
        this.caixa = caixa;
    }

    public int getFolhaRotina() {
        return folhaRotina;
    }

    public void setFolhaRotina(final int folhaRotina) {
        this.folhaRotina = folhaRotina;
    }

    public String getDtRota() {
        return dtRota;
    }

    public void setDtRota(final String dtRota) {
        this.dtRota = (dtRota == null ? "" : dtRota);
    }

    public int getRotinaInsumo() {
        return rotinaInsumo;
    }

    public void setRotinaInsumo(final int rotinaInsumo) {
        this.rotinaInsumo = rotinaInsumo;
    }

    public int getRotinaBiologico() {
        return rotinaBiologico;
    }

    public void setRotinaBiologico(final int rotinaBiologico) {
        this.rotinaBiologico = rotinaBiologico;
    }

    public int getRotinaAmostraPatologica() {
        return rotinaAmostraPatologica;
    }

    public void setRotinaAmostraPatologica(final int rotinaAmostraPatologica) {
        this.rotinaAmostraPatologica = rotinaAmostraPatologica;
    }

    public int getClassificacao() {
        return classificacao;
    }

    public void setClassificacao(final int classificacao) {
        this.classificacao = classificacao;
    }

    public int getTipoVeiculo() {
        return tipoVeiculo;
    }

    public void setTipoVeiculo(final int tipoVeiculo) {
        this.tipoVeiculo = tipoVeiculo;
    }
}
