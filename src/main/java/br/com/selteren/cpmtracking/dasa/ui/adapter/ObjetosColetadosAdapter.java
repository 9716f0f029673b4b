/*
 * Binds the collected lots and boxes that have not yet been delivered. Each row shows a lot, box
 * or malote label and either the edit note or the collection time, coloured by whether the item
 * was edited. Tapping a row opens a PopupMenu whose two choices call OnClickMenu with the element
 * bound to the row.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

/**
 * Lotes e caixas coletados que ainda não foram entregues (ListaObjetosColetados). Um toque na
 * linha abre o menu com "Editar etiqueta" e "Finalizar com ocorrência", que devolvem o próprio
 * elemento da lista.
 */
public class ObjetosColetadosAdapter extends RecyclerView.Adapter<ObjetosColetadosAdapter.ViewHolder> {

    /**
     * Implemented by the screen. Both methods receive the Objeto from this adapter's list, not a
     * copy chosen by position.
     */
    public interface OnClickMenu {
        void actionEditar(Objeto objeto);

        void actionFinalizarOcorrencia(Objeto objeto);
    }

    private static final int EDITAR = 1, FINALIZAR_OCORRENCIA = 2;

    private final Activity activity;
    private final List<Objeto> objetos;
    private final OnClickMenu onClickMenu;

    public ObjetosColetadosAdapter(Activity activity, List<Objeto> objetos, OnClickMenu onClickMenu) {
        this.activity = activity;
        this.objetos = objetos;
        this.onClickMenu = onClickMenu;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_objeto_coletado, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Objeto objeto = objetos.get(position);
        // Uma linha com numCaixa é uma caixa (ou malote); sem, é um lote.
        if (!objeto.getNumCaixa().equals(""))
            holder.textCodigo.setText((objeto.getTipoItemPrivado() == Global.ITEM_PRIVADO_MALOTE ? "Malote: " : "Caixa: ") + objeto.getNumCaixa());
        else
            holder.textCodigo.setText("Lote: " + objeto.getNumObjeto());
        // ocorrEdicao guarda a etiqueta editada; codBarrasEdicao, o código lido antes.
        boolean editado = !objeto.getOcorrEdicao().equals("");
        // For an edited row with ocorrEdicao "X" and an empty codBarrasEdicao, the text is just
        // "X". A non-empty previous code adds " | Código anterior: " followed by that code. Rows
        // that were not edited show the reading date passed through Utils.formatDataBySubstring.
        holder.textInfo.setText(editado
                ? objeto.getOcorrEdicao() + (objeto.getCodBarrasEdicao().equals("") ? "" : " | Código anterior: " + objeto.getCodBarrasEdicao())
                : "Coletado em " + Utils.formatDataBySubstring(objeto.getDtLeitura()));
        // The background is set on every bind, both ways, so a recycled row never keeps the
        // warning colour from an edited item.
        holder.itemView.setBackgroundResource(editado ? R.color.adapterItemWarning : R.color.adapterItem);
        // The lambda captures the bound Objeto, so a rebind replaces it and the menu always acts
        // on the current item.
        holder.itemView.setOnClickListener(v -> abrirMenu(v, objeto));
    }

    private void abrirMenu(View v, Objeto objeto) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenu().add(Menu.NONE, EDITAR, 1, "Editar etiqueta");
        popup.getMenu().add(Menu.NONE, FINALIZAR_OCORRENCIA, 2, "Finalizar com ocorrência");
        popup.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == EDITAR)
                onClickMenu.actionEditar(objeto);
            else
                onClickMenu.actionFinalizarOcorrencia(objeto);
            return true;
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return objetos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textCodigo, textInfo;

        ViewHolder(View itemView) {
            super(itemView);
            textCodigo = itemView.findViewById(R.id.textCodigo);
            textInfo = itemView.findViewById(R.id.textInfo);
        }
    }
}
