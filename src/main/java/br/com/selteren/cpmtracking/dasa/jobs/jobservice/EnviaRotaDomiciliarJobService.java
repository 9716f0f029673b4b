/*
 * Uploads home-visit service points one per run and schedules the next round. onStartJob proceeds
 * only when the device is online and verificaPontoAtendimento finds a point in situation 100.
 * MovTask then posts that point to the server off the main thread and passes the reply to the
 * one-argument syncRotaAtendimento. That method deletes the point on success and raises the
 * attempt counter. finalizarJob waits five seconds on a Timer, then FinalizaTask either
 * re-triggers for the next pending point or sets a five-minute alarm. Either way it persists the
 * counter and stops the service.
 */
package br.com.selteren.cpmtracking.dasa.jobs.jobservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.Login;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EnviaRotaDomiciliarJobService extends JobService {
    private Timer timer;
    private SharedUtils sp;

    /**
     * Sends since the last pause, persisted via SharedUtils; it rises after every reply,
     * successful or not.
     */
    private int tentativasPontoAtendimento;
    /**
     * The one point handled in this run; set by verificaPontoAtendimento and read by both
     * syncRotaAtendimento overloads.
     */
    private PontoAtendimento pontoAtendimento;

    @Override
    public boolean onStartJob(final JobParameters params) {

        sp = new SharedUtils(getApplicationContext());

        tentativasPontoAtendimento = sp.getTentativasPontoAtendimento();

        // && short-circuits, so offline the database is not queried; offline and nothing-to-send
        // both pass 99, which exceeds the limit and leads to the alarm.
        if (Utils.isOnline(getApplicationContext()) && verificaPontoAtendimento())
            new MovTask().execute();
        else
            finalizarJob(99);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    public boolean verificaPontoAtendimento(){
        // 100 = situação dos pontos de atendimento prontos para envio
        List<PontoAtendimento> pontosAtendimento = PontoAtendimentoModel.listaPontosAtendimentoBySituacao(getApplicationContext(), 100);

        if (pontosAtendimento.size() > 0) {
            // Only the first pending point is sent per run; the rest are taken by later runs
            // started from FinalizaTask.
            pontoAtendimento = pontosAtendimento.get(0);
            return true;
        }else{
            // With nothing to send the service stops itself here, though the caller still
            // continues with its own branch.
            stopSelf();
            return false;
        }
    }

    private String syncRotaAtendimento() {
        HashMap<String, String> params = new HashMap<>();
        params.put("numCel", sp.getNumCel());
        params.put("idCel", String.valueOf(sp.getIdCel()));
        params.put("idBase", String.valueOf(sp.getIdBase()));
        params.put("idMov", String.valueOf(pontoAtendimento.getIdMov()));
        params.put("idEntregador", String.valueOf(pontoAtendimento.getIdEntregador()));
        params.put("nomeEntregador", pontoAtendimento.getNomeEntregador());
        params.put("observacao", pontoAtendimento.getObservacao());
        params.put("qtdeAtendimento", String.valueOf(pontoAtendimento.getQtdeAtendimento()));
        // The operation code gets the local row id appended, e.g. "A" and id 12 send "A12".
        params.put("operacaoMobile", pontoAtendimento.getOperacaoMobile() + (pontoAtendimento.get_id()));
        params.put("dtChegada", pontoAtendimento.getHorarioChegada());

        params.put("latIni", pontoAtendimento.getLatitudeInicio());
        params.put("lonIni", pontoAtendimento.getLongitudeInicio());
        params.put("dtSaida", pontoAtendimento.getHorarioFim());

        params.put("latFim", pontoAtendimento.getLatitudeFim());
        params.put("lonFim", pontoAtendimento.getLongitudeFim());

        params.put("dtPosicaoCacheInicio", pontoAtendimento.getDtPosicaoCacheInicio());
        params.put("dtPosicaoCacheFim", pontoAtendimento.getDtPosicaoCacheFim());

        // Blocking POST; it is called only from MovTask.doInBackground, off the main thread.
        return NetUtils.performPostCall(getString(R.string.urlDominio) + getString(R.string.pathMobile) + "syncSolDomiciliar.php", params);
    }

    private void syncRotaAtendimento(String retorno) {
        // Only the exact reply "0" counts as success; otherwise the point stays stored and a later
        // run resends it.
        if (retorno.equals("0")) {
            PontoAtendimentoModel.deletarPontoAtendimento(getApplicationContext(), pontoAtendimento);
            notificacao("Dados enviado.");
        } else {
            notificacao("Dados não enviados. Tente novamente");
            Toast.makeText(this, "Dados não enviados. Tente novamente", Toast.LENGTH_SHORT).show();
        }
        // Success also increments, so from a stored 0 the sixth send in a row reaches 6 and forces
        // the five-minute pause.
        tentativasPontoAtendimento++;

        finalizarJob(tentativasPontoAtendimento);
    }

    public void finalizarJob(int tentativa) {
        tentativasPontoAtendimento = tentativa;

        timer = new Timer();
        // After five seconds FinalizaTask runs on the Timer's own thread.
        timer.schedule(new FinalizaTask(), 5000);
    }

    class FinalizaTask extends TimerTask {
        @Override
        public void run() {
            // The timer has a single task, so cancelling it here lets its thread end.
            timer.cancel();

            if (tentativasPontoAtendimento <= 5) {
                // Another pending point re-triggers at once; an empty queue resets the counter and
                // relies on the alarm.
                if (verificaPontoAtendimento()) {
                    ServiceUtils.verificaRotasDomiciliar(getApplicationContext());
                } else {
                    tentativasPontoAtendimento = 0;
                    // Five-minute alarm delivered to PontoReceiver under a fixed name and request
                    // id 10.
                    ServiceUtils.setAlarme(getApplicationContext(), 5L, "domiciliar.ALARME_ROTA_DOMICILIAR", PontoReceiver.class, 10);
                }
            } else {
                tentativasPontoAtendimento = 0;
                ServiceUtils.setAlarme(getApplicationContext(), 5L, "domiciliar.ALARME_ROTA_DOMICILIAR", PontoReceiver.class, 10);
            }

            // Saved after every branch so the next onStartJob resumes from this count.
            sp.setTentativasPontoAtendimento(tentativasPontoAtendimento);
            stopSelf();
        }
    }


    public class MovTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            notificacao("Enviando dados...");
            return syncRotaAtendimento();
        }

        @Override
        protected void onPostExecute(String retorno) {
            // onPostExecute runs on the main thread, which the failure Toast needs.
            syncRotaAtendimento(retorno);
        }
    }

    public void notificacao(String mensagem) {
        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Cpmtracking")
                .setContentText(mensagem);

        Intent resultIntent = new Intent(this, Login.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);

        // Tapping the notification opens Login.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        nBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed id makes each message replace the previous notification instead of stacking.
        notificationManager.notify(R.string.idNotificacaoMovimentacao, nBuilder.build());
    }
}
