/*
 * Feeds TipoMaterial objects to a spinner using the platform's one-line spinner layouts.
 * ArrayAdapter inflates and recycles the views, and the texto helper then swaps their text for
 * getTipo() in both the closed view and the drop-down.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.selteren.cpmtracking.dasa.db.bean.TipoMaterial;

import java.util.List;

/**
 * Spinner dos tipos de material (FormMaterialDialog): getItem devolve o TipoMaterial e o texto é
 * getTipo().
 */
public class TipoMaterialAdapter extends ArrayAdapter<TipoMaterial> {

    public TipoMaterialAdapter(Context context, List<TipoMaterial> tipos) {
        super(context, android.R.layout.simple_spinner_item, tipos);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return texto(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return texto(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * Runs after super has filled in toString(), so getTipo() is what shows. The cast relies on
     * both layouts being a plain TextView.
     */
    private View texto(View view, int position) {
        ((TextView) view).setText(getItem(position).getTipo());
        return view;
    }
}
