/*
 * Syncs pending signatures through SyncAssinatura and decides when the next attempt happens. A
 * static flag with a start timestamp keeps two runs from overlapping in one process. The
 * listener's onFinish hands the result to agendarServico, which saves the failure count in
 * SharedUtils and releases the flag. It then requests an immediate new check through ServiceUtils
 * or, after more than five failures, an alarm limitMinute later. isRun expires a flag that has not
 * been refreshed within limitMinute.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.api.SyncAssinatura;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.AssinaturaReceiver;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * utilizado para sincronização de assinaturas
 */
public class EnviaAssinaturaJobService extends JobService {

    protected static final String TAG = "_MPS_JOB";
    private SharedUtils sp;
    private int mTentativas;
    /**
     * Shared by every instance, so onStartJob and isRun see the state left by earlier runs in the
     * same process.
     */
    public static boolean isRunning = false;
    public static int limitMinute = 5;
    public static String isRunningTime = null;

    @Override
    public boolean onStartJob(JobParameters params) {

        if (!isRun()) {
            isRunning = true;
            isRunningTime = Utils.getDataHoraAtual();
            showLog("Inicando Envio de Assinaturas");
            sp = new SharedUtils(getApplicationContext());
            // The counter is read back from preferences, so failures from earlier jobs still count
            // toward the limit of 5.
            mTentativas = sp.getTentativasAssinatura();


            if (Utils.isOnline(getApplicationContext())) {
                sync();
            } else {
                // Offline uses 99, which exceeds 5 and triggers the delayed alarm instead of an
                // immediate retry.
                agendarServico(99);
            }

        } else {
            showLog("Serviço sync assinatura já está em execução!!!");
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        finalizarJobService();
        return false;
    }

    private void sync() {

        SyncAssinatura executarAssinatura = new SyncAssinatura(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                // Refreshing the timestamp on each progress message keeps isRun from expiring a
                // long but active sync.
                isRunningTime = Utils.getDataHoraAtual();
                showLog(bundle.getString("mensagem", "Sincronizando"));
            }

            @Override
            public void onFinish(Bundle bundle) {
                // Status 0, or no status at all, counts as a failure; any other value resets the
                // count to 0.
                if (bundle.getInt("status", 0) == 0) {
                    mTentativas++;
                    agendarServico(mTentativas);
                } else {
                    agendarServico(0);
                }

            }
        });
        executarAssinatura.run();
    }

    private void registarTentativas() {
        sp.setTentativasAssinatura(mTentativas);
    }

    private void agendarServico(int tentativas) {
        mTentativas = tentativas;
        registarTentativas();


        showLog("Finalizando Envio de Assinaturas");
        // Releasing the flag before the reschedule call lets the next job start without waiting
        // for expiry.
        finalizarJobService();


        // With counts 1 to 5 the job asks for another check right away; count 6 sets the alarm and
        // resets the count to 0.
        if (mTentativas <= 5) {
            ServiceUtils.verificaAssinaturas(getApplicationContext());
        } else {
            showLog("Assinatura - Segurar Chamada do serviço por 5 minutos (" + tentativas + ")");
            mTentativas = 0;
            registarTentativas();
            ServiceUtils.setAlarme(getApplicationContext(), limitMinute, ServiceUtils.NAME_ALARME_ASSING, AssinaturaReceiver.class,
                    ServiceUtils.ID_ALARME_ASSING);
        }

        stopSelf();
    }


    public static boolean isRun() {
        int st = 0;
        if (isRunningTime != null) {
            st = Utils.difDateInMinute(isRunningTime);
            showLog("Ultima Execução: " + isRunningTime + " (" + st + ")");
        }

        // Without a timestamp, or with one more than limitMinute old, the flag is cleared and a
        // new run may start.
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
