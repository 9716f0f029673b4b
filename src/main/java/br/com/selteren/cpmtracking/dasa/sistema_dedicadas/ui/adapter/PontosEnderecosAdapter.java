/*
 * Builds its point list once, in the constructor, from the selection held by
 * PontoEnderecoController and the point tables in PontoEnderecoDedicadaModel. It then reports
 * empty or non-empty through the listener. Rows show the point and its address. In selected-only
 * mode, each row also takes its service type from the controller, which sets the row colour and is
 * written onto the item before a tap hands that item to onClick.
 */
package br.com.selteren.cpmtracking.dasa.sistema_dedicadas.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.assistant.controller.PontoEnderecoController;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * There are two modes. With onlySelected, the list holds the controller's selected points, with
 * the final point moved to the end. Otherwise it holds the database points not yet selected (not
 * in searchIn), optionally filtered by the search text.
 */
public class PontosEnderecosAdapter extends RecyclerView.Adapter {

    /**
     * Also switches on the type-based colouring in onBindViewHolder.
     */
    private final boolean mOnlySelected;
    private final Context mContex;
    private final ProdutosAdapterListener mListener;
    /**
     * Starts as an empty list. In selected mode with nothing selected, it stays empty and onEmpty
     * fires; in the other mode the model's result replaces it.
     */
    private List<PontoEnderecoDedicada> mPontoEnderecoDedicada = new ArrayList<>();
    private PontoEnderecoController pontosEnderecoController;

    public PontosEnderecosAdapter(Context mContex, String pesquisa, boolean onlySelected, ProdutosAdapterListener mListener) {
        this.mContex = mContex;
        this.mListener = mListener;
        this.mOnlySelected = onlySelected;
        this.pontosEnderecoController = new PontoEnderecoController(mContex);

        // One string serves two purposes: it is the emptiness check for selected mode and the
        // exclusion set passed to the model queries.
        String searchIn = pontosEnderecoController.getIdsPontosConcat();

        if(mOnlySelected) {
            // An empty concatenation means no point is selected, so the list is left empty.
            if (!searchIn.equals("")) {
                PontoEnderecoDedicada pontoFinal = null;
                String idPontoFinal = pontosEnderecoController.getIdPontoFinal();
                String[] arr = pontosEnderecoController.getArr();

                // The final point is always placed last in the list
                for(String item : arr){
                    String[] arrEndereco = pontosEnderecoController.getArrEndereco(item);
                    // The first field of each split entry, cleaned by limparChavePonto, is the id
                    // used both for the database lookup and for the comparison with idPontoFinal.
                    String idPonto = pontosEnderecoController.limparChavePonto(arrEndereco[0]);
                    PontoEnderecoDedicada ponto = PontoEnderecoDedicadaModel.getById(mContex, idPonto);
                    // Entries with no matching database row are skipped, so the list can be
                    // shorter than arr.
                    if(ponto != null) {
                        if(idPonto.equals(idPontoFinal))
                            pontoFinal = ponto;
                        else
                            mPontoEnderecoDedicada.add(ponto);
                    }
                }

                // For example, entries A, F, B with F as the final point give the list A, B, F.
                if(pontoFinal != null)
                    mPontoEnderecoDedicada.add(pontoFinal);
            }
        } else {
            // A null or empty search loads every point not in searchIn.
            if(pesquisa != null && !pesquisa.equals(""))
                mPontoEnderecoDedicada = PontoEnderecoDedicadaModel.getAllByPesquisaInTipoPonto(mContex, pesquisa, searchIn);
            else
                mPontoEnderecoDedicada = PontoEnderecoDedicadaModel.getAllInTipoPonto(mContex, searchIn);
        }

        // This listener call runs synchronously inside the constructor.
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
        String endereco = String.format("%s, %s, %s - %s, CEP: %s", String.format("%s %s", pontoEnderecoDedicada.getEndereco(), pontoEnderecoDedicada.getComplemento()).trim() , pontoEnderecoDedicada.getBairro(), pontoEnderecoDedicada.getCidade(), pontoEnderecoDedicada.getUf(), pontoEnderecoDedicada.getCep());
        holderT.textPonto.setText(StringXmlUtils.getHtmlColorGray(ponto));
        holderT.textEndereco.setText(StringXmlUtils.getHtmlColorGray(endereco));

        if(mOnlySelected && pontosEnderecoController != null) {
            long idPonto = pontoEnderecoDedicada.getIdPonto();

            // The controller's type is written onto the item itself, so the object later passed to
            // onClick already carries it.
            if(pontosEnderecoController.containsIdPonto(idPonto)){
                int tipoAtendimento = pontosEnderecoController.getTipoAtendimento(idPonto);
                pontoEnderecoDedicada.setTipoAtendimento(tipoAtendimento);

                // Collection uses adapterItem, delivery uses adapterItemWarning, and the final
                // point uses adapterItemDanger with dark text instead of gray.
                if(tipoAtendimento == PontoEnderecoDedicada.TIPO_ATEND_COLETA) {
                    holderT.itemView.setBackgroundColor(mContex.getResources().getColor(R.color.adapterItem));
                } else if(tipoAtendimento == PontoEnderecoDedicada.TIPO_ATEND_ENTREGA) {
                    holderT.itemView.setBackgroundColor(mContex.getResources().getColor(R.color.adapterItemWarning));
                } else if(tipoAtendimento == PontoEnderecoDedicada.TIPO_ATEND_FINAL) {
                    holderT.itemView.setBackgroundColor(mContex.getResources().getColor(R.color.adapterItemDanger));
                    holderT.textPonto.setText(StringXmlUtils.getHtmlColorDark(ponto));
                    holderT.textEndereco.setText(StringXmlUtils.getHtmlColorDark(endereco));
                }
            }
        }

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
