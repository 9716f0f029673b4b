package br.com.selteren.cpmtracking.dasa.jobs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;

/**
 * Alarme de nova tentativa dos pontos, das folhas de rotina, das visitas domiciliares (rota e fim de
 * rota) e do histórico de localização: o alarme não diz qual deles disparou, então confere as cinco
 * filas.
 */
public class PontoReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils.verificaPontos(context);
        ServiceUtils.verificaFolhasRotina(context);
        ServiceUtils.verificaRotasDomiciliar(context);
        ServiceUtils.verificaFimRotasDomiciliar(context);
        ServiceUtils.verificaHistoricoLocalizacao(context);
    }
}
