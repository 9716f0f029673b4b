package br.com.selteren.cpmtracking.dasa.ui.adapter;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

/**
 * Linhas dos insumos entregues no ponto (EntregaInsumo): código e data da entrega, ou a
 * ocorrência com que o insumo foi finalizado.
 */
public class EntregaInsumosAdapter extends ColetaInsumosAdapter {

    public EntregaInsumosAdapter(Context context, List<ObjetoInsumo> insumos) {
        super(context, insumos);
    }

    @Override
    protected String info(ObjetoInsumo insumo) {
        if (insumo.getFinalizadoComOcorrencia() == 1)
            return "Ocorrência: " + insumo.getOcorrEdicao();
        // dtEntrega ddMMyyyy + hrEntrega HHmmss -> dd/MM/yyyy HH:mm:ss
        return "Entregue: " + Utils.formatDataBySubstring(insumo.getDtEntrega() + insumo.getHrEntrega());
    }
}
