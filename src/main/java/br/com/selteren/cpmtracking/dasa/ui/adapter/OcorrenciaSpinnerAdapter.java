/*
 * Feeds Ocorrencia objects to a spinner using the platform's one-line spinner layouts.
 * ArrayAdapter inflates and recycles the views, and their text is then replaced with
 * getOcorrencia() for both the closed view and the drop-down rows.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;

import java.util.List;

/**
 * Spinner das ocorrências (OcorrenciaDialog): getItem devolve a Ocorrencia e o texto é
 * getOcorrencia().
 */
public class OcorrenciaSpinnerAdapter extends ArrayAdapter<Ocorrencia> {

    public OcorrenciaSpinnerAdapter(Context context, List<Ocorrencia> ocorrencias) {
        super(context, android.R.layout.simple_spinner_item, ocorrencias);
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
     * ArrayAdapter has already set the toString() text, and this overwrites it. The cast holds
     * because both platform layouts are a single TextView.
     */
    private View texto(View view, int position) {
        ((TextView) view).setText(getItem(position).getOcorrencia());
        return view;
    }
}
