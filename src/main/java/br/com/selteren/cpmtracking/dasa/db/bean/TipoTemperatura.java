/*
 * Supplies the temperature choices as id and label pairs; the list holds id 0 as the "Selecione um
 * tipo" prompt, then ids 1 to 3, and the setter keeps the label non-null.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoTemperatura implements Serializable {

    private int id;
    private String tipo;


    public TipoTemperatura(int id, String tipo) {
        setId(id);
        setTipo(tipo);
    }

    public static List<TipoTemperatura> listaTipoTemperatura() {
        List<TipoTemperatura> lista = new ArrayList<>();
        // Id 0 marks the prompt entry; ids 1, 2 and 3 are the real options, in list order.
        lista.add(new TipoTemperatura(0, "Selecione um tipo"));
        lista.add(new TipoTemperatura(1, "Ambiente"));
        lista.add(new TipoTemperatura(2, "Congelado"));
        lista.add(new TipoTemperatura(3, "Refrigerado"));
        return lista;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo == null ? "" : tipo;
    }
}
