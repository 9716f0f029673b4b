/*
 * Builds the material-type choices as objects pairing an ObjetoInsumo type code with a display
 * label; getById makes a new object per call and turns any unrecognized code into the "Selecione
 * um tipo" prompt, and listaTipoMaterial puts that prompt first, followed by insumo and amostra
 * patológica.
 */
package br.com.selteren.cpmtracking.dasa.db.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TipoMaterial implements Serializable {

    private int id;
    private String tipo;


    public TipoMaterial(int id, String tipo) {
        setId(id);
        setTipo(tipo);
    }

    /**
     * The first entry comes from the fallback branch of getById, so the list is prompt, insumo,
     * amostra patológica in that order.
     */
    public static List<TipoMaterial> listaTipoMaterial() {
        List<TipoMaterial> lista = new ArrayList<>();
        lista.add(getById(ObjetoInsumo.TIPO_ESCOLHA));
        lista.add(getById(ObjetoInsumo.TIPO_INSUMO));
        lista.add(getById(ObjetoInsumo.TIPO_AMOSTRA_PATOLOGICA));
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

    /**
     * Any id that is neither insumo nor amostra patológica, e.g. -1, yields the prompt entry with
     * the TIPO_ESCOLHA code rather than null.
     */
    public static TipoMaterial getById(int id) {
        if (id == ObjetoInsumo.TIPO_INSUMO) {
            return new TipoMaterial(ObjetoInsumo.TIPO_INSUMO, "Insumo");
        } else if (id == ObjetoInsumo.TIPO_AMOSTRA_PATOLOGICA) {
            return new TipoMaterial(ObjetoInsumo.TIPO_AMOSTRA_PATOLOGICA, "Amostra Patológica");
        }
        return new TipoMaterial(ObjetoInsumo.TIPO_ESCOLHA, "Selecione um tipo");
    }
}
