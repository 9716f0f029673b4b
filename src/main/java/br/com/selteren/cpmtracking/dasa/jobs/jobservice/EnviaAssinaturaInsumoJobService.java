/*
 * Sends pending supply signatures through SyncAssinaturaInsumos while the device is online, then
 * schedules the next check. onStartJob claims a static busy flag shared across the process. sync
 * reports back through onFinish. agendarServico stores the retry count in SharedUtils, clears the
 * flag, and either asks ServiceUtils for another run or, once the count passes 5, sets an alarm
 * limitMinute ahead. isRun drops a flag older than limitMinute, so a run that never reports back
 * cannot block later jobs for good.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.api.SyncAssinaturaInsumos;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.AssinaturaInsumoReceiver;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

public class EnviaAssinaturaInsumoJobService extends JobService {

    protected static final String TAG = "_MPS_JOB";
    private SharedUtils sp;
    private int mTentativas;
    /**
     * These fields are static, so every instance in the process shares the flag and its timestamp;
     * onLoading refreshes isRunningTime on each progress message.
     */
    public static boolean isRunning = false;
    public static int limitMinute = 5;
    public static String isRunningTime = null;

    @Override
    public boolean onStartJob(JobParameters params) {

        if (!isRun()) {
            isRunning = true;
            isRunningTime = Utils.getDataHoraAtual();
            showLog("Inicando Envio de Assinaturas Insumos");
            sp = new SharedUtils(getApplicationContext());
            // The failure count persists between jobs and keeps growing until a success or the
            // alarm branch resets it.
            mTentativas = sp.getTentativasAssinatura();


            if (Utils.isOnline(getApplicationContext())) {
                sync();
            } else {
                // 99 is above the limit of 5, so being offline goes straight to the alarm path.
                agendarServico(99);
            }

        } else {
            showLog("Serviço sync assinatura insumos já está em execução!!!");
        }
        // Returning false tells JobScheduler that no work is left pending for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        finalizarJobService();
        return false;
    }

    private void sync() {

        SyncAssinaturaInsumos executarAssinaturaInsumo = new SyncAssinaturaInsumos(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                isRunningTime = Utils.getDataHoraAtual();
                showLog(bundle.getString("mensagem", "Sincronizando"));
            }

            @Override
            public void onFinish(Bundle bundle) {
                // A missing status defaults to 0 and counts as a failure; a stored count of 5 plus
                // one failure gives 6, which takes the alarm branch.
                if (bundle.getInt("status", 0) == 0) {
                    mTentativas++;
                    agendarServico(mTentativas);
                } else {
                    agendarServico(0);
                }

            }
        });
        executarAssinaturaInsumo.run();
    }

    private void registarTentativas() {
        sp.setTentativasAssinatura(mTentativas);
    }

    private void agendarServico(int tentativas) {
        mTentativas = tentativas;
        registarTentativas();


        showLog("Finalizando Envio de Assinaturas Insumo");
        // The flag is cleared before rescheduling so the next onStartJob gets past isRun.
        finalizarJobService();


        if (mTentativas <= 5) {
            ServiceUtils.verificaAssinaturasInsumo(getApplicationContext());
        } else {
            showLog("Assinatura Insumos - Segurar Chamada do serviço por 5 minutos (" + tentativas + ")");
            mTentativas = 0;
            registarTentativas();
            // The count is reset to 0 first, so after the alarm fires the job again gets up to
            // five quick retries.
            ServiceUtils.setAlarme(getApplicationContext(), limitMinute, ServiceUtils.NAME_ALARME_ASSING_INSUMOS,
                    AssinaturaInsumoReceiver.class, ServiceUtils.ID_ALARME_ASSING_INSUMOS);
        }

        stopSelf();
    }


    public static boolean isRun() {
        int st = 0;
        if (isRunningTime != null) {
            st = Utils.difDateInMinute(isRunningTime);
            showLog("Ultima Execução: " + isRunningTime + " (" + st + ")");
        }

        // A timestamp older than limitMinute is treated as stale and cleared; a start 7 minutes
        // ago with limitMinute 5 lets a new run begin.
        if (isRunningTime == null || st > limitMinute) {
            isRunning = false;
            isRunningTime = null;
        }
        return isRunning;
    }

    protected void finalizarJobService() {
        isRunning = false;
        isRunningTime = null;
    }


    protected static void showLog(String mensagem) {
        Log.d(TAG, mensagem);
    }

}
