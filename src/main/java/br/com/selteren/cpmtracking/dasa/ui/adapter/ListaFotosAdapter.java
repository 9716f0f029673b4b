/*
 * Shows a grid or list of FotoCompleta thumbnails. Each bind decodes the stored Base64 text into a
 * Bitmap. A tap opens VerFoto keyed by the photo's operacaoMobile, and a long press hands the
 * bound element to the screen's OnLongClickItem.
 */
package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.fotos.VerFoto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;

import java.util.List;

/**
 * Fotos tiradas (FotosActivity, FotoCaixaDanificada): um toque abre a foto em VerFoto; um toque
 * longo devolve o próprio elemento da lista para ser excluído.
 */
public class ListaFotosAdapter extends RecyclerView.Adapter<ListaFotosAdapter.ViewHolder> {

    /**
     * Receives the FotoCompleta instance from the adapter's list, so the caller can delete it and
     * remove that same element before notifying.
     */
    public interface OnLongClickItem {
        void onLongClick(FotoCompleta foto);
    }

    private final List<FotoCompleta> fotos;
    private final OnLongClickItem onLongClickItem;

    public ListaFotosAdapter(List<FotoCompleta> fotos, OnLongClickItem onLongClickItem) {
        this.fotos = fotos;
        this.onLongClickItem = onLongClickItem;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_foto, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FotoCompleta foto = fotos.get(position);
        // Decoding happens on every bind, including when a recycled holder is reused, so large
        // images are decoded again each time they scroll back into view.
        holder.imgFoto.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(foto.getFoto()));
        // Only operacaoMobile travels in the Intent, not the image text, which keeps the extras
        // small.
        holder.itemView.setOnClickListener(v -> v.getContext().startActivity(
                new Intent(v.getContext(), VerFoto.class).putExtra("operacaoMobile", foto.getOperacaoMobile())));
        holder.itemView.setOnLongClickListener(v -> {
            onLongClickItem.onLongClick(foto);
            // Returning true consumes the long press, so the normal click does not also start
            // VerFoto.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return fotos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imgFoto;

        ViewHolder(View itemView) {
            super(itemView);
            imgFoto = itemView.findViewById(R.id.imgFoto);
        }
    }
}
