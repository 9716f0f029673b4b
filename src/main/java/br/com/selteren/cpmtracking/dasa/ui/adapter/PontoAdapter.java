/*
 * Binds each route point to a row with three text lines: the name, the address and a
 * pipe-separated status line. It also colours the row background by situation. Views are inflated
 * once and reused, so every field and the background are set on every bind.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

/**
 * Pontos da rota (ListaPontos, RefazerPonto): nome, endereço e situação; um ponto em atendimento
 * fica destacado.
 */
public class PontoAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final List<Ponto> mPontos;

    public PontoAdapter(Activity activity, List<Ponto> pontos) {
        mActivity = activity;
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
        return mPontos.get(position).get_id();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null)
            view = mActivity.getLayoutInflater().inflate(R.layout.adapter_ponto, parent, false);
        Ponto ponto = mPontos.get(position);

        ((TextView) view.findViewById(R.id.textPonto)).setText(ponto.isPontoFinal() ? "Ponto final: " + ponto.getPonto() : ponto.getPonto());
        // A complement that is empty or "0" is dropped. For example, address "Rua A", complement
        // "12", district "Centro" and city "Santos" give "Rua A 12, Centro - Santos".
        String complemento = ponto.getComplemento().equals("") || ponto.getComplemento().equals("0") ? "" : " " + ponto.getComplemento();
        ((TextView) view.findViewById(R.id.textEndereco)).setText(String.format("%s%s, %s - %s",
                ponto.getEndereco(), complemento, ponto.getBairro(), ponto.getCidade()));

        // The collection and delivery flags pick the first label. When neither is 1, the label
        // comes from the operation type through Ponto.getOperacao.
        StringBuilder info = new StringBuilder(ponto.getColeta() == 1 && ponto.getEntrega() == 1 ? "Coleta e entrega"
                : ponto.getColeta() == 1 ? "Coleta" : ponto.getEntrega() == 1 ? "Entrega" : Ponto.getOperacao(ponto.getTipoOperacao()));
        if (ponto.getdZero() == 1)
            info.append(" | D-Zero");
        if (ponto.getRefeito() == 1)
            info.append(" | Refazer");
        // An arrival time is shown only when it is not empty, and it is formatted first.
        if (!ponto.getHorarioChegada().equals(""))
            info.append(" | Chegada: ").append(Utils.formatDataBySubstring(ponto.getHorarioChegada()));
        if (ponto.getSituacao() == 2)
            info.append(" | Em atendimento");
        ((TextView) view.findViewById(R.id.textInfo)).setText(info);

        // Situation 2 both adds "Em atendimento" to the info line and gets the warning colour. Any
        // other value resets the row to the normal colour.
        view.setBackgroundResource(ponto.getSituacao() == 2 ? R.color.adapterItemWarning : R.color.adapterItem);
        return view;
    }
}
