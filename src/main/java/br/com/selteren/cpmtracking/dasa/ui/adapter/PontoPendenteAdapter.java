/*
 * Lists points whose data is still pending, one row each with the point name and an info line. It
 * inflates through LayoutInflater.from(context), so any Context works, not only an Activity.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

/**
 * Pontos finalizados que ainda não foram enviados (ListaPontosPendentes).
 */
public class PontoPendenteAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Ponto> mPontos;

    public PontoPendenteAdapter(Context context, List<Ponto> pontos) {
        mContext = context;
        mPontos = pontos;
    }

    @Override
    public int getCount() {
        return mPontos.size();
    }

    @Override
    public Ponto getItem(int position) {
        return mPontos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the point's _id.
        return mPontos.get(position).get_id();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_ponto_pendente, parent, false);
        Ponto ponto = mPontos.get(position);
        ((TextView) view.findViewById(R.id.textPonto)).setText(ponto.getPonto());
        // The request id always opens the line. End time and occurrence are appended only when
        // they are not empty, e.g. "Solicitação: 42 | Ocorrência: Ausente" when there is no end
        // time.
        String info = "Solicitação: " + ponto.getIdSol();
        if (!ponto.getHorarioFim().equals(""))
            info += " | Fim: " + Utils.formatDataBySubstring(ponto.getHorarioFim());
        if (!ponto.getOcorrencia().equals(""))
            info += " | Ocorrência: " + ponto.getOcorrencia();
        ((TextView) view.findViewById(R.id.textInfo)).setText(info);
        return view;
    }
}
