package br.com.selteren.cpmtracking.dasa.db.bean;

import java.io.Serializable;

/**
 * One row of the "entregadores" table: a driver of the phone's base. aplicativo is a comma list of
 * the apps the driver may use (e.g. "aDasa").
 */
public class Entregador implements Serializable {

    private int _id;

    private int idExp;

    private String nome = "";

    private String senha = "";

    private String aplicativo = "";

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getIdExp() {
        return idExp;
    }

    public void setIdExp(int idExp) {
        this.idExp = idExp;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public String getAplicativo() {
        return aplicativo;
    }

    public void setAplicativo(String aplicativo) {
        this.aplicativo = aplicativo;
    }
}
