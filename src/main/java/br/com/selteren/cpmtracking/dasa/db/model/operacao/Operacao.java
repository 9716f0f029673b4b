package br.com.selteren.cpmtracking.dasa.db.model.operacao;

/**
 * One row of the "operacoes" table. toString gives the name, as spinners show it.
 */
public class Operacao {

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
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }
}
