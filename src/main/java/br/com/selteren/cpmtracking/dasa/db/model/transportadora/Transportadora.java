/*
 * Holds a carrier's server id and name; setNome turns null into "", so getNome never returns null.
 */
package br.com.selteren.cpmtracking.dasa.db.model.transportadora;

/**
 * A carrier, as the server lists it.
 */
public class Transportadora {

    private long id;
    private String nome = "";

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome == null ? "" : nome;
    }
}
