/*
 * Keeps locally stored records flowing to upload jobs: periodic alarms built with AlarmManager
 * wake the app, and each verifica* check schedules a JobScheduler job for one record type when
 * that job is not already running and the local database holds something for it. The verificar*
 * methods run a fixed group of these checks in order on a new thread, so the database counts run
 * off the caller's thread. Before Oreo the alarms repeat by themselves; on Oreo and later they are
 * one-shot exact alarms, so another firing needs a new call to set them.
 */
package br.com.selteren.cpmtracking.dasa.utils;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaAssinaturaInsumoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaAssinaturaJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFimRotaDomiciliarJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFolhaRotinaJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFormularioJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFotoObjetoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaRotaDomiciliarJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.HistoricoLocalizacaoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.PosicaoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.AlarmeDadosReceiver;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;

import java.util.Calendar;

public class ServiceUtils {
    /**
     * Each name is appended to the projectPackage string resource, after a dot, to form the
     * broadcast action that setAlarme uses before Oreo, e.g. NAME_ALARME_PONTO gives
     * "<projectPackage>.ALARME_PONTO".
     */
    public static final String NAME_ALARME_PONTO = "ALARME_PONTO";
    public static final String NAME_ALARME_FOTO_OBJETO = "ALARME_FOTO_OBJETO";
    public static final String NAME_ALARME_ASSING = "ALARME_ASSINATURA";
    public static final String NAME_ALARME_ASSING_INSUMOS = "ALARME_ASSINATURA_INSUMO";
    public static final String NAME_ALARME_FOLHA_ROTINA = "ALARME_FOLHA_ROTINA";
    public static final String NAME_ALARME_HISTORICO_LOCAL = "ALARME_HISTORICO_LOCAL";
    public static final String NAME_ALARME_FORMULARIO = "ALARME_FORMULARIO";

    /**
     * Used as PendingIntent request codes in setAlarme; the verifica* checks pass the same literal
     * numbers as JobScheduler job ids (1, 2, 3, 6, 7, 8, 12), and scheduling a job with an id that
     * is already pending replaces that job, so ids must stay distinct per job type.
     */
    public static final int ID_ALARME_PONTO = 1;
    public static final int ID_ALARME_FOTO_OBJETO = 2;
    public static final int ID_ALARME_ASSING = 3;
    public static final int ID_ALARME_FOLHA_ROTINA = 6;
    public static final int ID_ALARME_ASSING_INSUMOS = 7;
    public static final int ID_ALARME_FORMULARIO = 8;
    public static final int ID_ALARME_HISTORICO_LOCAL = 12;

    /**
     * Same scheme as setAlarme but with a fixed 3-minute interval: 60000 * 3 = 180000 ms, request
     * code 0 and the action "<projectPackage>.ALARME_DADOS".
     */
    public static void setAlarmeDados(Context context) {
        // Pre-Oreo repeating alarm starts 3 seconds after the call
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 3);

