/*
 * Shows a list of occurrences as check boxes and keeps each row's mark in a boolean array indexed
 * by position, so the state survives row recycling. getView binds the text, the mark and the
 * photo-required label. Each click writes the new mark into the array before calling the listener
 * with that mark and the occurrence.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;

import java.util.List;

/**
 * Ocorrências com uma caixa de marcação cada (ListaOcorrencias). Cada toque avisa o listener com a
 * nova marcação; as marcações ficam guardadas aqui, então linhas recicladas mostram o estado certo.
 */
public class OcorrenciaAdapter extends BaseAdapter {

    public interface OnCheckedListener {
        void onChecked(boolean checked, Ocorrencia ocorrencia);
    }

    private final Activity mActivity;
    private final List<Ocorrencia> mOcorrencias;
    private final OnCheckedListener mListener;
    /**
     * One mark per position, all false at start. It is sized once from the constructor's list, and
     * positions index it the same way they index mOcorrencias.
     */
    private final boolean[] marcadas;

    public OcorrenciaAdapter(Activity activity, List<Ocorrencia> ocorrencias, OnCheckedListener listener) {
        mActivity = activity;
        mOcorrencias = ocorrencias;
        mListener = listener;
        marcadas = new boolean[ocorrencias.size()];
    }

    @Override
    public int getCount() {
        return mOcorrencias.size();
    }

    @Override
    public Ocorrencia getItem(int position) {
        return mOcorrencias.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the occurrence's own _id, not its position.
        return mOcorrencias.get(position).get_id();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = mActivity.getLayoutInflater().inflate(R.layout.adapter_ocorrencia, parent, false);
        Ocorrencia ocorrencia = mOcorrencias.get(position);

        CheckBox check = view.findViewById(R.id.checkOcorrencia);
        check.setText(ocorrencia.getOcorrencia());
        // Restores the stored mark, since a recycled check box would otherwise keep the previous
        // row's state.
        check.setChecked(marcadas[position]);
        // The click listener is replaced on every bind, so the captured position and occurrence
        // always belong to the row now shown.
        check.setOnClickListener(v -> {
            // The box has already toggled by the time the click runs, so isChecked is the new
            // state.
            marcadas[position] = check.isChecked();
            mListener.onChecked(marcadas[position], ocorrencia);
        });

        // Set both ways, because a recycled row may carry the previous row's visibility.
        view.findViewById(R.id.textFotoObrigatoria).setVisibility(ocorrencia.isFotoObrigatoria() ? View.VISIBLE : View.GONE);
        return view;
    }
}
