/*
 * Binds the list of pending ObjetoInsumo to RecyclerView rows. Each row shows the code, the volume
 * and the previous code when the item was edited. Tapping a row opens a PopupMenu whose choice is
 * passed back through OnClickMenu along with the element bound to that row.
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
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;

import java.util.List;

/**
 * Insumos pendentes de entrega (ListaInsumosColetados). Um toque na linha abre o menu com
 * "Editar código" e "Finalizar com ocorrência", que devolvem o próprio elemento da lista.
 */
public class InsumosColetadosAdapter extends RecyclerView.Adapter<InsumosColetadosAdapter.ViewHolder> {

    /**
     * Implemented by the screen. Both methods receive the list element itself, so the
     * implementation can change it and then notify the adapter.
     */
    public interface OnClickMenu {
        void actionEditar(ObjetoInsumo insumo);

        void actionFinalizarOcorrencia(ObjetoInsumo insumo);
    }

    /**
     * These ids only identify items within this adapter's PopupMenu. They never reach the
     * callback, which gets a typed method instead.
     */
    private static final int EDITAR = 1, FINALIZAR_OCORRENCIA = 2;

    private final Activity activity;
    private final List<ObjetoInsumo> insumos;
    private final OnClickMenu onClickMenu;

    public InsumosColetadosAdapter(Activity activity, List<ObjetoInsumo> insumos, OnClickMenu onClickMenu) {
        this.activity = activity;
        this.insumos = insumos;
        this.onClickMenu = onClickMenu;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_insumo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ObjetoInsumo insumo = insumos.get(position);
        // codBarrasEdicao guarda o código lido antes da edição.
        boolean editado = !insumo.getCodBarrasEdicao().equals("");
        holder.textCodigo.setText(insumo.getCodigo());
        holder.textInfo.setText("Volume: " + insumo.getVolume()
                + (editado ? " | Código anterior: " + insumo.getCodBarrasEdicao() : ""));
        holder.itemView.setBackgroundResource(editado ? R.color.adapterItemWarning : R.color.adapterItem);
        // The listener is replaced on every bind and captures the bound element. A recycled holder
        // therefore never opens the menu for its old item.
        holder.itemView.setOnClickListener(v -> abrirMenu(v, insumo));
    }

    private void abrirMenu(View v, ObjetoInsumo insumo) {
        PopupMenu popup = new PopupMenu(activity, v);
        popup.getMenu().add(Menu.NONE, EDITAR, 1, "Editar código");
        popup.getMenu().add(Menu.NONE, FINALIZAR_OCORRENCIA, 2, "Finalizar com ocorrência");
        popup.setOnMenuItemClickListener(item -> {
            // Only two items are added, so any id other than EDITAR can only be the finalize
            // option.
            if (item.getItemId() == EDITAR)
                onClickMenu.actionEditar(insumo);
            else
                onClickMenu.actionFinalizarOcorrencia(insumo);
            // Returning true marks the click as handled, and the popup closes without further
            // dispatch.
            return true;
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        return insumos.size();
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
