/*
 * Shows a prepared list of dedicated pickup/delivery points, one row per point, with the point
 * line and a one-line address in gray. It reports whether the list is empty as soon as it is
 * built, and it passes row taps back to the caller.
 */
package br.com.selteren.cpmtracking.dasa.sistema_dedicadas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicada;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;

import java.util.List;

/**
 * Raw adapter type, so onBindViewHolder must cast; the cast holds because onCreateViewHolder only
 * ever returns this file's ViewHolder.
 */
public class AutoCompletePontosEnderecosAdapter extends RecyclerView.Adapter {

    private final Context mContex;
    private final ProdutosAdapterListener mListener;
    /**
     * Kept as the caller's own list reference. If the caller changes it later, getItemCount reads
     * the new size, but rows are not redrawn unless the caller notifies the adapter.
     */
    private final List<PontoEnderecoDedicada> mPontoEnderecoDedicada;

    /**
     * The list must be non-null. onComplete or onEmpty runs inside the constructor, before the
     * adapter is attached, so the listener must be ready to handle it when it is passed in.
     */
    public AutoCompletePontosEnderecosAdapter(Context mContex, List<PontoEnderecoDedicada> mPontoEnderecoDedicada, ProdutosAdapterListener mListener) {
        this.mContex = mContex;
        this.mListener = mListener;
        this.mPontoEnderecoDedicada = mPontoEnderecoDedicada;

        if(mPontoEnderecoDedicada.size() > 0)
            mListener.onComplete();
        else
            mListener.onEmpty();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContex).inflate(R.layout.adapter_enderecos_pontos, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holderT = (ViewHolder) holder;
        final PontoEnderecoDedicada pontoEnderecoDedicada = mPontoEnderecoDedicada.get(position);
        String ponto = String.format("%s - %s", pontoEnderecoDedicada.getIdPontoDasa(), pontoEnderecoDedicada.getPonto());
        // Address and complement are joined by a space and then trimmed, so with complement "" the
        // text "X " becomes "X" and no stray space appears before the first comma.
        String endereco = String.format("%s, %s, %s - %s, CEP: %s", String.format("%s %s", pontoEnderecoDedicada.getEndereco(), pontoEnderecoDedicada.getComplemento()).trim() , pontoEnderecoDedicada.getBairro(), pontoEnderecoDedicada.getCidade(), pontoEnderecoDedicada.getUf(), pontoEnderecoDedicada.getCep());
        holderT.textPonto.setText(StringXmlUtils.getHtmlColorGray(ponto));
        holderT.textEndereco.setText(StringXmlUtils.getHtmlColorGray(endereco));
        // The position is captured at bind time and passed to onClick along with the item.
        holderT.itemView.setOnClickListener(view -> mListener.onClick(pontoEnderecoDedicada, position));
    }

    @Override
    public int getItemCount() {
        return mPontoEnderecoDedicada.size();
    }

    public interface ProdutosAdapterListener {
        void onClick(PontoEnderecoDedicada pontoEnderecoDedicada, int position);

        void onComplete();

        void onEmpty();
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textPonto;
        TextView textEndereco;

        public ViewHolder(View view) {
            super(view);
            textPonto = view.findViewById(R.id.textPonto);
            textEndereco = view.findViewById(R.id.textEndereco);
        }
    }
}
