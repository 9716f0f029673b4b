package br.com.selteren.cpmtracking.dasa.db.model.veiculos;

/**
 * A vehicle, as the server lists it; tipo is the server's vehicle type.
 */
public class Veiculo {

    private long id;
    private String nome = "";
    private String tipo = "";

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

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo == null ? "" : tipo;
    }
}
