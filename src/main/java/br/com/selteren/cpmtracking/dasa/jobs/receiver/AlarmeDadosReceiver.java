package br.com.selteren.cpmtracking.dasa.jobs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;

/**
 * Alarme periódico de dados (ServiceUtils.setAlarmeDados): confere todas as filas de envio e arma o
 * alarme de novo, pois no Android 8+ ele dispara uma só vez.
 */
public class AlarmeDadosReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceUtils.verificarTodosJobs(context.getApplicationContext());
        ServiceUtils.setAlarmeDados(context.getApplicationContext());
    }
}