        // Oreo+ exact alarm fires one interval (3 minutes) after the call
        long time = (System.currentTimeMillis() + (60000 * 3));
        long repeat = (60000 * 3);

        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so the repeating
        // alarm is registered only once; the action and request code here must match those at 79
        // and 80 or the check never finds it.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                    new Intent(context.getResources().getString(R.string.projectPackage) + ".ALARME_DADOS"),
                    PendingIntent.FLAG_NO_CREATE) != null);

            if (!alarmUp) {
                Log.d("AlarmeDados", "Iniciando alarme");
                // Set the alarm here.
                Intent alarmIntent = new Intent(context.getResources().getString(R.string.projectPackage) + ".ALARME_DADOS");
                PendingIntent sender = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // First firing is at calendar time (now + 3 s), then every 180000 ms until
                // cancelled.
                aManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat, sender);
            }
        } else {
            Log.d("SDK", "Oreo+");
            Log.d("AlarmeDados", "Iniciando alarme");
            // No "already set" check here: FLAG_UPDATE_CURRENT with the same request code and
            // intent reuses one PendingIntent, so a second call moves the alarm instead of adding
            // another. The explicit receiver intent matters because Oreo restricts delivery of
            // implicit broadcasts to manifest-declared receivers.
            aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmeDadosReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    /**
     * Minimum latency and override deadline of 1 ms make the job run as soon as the scheduler
     * allows, with no other constraints. A null bundle leaves the job without extras.
     */
    public static void scheduleJob(Context mContext, Class job, PersistableBundle bundle, int jobId) {
        ComponentName componentName = new ComponentName(mContext, job);
        JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName);
        builder.setMinimumLatency(1); // wait at least
        builder.setOverrideDeadline(1); // maximum delay

        if (bundle != null) builder.setExtras(bundle);

        JobScheduler jobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The result code of schedule is not checked, so a rejected job goes unnoticed here.
        jobScheduler.schedule(builder.build());
    }

    /**
     * Matches by fully qualified class name against every running service and returns true at the
     * first match. Since Oreo getRunningServices reports only the caller's own services, which is
     * all these checks need.
     */
    public static boolean isMyServiceRunning(Context context, Class serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.d("SERV_RUN_S", serviceClass.getName() + " | " + service.service.getClassName());
                return true;
            } else {
                Log.d("SERV_RUN_N", serviceClass.getName());
            }
        }
        return false;
    }

    /**
     * minutos is the interval in minutes; e.g. minutos = 5 gives 1000 * 60 * 5 = 300000 ms.
     * Because minutos is a long, the product is computed in long arithmetic. Before Oreo only
     * serviceName shapes the intent; on Oreo and later only serviceClass does, and serviceName is
     * used just for logging.
     */
    public static void setAlarme(Context context, long minutos, String serviceName, Class serviceClass, int id) {

        // Pre-Oreo repeating alarm starts 3 seconds after the call
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, 3);

        // Oreo+ exact alarm fires one interval after the call
        long time = (System.currentTimeMillis() + (1000 * 60 * minutos));
        long repeat = (1000 * 60 * minutos);

        AlarmManager aManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            // The alarm is identified by the pair (id, "<projectPackage>.<serviceName>"), so two
            // alarms with the same name but different ids are treated as separate.
            boolean alarmUp = (PendingIntent.getBroadcast(context, id,
                    new Intent(context.getResources().getString(R.string.projectPackage) + "." + serviceName),
                    PendingIntent.FLAG_NO_CREATE) != null);

            if (!alarmUp) {
                Log.d("AlarmeDados", "Iniciando alarme");
                // Set the alarm here.
                Intent alarmIntent = new Intent(context.getResources().getString(R.string.projectPackage) + "." + serviceName);
                PendingIntent sender = PendingIntent.getBroadcast(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                aManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeat, sender);
            }
        } else {
            Log.d("SDK", "Oreo+");
            Log.d("setAlarme", "Iniciando alarme pacote: " + serviceName);
            // getBroadcast sends the intent as a broadcast to the component serviceClass, so that
            // class must be able to receive broadcasts. The alarm fires once, one full interval
            // after the call.
            aManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, id, new Intent(context, serviceClass), PendingIntent.FLAG_UPDATE_CURRENT));

        }
    }

    /**
     * All ten checks run one after another on a single new thread; an uncaught exception in one
     * check ends the thread and skips the checks after it.
     */
    public static void verificarTodosJobs(final Context context) {
        new Thread(() -> {
            verificaPontos(context);
            verificaFotosObjetos(context);
            verificaAssinaturas(context);
            verificaAssinaturasInsumo(context);
            verificaFolhasRotina(context);
            verificaPosicoes(context);
            verificaHistoricoLocalizacao(context);
            verificaRotasDomiciliar(context);
            verificaFimRotasDomiciliar(context);
            verificaFormulario(context);
        }).start();
    }

    /**
     * Same sequence as verificarTodosJobs minus the two home-route checks (rotas and fim de
     * rotas).
     */
    public static void verificarJobsBiologico(final Context context) {
        new Thread(() -> {
            verificaPontos(context);
            verificaFotosObjetos(context);
            verificaAssinaturas(context);
            verificaAssinaturasInsumo(context);
            verificaFolhasRotina(context);
            verificaPosicoes(context);
            verificaHistoricoLocalizacao(context);
            verificaFormulario(context);
        }).start();
    }

    /**
     * Only signatures, positions and the two home-route uploads are checked.
     */
    public static void verificarJobsDomiciliar(final Context context) {
        new Thread(() -> {
            verificaAssinaturas(context);
            verificaPosicoes(context);
            verificaRotasDomiciliar(context);
            verificaFimRotasDomiciliar(context);
        }).start();
    }

    public static void verificaPontos(Context context) {
        // The guard reads a static running flag on the job service rather than the system's
        // service list. Job id 1 matches ID_ALARME_PONTO.
        if (!EnviaPontoJobService.isRun() && PontoModel.countPontosBySituacaoSincronizar(context, -1, Global.ST_PONTO_FINALIZADO, Global.PERMITIR_SINCRONIA) > 0) {
            scheduleJob(context, EnviaPontoJobService.class, null, 1);
        }
    }

    public static void verificaFotosObjetos(Context context){
        // Only photos in the confirmed state that allow sync are counted; job id 2 matches
        // ID_ALARME_FOTO_OBJETO.
        if (!EnviaFotoObjetoJobService.isRun() && FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(context, Global.ST_FOTO_CONFIRMADA, Global.PERMITIR_SINCRONIA) > 0) {
            scheduleJob(context, EnviaFotoObjetoJobService.class, null, 2);
        }
    }

    public static void verificaAssinaturas(Context context){
        if (!EnviaAssinaturaJobService.isRun() && AssinaturaPontoModel.countAssinaturasPontosBySincronizar(context, Global.PERMITIR_SINCRONIA) > 0) {
            scheduleJob(context, EnviaAssinaturaJobService.class, null, 3);
        }
    }

    public static void verificaAssinaturasInsumo(Context context){
        if (!EnviaAssinaturaInsumoJobService.isRun() && FotoAssinaturaModel.countAssinaturasInsumosBySincronizar(context, Global.PERMITIR_SINCRONIA) > 0) {
            // Job id 7 matches ID_ALARME_ASSING_INSUMOS, not the order of the checks.
            scheduleJob(context, EnviaAssinaturaInsumoJobService.class, null, 7);
        }
    }

    public static void verificaFolhasRotina(Context context){
        if (!EnviaFolhaRotinaJobService.isRun() && FolhaRotinaPontoModel.countFolhaRotinaBySincronizar(context, Global.PERMITIR_SINCRONIA) > 0) {
            scheduleJob(context, EnviaFolhaRotinaJobService.class, null, 6);
        }
    }

    public static void verificaFormulario(Context context){
        // The count takes no situation or sync-permission filter, unlike the other checks.
        if (!EnviaFormularioJobService.isRun() && FormularioModel.countFormulario(context) > 0) {
            scheduleJob(context, EnviaFormularioJobService.class, null, 8);
        }
    }

    public static void verificaPosicoes(Context context) {
        // Unlike the checks above, this one asks ActivityManager whether the service is running,
        // and it loads the full position list only to test whether it is empty. Job id 4 has no
        // matching constant.
        if (!isMyServiceRunning(context, PosicaoJobService.class) && PosicaoModel.listaPosicao(context).size() > 0) {
            scheduleJob(context, PosicaoJobService.class, null, 4);
        }
    }

    public static void verificaRotasDomiciliar(Context context) {
        // Schedules when any attendance point has situation 100; job id 10 has no matching
        // constant.
        if (!ServiceUtils.isMyServiceRunning(context, EnviaRotaDomiciliarJobService.class) && PontoAtendimentoModel.listaPontosAtendimentoBySituacao(context, 100).size() > 0) {
            ServiceUtils.scheduleJob(context, EnviaRotaDomiciliarJobService.class, null, 10);
        }
    }

    public static void verificaFimRotasDomiciliar(Context context) {
        if (!ServiceUtils.isMyServiceRunning(context, EnviaFimRotaDomiciliarJobService.class) && RotaDomiciliarModel.listaRotasFinalizados(context).size() > 0) {
            // Job id 11 has no matching constant, so it must be kept distinct from the ids above
            // by hand.
            ServiceUtils.scheduleJob(context, EnviaFimRotaDomiciliarJobService.class, null, 11);
        }
    }

    public static void verificaHistoricoLocalizacao(Context context) {
        // The count runs against the application context; job id 12 matches
        // ID_ALARME_HISTORICO_LOCAL.
        if (!isMyServiceRunning(context, HistoricoLocalizacaoJobService.class) && HistoricoLocalizacaoModel.countHistorico(context.getApplicationContext()) > 0) {
            scheduleJob(context, HistoricoLocalizacaoJobService.class, null, 12);
        }
    }

}
