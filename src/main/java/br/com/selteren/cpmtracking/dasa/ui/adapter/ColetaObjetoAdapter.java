/*
 * Binds Coleta's list of Objeto to RecyclerView rows. The Ponto decides whether a row shows a box
 * number with a live item count, or a lot number. Temperature and the frozen flag are shown as
 * extra info, and the frozen flag also colours the row. Clicks and the context menu resolve the
 * row position at event time, so they stay correct after the list shifts.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FotoColetaDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Coleta's list: one lot per row, or one box per row on private and mixed-box points. A tap shows
 * the reading's photo; a long press opens the context menu, whose items carry the row's position
 * as their order, which Coleta reads in onContextItemSelected.
 */
public class ColetaObjetoAdapter extends RecyclerView.Adapter<ColetaObjetoAdapter.ViewHolder> {

    /**
     * Typed as Coleta, not a plain Context. abrirFoto needs its msg method and its support
     * fragment manager, and the binder needs its application context for the database count.
     */
    private final Coleta activity;
    private final List<Objeto> objetos;
    private final Ponto ponto;

    public ColetaObjetoAdapter(Coleta activity, List<Objeto> objetos, Ponto ponto) {
        this.activity = activity;
        this.objetos = objetos;
        this.ponto = ponto;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coleta_objeto, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Objeto objeto = objetos.get(position);
        List<String> info = new ArrayList<>();

        // On private or mixed-box points a row stands for a box, so the number shown is numCaixa.
        // Otherwise it is the lot number, or "Sem Etiqueta" when semEtiqueta is 1.
        if (ponto.isPrivado() || ponto.isMistaCaixa()) {
            holder.textNumero.setText("Caixa: " + objeto.getNumCaixa());
            // Read at each bind: Coleta only notifies the change after ColetaCaixaItens.
            info.add("Itens: " + ObjetoModel.countObjetoByPontoTipoSituacaoNumCaixaNaoVazio(activity.getApplicationContext(),
                    ponto, 2, 10, objeto.getNumCaixa()));
        } else {
            holder.textNumero.setText(objeto.getSemEtiqueta() == 1 ? "Sem Etiqueta" : objeto.getNumObjeto());
        }

        // A refused temperature takes precedence: its text replaces any recorded value. The
        // temperature line is added only when the value is not empty.
        if (objeto.getTemperaturaRecusada() == 1)
            info.add("Temperatura recusada");
        else if (!objeto.getTemperatura().equals(""))
            info.add("Temperatura: " + objeto.getTemperatura() + " (" + objeto.getTipoTemperatura() + ")");

        if (objeto.getOcorrMaterial() == 1)
            info.add("Congelado");

        // The parts are joined with a bullet. For example, a refused temperature on a frozen lot
        // shows "Temperatura recusada • Congelado". With no parts, the text is empty.
        holder.textInfo.setText(TextUtils.join(" • ", info));
        // ocorrMaterial equal to 1 drives both the "Congelado" text and the warning background. A
        // recycled row is reset to the normal colour otherwise.
        holder.itemView.setBackgroundResource(objeto.getOcorrMaterial() == 1 ? R.color.adapterItemWarning : R.color.adapterItem);
    }

    @Override
    public int getItemCount() {
        return objetos.size();
    }

    private void abrirFoto(int position) {
        // NO_POSITION arrives when the row has been removed or the adapter is mid-update.
        // Returning early avoids indexing the list with -1.
        if (position == RecyclerView.NO_POSITION)
            return;
        Objeto objeto = objetos.get(position);
        FotoCompleta foto = FotoCompletaModel.getImagemByObjeto(activity.getApplicationContext(), objeto);
        if (foto == null) {
            activity.msg("Foto não encontrada.");
            return;
        }
        // The image is copied onto the Objeto before the Objeto is put in the Bundle, so the
        // dialog receives the photo inside the serialized object.
        objeto.setFoto(foto.getFoto());
        Bundle args = new Bundle();
        args.putSerializable("objeto", objeto);
        FotoColetaDialog dialog = new FotoColetaDialog();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "foto_coleta");
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        final TextView textNumero, textInfo;

        ViewHolder(View itemView) {
            super(itemView);
            textNumero = itemView.findViewById(R.id.textNumero);
            textInfo = itemView.findViewById(R.id.textInfo);
            // The position is read when the click happens, not captured at bind time. After
            // insertions or removals above this row, the click still opens the right element.
            itemView.setOnClickListener(v -> abrirFoto(getBindingAdapterPosition()));
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The menu is rebuilt on each long press. The position and the congelado label
            // therefore reflect the list as it is now, not as it was at bind time.
            int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            menu.setHeaderTitle(textNumero.getText());
            menu.add(Menu.NONE, R.id.actionDeletar, position, "Excluir");
            // The label toggles on the current ocorrMaterial. The same item id is used either way,
            // so Coleta must read the flag to know which action to apply.
            menu.add(Menu.NONE, R.id.actionCongelado, position,
                    objetos.get(position).getOcorrMaterial() == 1 ? "Remover congelado" : "Congelado");
        }
    }
}
