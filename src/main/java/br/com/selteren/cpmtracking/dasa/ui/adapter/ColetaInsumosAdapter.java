/*
 * Feeds a ListView with one row per ObjetoInsumo from the given list, which it reads directly
 * without copying. getView fills a code line and an info line. The info line comes from the
 * overridable info method, which EntregaInsumosAdapter replaces.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.TipoMaterial;

import java.util.List;

/**
 * Linhas dos insumos coletados (ColetaInsumo): código, volume e tipo de material.
 */
public class ColetaInsumosAdapter extends BaseAdapter {

    private final Context context;
    private final List<ObjetoInsumo> insumos;

    public ColetaInsumosAdapter(Context context, List<ObjetoInsumo> insumos) {
        this.context = context;
        this.insumos = insumos;
    }

    @Override
    public int getCount() {
        return insumos.size();
    }

    @Override
    public Object getItem(int i) {
        return insumos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the bean's _id, so ListView callbacks that receive an id get the database
        // key rather than the position.
        return insumos.get(i).get_id();
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A non-null view is a recycled row of the same layout, so it is reused and only its texts
        // are overwritten.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.adapter_insumo, parent, false);
        ObjetoInsumo insumo = insumos.get(i);
        ((TextView) view.findViewById(R.id.textCodigo)).setText(insumo.getCodigo());
        ((TextView) view.findViewById(R.id.textInfo)).setText(info(insumo));
        return view;
    }

    /**
     * This is the hook that subclasses override to change only the second line. For example,
     * volume 3 gives "Volume: 3 | " followed by the tipo of the TipoMaterial found by getById for
     * the insumo's tipo.
     */
    protected String info(ObjetoInsumo insumo) {
        return "Volume: " + insumo.getVolume() + " | " + TipoMaterial.getById(insumo.getTipo()).getTipo();
    }
}
