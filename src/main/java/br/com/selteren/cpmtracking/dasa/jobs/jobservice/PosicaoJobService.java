/*
 * Sends the positions queued by LocationUpdatesService. On a worker thread it reads up to 50 rows
 * at a time from PosicaoModel, posts each one to syncPosicao.php and deletes it once the server
 * confirms it. Unlike HistoricoLocalizacaoJobService, it keeps no running guard, attempt count or
 * alarm, and that service reuses confirmado from here.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * Envia as posições gravadas pelo LocationUpdatesService, uma por chamada, e apaga cada uma que o
 * servidor confirma. Para na primeira falha; a próxima verificação de jobs (ServiceUtils) tenta de
 * novo com o que sobrou.
 */
public class PosicaoJobService extends JobService {

    private static final String TAG = "_MPS_JOB_POSICAO";
    private static final int LIMITE = 50;

    @Override
    public boolean onStartJob(final JobParameters params) {
        // When offline, false ends the job at once, and nothing is retried until the next check.
        if (!Utils.isOnline(getApplicationContext()))
            return false;

        new Thread(() -> {
            enviarPosicoes(getApplicationContext());
            // Passing false means JobScheduler does not reschedule the job.
            jobFinished(params, false);
        }).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    private void enviarPosicoes(Context ctx) {
        SharedUtils sp = new SharedUtils(ctx);
        List<Posicao> posicoes;
        // Confirmed rows are deleted, so each new query returns the next rows; the loop ends when
        // the table is empty.
        while ((posicoes = PosicaoModel.listaPosicaoLimite(ctx, LIMITE)).size() > 0) {
            for (Posicao p : posicoes) {
                HashMap<String, String> params = new HashMap<>();
                params.put("latitude", p.getLatitude());
                params.put("longitude", p.getLongitude());
                params.put("provider", p.getProvider());
                params.put("idMov", String.valueOf(p.getIdMov()));
                params.put("idSol", String.valueOf(p.getIdSol()));
                params.put("dtCadastro", p.getDtCadastro());
                params.put("numCel", sp.getNumCel());
                params.put("idCel", String.valueOf(sp.getIdCel()));

                if (!confirmado(NetUtils.performPostCall(JsonUtils.getUrl(ctx, "syncPosicao.php"), params))) {
                    Log.d(TAG, "Posição não enviada; nova tentativa na próxima verificação");
                    // The failed row and all later ones stay queued for the next run.
                    return;
                }
                PosicaoModel.deletaPosicaoById(ctx, p);
            }
        }
    }

    /** A resposta {"confirma":"1"}. */
    static boolean confirmado(String retorno) {
        try {
            // {"confirma":"1"} gives true and {"confirma":"0"} gives false. A body that is not a
            // JSON object throws JSONException and also counts as not confirmed.
            return JsonUtils.getString(new JSONObject(retorno), "confirma").equals("1");
        } catch (JSONException e) {
            return false;
        }
    }
}
