/*
 * Reports the end of a home-visit route to the server, then uploads the route's routine-sheet
 * photo parts, with a persisted retry counter. onStartJob picks the first finished route and
 * resumes by its situacao. At 100 it runs FinalizarRotaTask, which posts the route and, on
 * success, saves situacao 101 before starting SyncFotoFolhaRotinaTask. At 101 it starts the photo
 * upload directly. Both paths end in finalizarJob, which waits five seconds on a Timer before
 * FinalizaTask asks ServiceUtils for another run or sets a five-minute alarm, saves the count and
 * calls jobFinished.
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
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.FolhaRotinaPontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto.FolhaRotinaPontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnviaFimRotaDomiciliarJobService extends JobService {
    private SharedUtils sp;
    private int tentativasFimRotaDomiciliar;
    /**
     * Set only by verificaFimRotaAtendimento; every later step assumes it still holds the route
     * chosen when the job started.
     */
    private RotaDomiciliar rotaDomiciliar;
    private Timer timer;
    /**
     * Kept so FinalizaTask can call jobFinished on the Timer thread after onStartJob has returned.
     */
    private JobParameters params;

    @Override
    public boolean onStartJob(JobParameters params) {
        this.params = params;
        sp = new SharedUtils(getApplicationContext());
        // The count persists across jobs; finalizarJob and the tasks raise it, and FinalizaTask
        // writes it back.
        tentativasFimRotaDomiciliar = sp.getTentativasFimRotaDomiciliar();

        // The short-circuit skips the route lookup while offline. When no finished route exists,
        // verificaFimRotaAtendimento has already called stopSelf, yet finalizarJob(99) still runs
        // and its FinalizaTask sets the alarm.
        if (Utils.isOnline(getApplicationContext()) && verificaFimRotaAtendimento()) {

            // 100 means the route end has not been posted yet; 101 is stored once it has, so a
            // repeated job skips straight to the photos.
            if (rotaDomiciliar.getSituacao() == 100)
                new FinalizarRotaTask().execute();
            else if (rotaDomiciliar.getSituacao() == 101)
                new SyncFotoFolhaRotinaTask().execute();
            else
                stopSelf();

        } else
            finalizarJob(99);

        // The work goes on in the AsyncTasks and the delayed FinalizaTask, which tells the
        // scheduler through jobFinished when it ends.
        return true;
    }

    /**
     * Takes the first route from listaRotasFinalizados. On an empty list it calls stopSelf and
     * returns false, and rotaDomiciliar keeps its previous value.
     */
    public boolean verificaFimRotaAtendimento() {
        List<RotaDomiciliar> rotaDomiciliars = RotaDomiciliarModel.listaRotasFinalizados(getApplicationContext());

        if (rotaDomiciliars.size() > 0) {
            rotaDomiciliar = rotaDomiciliars.get(0);
            return true;
        } else {
            stopSelf();
            return false;
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks JobScheduler not to reschedule the job if it is stopped early.
        return false;
    }

    class SyncFotoFolhaRotinaTask extends AsyncTask<Ponto, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Ponto... params) {
            return syncFoto();
        }

        @Override
        protected void onPostExecute(String resposta) {
            syncFoto(resposta);
        }
    }

    private class FinalizarRotaTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return finalizarRota();
        }

        @Override
        protected void onPostExecute(String resultado) {
            finalizarRota(resultado);
        }
    }

    /**
     * Builds the form from device data in SharedUtils and from the route's end time, end position,
     * cache time, odometer and status; operacaoMobile is the route's operation text with its local
     * _id appended.
     */
    private String finalizarRota() {
        Map<String, String> param = new HashMap<>();

        param.put("numCel", sp.getNumCel());
        param.put("idCel", String.valueOf(sp.getIdCel()));
        param.put("idBase", String.valueOf(sp.getIdBase()));


        param.put("idMov", String.valueOf(rotaDomiciliar.getIdMov()));
        param.put("idEntregador", String.valueOf(rotaDomiciliar.getIdEntregador()));
        param.put("nomeEntregador", rotaDomiciliar.getNomeEntregador());
        param.put("operacaoMobile", rotaDomiciliar.getOperacaoMobile() + rotaDomiciliar.get_id());
        param.put("dtSaida", rotaDomiciliar.getHorarioFim());//HORARIO FIM
        param.put("latFim", rotaDomiciliar.getLatitudeFim());
        param.put("lonFim", rotaDomiciliar.getLongitudeFim());
        param.put("dtPosicaoCacheFim", rotaDomiciliar.getDtPosicaoCacheFim());//DATA POSICAO CACHE FIM
        param.put("situacao", String.valueOf(rotaDomiciliar.getSituacao()));
        param.put("odometroFim", rotaDomiciliar.getOdometroFim());


        String url = getString(R.string.urlDominio) + getString(R.string.pathMobile) + "syncMovDomiciliar.php";


        String retorn = NetUtils.performPostCall(url, param);


        // The server must answer the literal text 0 for success; any other body counts as erro.
        if (retorn.equals("0"))
            return "ok";
        else
            return "erro";
    }

    private void finalizarRota(String resultado) {

        if (resultado.equals("ok")) {

            // Persisting 101 before the photo upload means a later failure retries only the
            // photos, not the route post.
            rotaDomiciliar.setSituacao(101);
            RotaDomiciliarModel.atualizar(getApplicationContext(), rotaDomiciliar);

            new SyncFotoFolhaRotinaTask().execute();
        } else {

            Toast.makeText(getApplicationContext(), "Erro ao finalizar rota. Tente Novamente", Toast.LENGTH_LONG).show();
            // Pre-increment, so finalizarJob stores the raised count; a count of 2 becomes 3.
            finalizarJob(++tentativasFimRotaDomiciliar);
        }
    }

    /**
     * Sends each stored part in order, deletes it locally once the server confirms, and stops at
     * the first part not confirmed; the one-second pause spaces consecutive uploads.
     */
    private String syncFoto() {

        try {
            List<FolhaRotinaPontoAtendimento> folhaRotinaPontoAtendimentoList = FolhaRotinaPontoAtendimentoModel.listaByidRota(getApplicationContext(), rotaDomiciliar.get_id());

            for (FolhaRotinaPontoAtendimento f : folhaRotinaPontoAtendimentoList) {
                String resposta = syncFotoFolhaRotina(f.getImagem(), f.getParte(), f.getPartes());

                JSONObject jRespostaFolhaRotina = new JSONObject(resposta);
                if (jRespostaFolhaRotina.getString("confirma").equals("1")) {
                    FolhaRotinaPontoAtendimentoModel.deletarByParte(getApplicationContext(), f.get_id(), f.getParte());
                    Thread.sleep(1000);
                } else
                    return "erro";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return "ok";
    }

    /**
     * Returns the server reply only when it confirms with 1. Otherwise, including unparsable
     * replies, it returns a fixed JSON with confirma 0 that syncFoto can parse and treat as
     * refused.
     */
    private String syncFotoFolhaRotina(String foto, int parte, int partes) {
        try {

            Map<String, String> param = new HashMap<>();

            param.put("numCel", sp.getNumCel());
            param.put("idMov", String.valueOf(rotaDomiciliar.getIdMov()));
            param.put("operacaoMobileFolha", rotaDomiciliar.getOperacaoMobile() + rotaDomiciliar.get_id());

            param.put("foto", foto);
            // tamanho is the character length of the foto text.
            param.put("tamanho", String.valueOf(foto.length()));
            param.put("parte", String.valueOf(parte));
            param.put("partes", String.valueOf(partes));


            String url = getString(R.string.urlDominio) + getString(R.string.pathMobile) + "syncFotoFolhaDomiciliar.php";


            String retorno = NetUtils.performPostCall(url, param);

            JSONObject jFolha = new JSONObject(retorno);

            if (jFolha.getString("confirma").equals("1")) {
                return retorno;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "{\"confirma\":0}";

    }

    private void syncFoto(String resultado) {
        boolean fim = false;

        if (resultado.equals("ok")) {
            // The result is judged by what is left in the database: the route is deleted only when
            // no parts remain for it, so an ok with 2 parts still stored counts as a failure.
            if (fim = FolhaRotinaPontoAtendimentoModel.listaByidRota(getApplicationContext(), rotaDomiciliar.get_id()).size() > 0 ? false : true) {
                Toast.makeText(getApplicationContext(), "Dados enviados com sucesso. Rota finalizada.", Toast.LENGTH_LONG).show();

                RotaDomiciliarModel.deletarRotaDomiciliar(getApplicationContext(), rotaDomiciliar);
            } else {

                Toast.makeText(getApplicationContext(), "Erro ao finalizar rota. Tente Novamente", Toast.LENGTH_LONG).show();
                tentativasFimRotaDomiciliar++;
            }
        } else {

            Toast.makeText(getApplicationContext(), "Erro ao finalizar rota. Tente Novamente", Toast.LENGTH_LONG).show();
            tentativasFimRotaDomiciliar++;

        }
        finalizarJob(tentativasFimRotaDomiciliar);
    }

    /**
     * Builds a notification that opens Login through a back stack; reusing
     * R.string.idNotificacaoMovimentacao as the id makes a new call replace the one shown.
     */
    public void notificacao(String texto) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("Cpmtracking")
                        .setContentText(texto);
        Intent resultIntent = new Intent(getApplicationContext(), Login.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(R.string.idNotificacaoMovimentacao, mBuilder.build());

    }

    /**
     * Only stores the count and delays the wrap-up by 5000 ms; the decision and jobFinished happen
     * in FinalizaTask.
     */
    private void finalizarJob(int tentativas) {

        tentativasFimRotaDomiciliar = tentativas;

        timer = new Timer();
        timer.schedule(new FinalizaTask(), 5000);
    }

    class FinalizaTask extends TimerTask {

        @Override
        public void run() {
            // Cancelling the one-shot Timer lets its thread end after this run.
            timer.cancel();

            // At most 5 failures with a route still pending asks for another check; a count of 3
            // reschedules, while 6 or the offline 99 takes the alarm branch.
            if (tentativasFimRotaDomiciliar <= 5) {
                if(verificaFimRotaAtendimento())
                    ServiceUtils.verificaFimRotasDomiciliar(getApplicationContext());
                else{
                    // No finished route is left, so the count restarts and the next check waits
                    // for the alarm.
                    tentativasFimRotaDomiciliar = 0;
                    ServiceUtils.setAlarme(getApplicationContext(), 5, "domiciliar.ALARME_FIM_ROTA_DOMICILIAR",
                            PontoReceiver.class, 11);
                }
            } else {
                tentativasFimRotaDomiciliar = 0;
                // verifica daqui 5 minutos
                ServiceUtils.setAlarme(getApplicationContext(), 5, "domiciliar.ALARME_FIM_ROTA_DOMICILIAR",
                        PontoReceiver.class, 11);
            }


            // Saved after every branch so a reset to 0 is persisted too.
            sp.setTentativasFimRotaDomiciliar(tentativasFimRotaDomiciliar);

            // Ends the job that onStartJob kept open by returning true; false asks for no
            // scheduler retry, since rescheduling is handled above.
            jobFinished(params, false);
            stopSelf();
        }
    }

}
