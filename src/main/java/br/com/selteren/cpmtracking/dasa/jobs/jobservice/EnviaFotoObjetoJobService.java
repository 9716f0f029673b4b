/*
 * Uploads pending object photos through SyncFoto in a JobScheduler job and manages its own retry
 * cycle. The static isRunning and isRunningTime pair guards against overlapping runs, and isRun
 * expires that guard after limitMinute minutes. The retry count is kept in SharedUtils under the
 * photo key. The success, failure and offline paths all pass through agendarServico. There, up to
 * five failures lead to ServiceUtils.verificaFotosObjetos; beyond that, the count is cleared and
 * an alarm for FotoObjetoReceiver fires after limitMinute minutes.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.api.SyncFoto;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.FotoObjetoReceiver;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

public class EnviaFotoObjetoJobService extends JobService {

    protected static final String TAG = "_MPS_JOB";

    /**
     * Shared by all instances of this class in the process and read together with isRunningTime by
     * isRun.
     */
    public static boolean isRunning = false;
    public static String isRunningTime = null;
    public static int limitMinute = 5;

    /**
     * Failures in a row since the last success or pause; persisted so the next job run continues
     * from it.
     */
    private int mTentativas;
    private SharedUtils sp;

    public EnviaFotoObjetoJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters params) {

        if (!isRun()) {
            isRunning = true;
            isRunningTime = Utils.getDataHoraAtual();

            showLog("Inicando Envio de Fotos");
            sp = new SharedUtils(getApplicationContext());
            mTentativas = sp.getTentativasFotoObjeto();

            if (Utils.isOnline(getApplicationContext())) {
                sync();
            } else {
                // Offline uses 99 so the limit check in agendarServico always picks the alarm
                // path.
                agendarServico(99);
            }
        } else {
            showLog("Serviço sync foto já está em execução!!!");
        }

        // No work is left pending with the scheduler; the next run is arranged by agendarServico.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        finalizarJobService();
        return false;
    }

    /**
     * ***********************************************************
     * Funções básicas
     */

    private void sync() {
        new SyncFoto(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                // Each progress callback renews the timestamp so a slow upload keeps its lock.
                isRunningTime = Utils.getDataHoraAtual();
                showLog(bundle.getString("mensagem", "Sincronizando"));
            }

            @Override
            public void onFinish(Bundle bundle) {
                // Status 0, or no status at all, is a failure and adds one attempt; anything else
                // clears the count.
                int status = bundle.getInt("status", 0);
                if (status == 0) {
                    agendarServico(++mTentativas);
                } else {
                    agendarServico(0);
                }
            }
        }).run();
    }

    private void registarTentativas() {
        sp.setTentativasFotoObjeto(mTentativas);
    }

    private void agendarServico(int tentativas) {
        mTentativas = tentativas;
        registarTentativas();

        showLog("Finalizando Envio de Fotos");
        finalizarJobService();
        // E.g. a count of 3 re-checks photos right away, while a count of 6 waits limitMinute
        // minutes and saves 0.
        if (mTentativas <= 5) {
            ServiceUtils.verificaFotosObjetos(getApplicationContext());
        } else {
            showLog("Fotos - Segurar Chamada do serviço por " + limitMinute + " minutos (" + tentativas + ")");
            mTentativas = 0;
            registarTentativas();
            ServiceUtils.setAlarme(getApplicationContext(), limitMinute, ServiceUtils.NAME_ALARME_FOTO_OBJETO, FotoObjetoReceiver.class, ServiceUtils.ID_ALARME_FOTO_OBJETO);
        }
        stopSelf();
    }

    /**
     * ************************************************************
     * funções publicas
     */

    public static boolean isRun() {
        int restMinute = 0;
        if (isRunningTime != null) {
            restMinute = Utils.difDateInMinute(isRunningTime);
            showLog("Ultima Execução: " + isRunningTime + " (" + restMinute + ")");
        }

        // Treats a null or expired timestamp as not running and clears both fields, so a run that
        // never finished stops blocking after limitMinute minutes.
        if (isRunningTime == null || restMinute > limitMinute) {
            isRunning = false;
            isRunningTime = null;
        }

        return isRunning;
    }


    /**
     * ************************************************************
     * Funções de controle
     */
    protected void finalizarJobService() {
        isRunning = false;
        isRunningTime = null;
    }

    protected static void showLog(String text) {
        Log.d(TAG, text);
    }

}
