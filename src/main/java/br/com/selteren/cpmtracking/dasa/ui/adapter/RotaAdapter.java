/*
 * Shows routes as two-line rows: the route name, then a line with its date and the operation label
 * from Ponto.getOperacao. Reused rows are fully rebound each time.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;

import java.util.List;

/**
 * Rotas da base em ListaRotas: nome, data e operação.
 */
public class RotaAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<Rota> mRotas;

    public RotaAdapter(Activity activity, List<Rota> rotas) {
        mActivity = activity;
        mRotas = rotas;
    }

    @Override
    public int getCount() {
        return mRotas.size();
    }

    @Override
    public Rota getItem(int position) {
        return mRotas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the route id, so a list position is not an id.
        return mRotas.get(position).getIdRota();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = mActivity.getLayoutInflater().inflate(R.layout.adapter_rota, parent, false);
        Rota rota = mRotas.get(position);
        ((TextView) view.findViewById(R.id.textRota)).setText(rota.getRota());
        ((TextView) view.findViewById(R.id.textInfo)).setText(String.format("%s | Operação: %s",
                rota.getDtRota(), Ponto.getOperacao(rota.getTipoOperacao())));
        return view;
    }
}
