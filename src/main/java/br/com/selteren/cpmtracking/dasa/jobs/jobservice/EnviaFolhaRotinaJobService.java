/*
 * Uploads routine-sheet photos through SyncFotoFolha and schedules the next attempt from the
 * outcome. A process-wide static flag with a timestamp guards against overlapping runs. onFinish
 * passes the result to agendarServico, which saves the count in SharedUtils, releases the flag,
 * and asks ServiceUtils for another check. Once the count passes 5, it sets an alarm limitMinute
 * ahead through PontoReceiver instead.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.api.SyncFotoFolha;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * utilizado para sincronização de fotos da folha de rotina
 */

public class EnviaFolhaRotinaJobService extends JobService {

    protected static final String TAG = "_MPS_JOB";
    private SharedUtils sp;
    private int mTentativas;
    /**
     * Static, so all instances in the process share the guard; isRun clears it once the timestamp
     * is older than limitMinute.
     */
    public static boolean isRunning = false;
    public static int limitMinute = 5;
    public static String isRunningTime = null;

    @Override
    public boolean onStartJob(JobParameters params) {

        if (!isRun()) {
            isRunning = true;
            isRunningTime = Utils.getDataHoraAtual();
            showLog("Inicando Envio de Folha de Rotina");
            sp = new SharedUtils(getApplicationContext());
            // Failures persist between jobs; a success stores 0, and the alarm branch resets the
            // count too.
            mTentativas = sp.getTentativasFolhaRotina();


            if (Utils.isOnline(getApplicationContext())) {
                sync();
            } else {
                // 99 exceeds the limit of 5, so offline runs go directly to the alarm path.
                agendarServico(99);
            }

        } else {
            showLog("Serviço sync folha rotina já está em execução!!!");
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        finalizarJobService();
        return false;
    }

    private void sync() {

        SyncFotoFolha executarFolhaRotina = new SyncFotoFolha(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                // Each progress message renews the timestamp, keeping a long active upload from
                // looking stale to isRun.
                isRunningTime = Utils.getDataHoraAtual();
                showLog(bundle.getString("mensagem", "Sincronizando"));
            }

            @Override
            public void onFinish(Bundle bundle) {
                // A status of 0 or a missing status counts as a failure; any other value resets
                // the count.
                if (bundle.getInt("status", 0) == 0) {
                    mTentativas++;
                    agendarServico(mTentativas);
                } else {
                    agendarServico(0);
                }

            }
        });
        executarFolhaRotina.run();
    }

    private void registarTentativas() {
        sp.setTentativasFolhaRotina(mTentativas);
    }

    private void agendarServico(int tentativas) {
        mTentativas = tentativas;
        registarTentativas();


        showLog("Finalizando Envio de Folha de Rotina");
        // The flag is cleared before the reschedule call, otherwise an immediate new job would be
        // refused by isRun.
        finalizarJobService();


        // Counts 1 to 5 retry at once; a count of 6 resets to 0 and waits for the alarm.
        if (mTentativas <= 5) {
            ServiceUtils.verificaFolhasRotina(getApplicationContext());
        } else {
            showLog("Folha de Rotina - Segurar Chamada do serviço por 5 minutos (" + tentativas + ")");
            mTentativas = 0;
            registarTentativas();
            ServiceUtils.setAlarme(getApplicationContext(), limitMinute, ServiceUtils.NAME_ALARME_FOLHA_ROTINA, PontoReceiver.class, ServiceUtils.ID_ALARME_FOLHA_ROTINA);
        }

        stopSelf();
    }


    public static boolean isRun() {
        int st = 0;
        if (isRunningTime != null) {
            st = Utils.difDateInMinute(isRunningTime);
            showLog("Ultima Execução: " + isRunningTime + " (" + st + ")");
        }

        // Without a timestamp, or with one older than limitMinute, the flag is cleared so a new
        // run can start.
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
