/*
 * Sends the released location history in batches of 50 and records the result as an attempt count
 * in SharedUtils. onStartJob refuses to run while the static isRunning guard is held and fresh;
 * otherwise it takes the guard and either handles the offline case at once or sends on a worker
 * thread. agendarServico always releases the guard before it reschedules. The static fields are
 * shared by every instance in the process.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacao;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Envia o histórico de posições das rotas encerradas (HistoricoLocalizacaoModel.atualizaByIdMov) e
 * apaga cada linha confirmada. Como os Envia*JobService: uma falha conta uma tentativa e verifica o
 * job de novo; passadas 5, zera a contagem e deixa para o alarme de 5 minutos (PontoReceiver).
 */
public class HistoricoLocalizacaoJobService extends JobService {

    private static final String TAG = "_MPS_JOB_HISTORICO";
    /**
     * This is the number of rows per query; enviarHistorico queries again after each batch until
     * none remain.
     */
    private static final int LIMITE = 50;

    public static boolean isRunning = false;
    public static String isRunningTime = null;
    /**
     * This value sets both how long a held guard counts as fresh and the alarm delay, in minutes.
     */
    public static int limitMinute = 5;

    private int mTentativas;
    private SharedUtils sp;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // Returning false ends this job without asking JobScheduler to reschedule it.
        if (isRun()) {
            Log.d(TAG, "Envio do histórico de localização já está em execução");
            return false;
        }
        isRunning = true;
        isRunningTime = Utils.getDataHoraAtual();
        sp = new SharedUtils(getApplicationContext());
        mTentativas = sp.getTentativasHistLocalizacao();

        if (!Utils.isOnline(getApplicationContext())) {
            // 99 is above 5, so the offline case goes straight to the alarm and resets the stored
            // count to 0.
            agendarServico(99);
            return false;
        }
        new Thread(() -> {
            // Success stores 0 and a failure adds one. For example, a stored 5 becomes 6, which
            // takes the alarm branch.
            agendarServico(enviarHistorico(getApplicationContext()) ? 0 : mTentativas + 1);
            // Passing false means retries come from agendarServico, not from JobScheduler.
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        finalizarJobService();
        return false;
    }

    /** True quando tudo o que estava liberado foi enviado. */
    private boolean enviarHistorico(Context ctx) {
        List<HistoricoLocalizacao> lote;
        while ((lote = HistoricoLocalizacaoModel.listaHistoricoLiberado(ctx, LIMITE)).size() > 0) {
            for (HistoricoLocalizacao h : lote) {
                HashMap<String, String> params = new HashMap<>();
                params.put("idMov", String.valueOf(h.getIdMov()));
                params.put("idSol", String.valueOf(h.getIdSol()));
                params.put("idPonto", String.valueOf(h.getIdPonto()));
                params.put("latitude", h.getLatitude());
                params.put("longitude", h.getLongitude());
                params.put("dataHora", h.getDataHora());
                params.put("tipoGps", String.valueOf(h.getTipoGps()));
                params.put("numCel", sp.getNumCel());
                params.put("idCel", String.valueOf(sp.getIdCel()));

                // A refused or unreadable answer stops the whole run; the current row and all
                // later ones stay in the table.
                if (!PosicaoJobService.confirmado(NetUtils.performPostCall(JsonUtils.getUrl(ctx, "syncHistoricoLocalizacao.php"), params)))
                    return false;
                // A row is deleted only after the server confirms it. The timestamp is then
                // refreshed, so a long run that keeps making progress keeps its guard.
                HistoricoLocalizacaoModel.deletaHistoricoById(ctx, h);
                isRunningTime = Utils.getDataHoraAtual();
            }
        }
        return true;
    }

    private void agendarServico(int tentativas) {
        mTentativas = tentativas;
        sp.setTentativasHistLocalizacao(mTentativas);
        // The guard is cleared first, so a run started by the rescheduling below is not refused by
        // isRun.
        finalizarJobService();

        if (mTentativas <= 5) {
            // Reagenda enquanto restar histórico liberado: a nova tentativa depois de uma falha.
            ServiceUtils.verificaHistoricoLocalizacao(getApplicationContext());
        } else {
            Log.d(TAG, "Histórico - segurar chamada do serviço por " + limitMinute + " minutos (" + tentativas + ")");
            // After the reset, the next series of failures again goes through counts 1 to 5 before
            // it reaches the alarm.
            sp.setTentativasHistLocalizacao(0);
            ServiceUtils.setAlarme(getApplicationContext(), limitMinute, ServiceUtils.NAME_ALARME_HISTORICO_LOCAL,
                    PontoReceiver.class, ServiceUtils.ID_ALARME_HISTORICO_LOCAL);
        }
    }

    public static boolean isRun() {
        // A guard whose timestamp is missing, or older than limitMinute minutes by
        // Utils.difDateInMinute, is treated as abandoned and cleared.
        if (isRunningTime == null || Utils.difDateInMinute(isRunningTime) > limitMinute) {
            isRunning = false;
            isRunningTime = null;
        }
        return isRunning;
    }

    private void finalizarJobService() {
        isRunning = false;
        isRunningTime = null;
    }
}
