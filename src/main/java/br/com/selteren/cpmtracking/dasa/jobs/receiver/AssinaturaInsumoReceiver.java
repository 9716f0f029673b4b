package br.com.selteren.cpmtracking.dasa.jobs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;

/**
 * Alarme de nova tentativa das assinaturas de entrega de insumos.
 */
public class AssinaturaInsumoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils.verificaAssinaturasInsumo(context);
    }
}
