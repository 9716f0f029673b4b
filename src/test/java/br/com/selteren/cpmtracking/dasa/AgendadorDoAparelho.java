package br.com.selteren.cpmtracking.dasa;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Nos testes, faz o papel do JobScheduler do aparelho: roda um JobService e espera o seu fim. */
public final class AgendadorDoAparelho {

    /** Se onStartJob devolve true (trabalho em segundo plano), espera jobFinished, até 60 s. */
    public static <T extends JobService> T roda(Class<T> classe, int jobId) throws InterruptedException {
        // setupService creates the service and runs its onCreate before the job starts.
        T job = Robolectric.setupService(classe);
        // JobParameters has no public constructor, so it is built by reflection. The argument
        // types and order must match the constructor of the platform the tests run on; jobId is
        // passed so the job sees its own id.
        boolean emAndamento = job.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        // When onStartJob returned false, the loop body never runs. Otherwise each pass idles the
        // main looper so posted callbacks run, then sleeps 20 ms.
        for (long limite = System.currentTimeMillis() + 60000; emAndamento && !shadowOf(job).getIsJobFinished(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            // Fails with the job's class name once the 60 s deadline passes.
            assertTrue(classe.getSimpleName() + " não terminou", System.currentTimeMillis() < limite);
        }
        return job;
    }

    /** Roda o job que o app agendou com este id: como o JobScheduler, tira-o da fila e roda o seu JobService. */
    public static JobService rodaAgendado(int jobId) throws Exception {
        JobScheduler agendador = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        JobInfo info = agendador.getPendingJob(jobId);
        assertNotNull("job " + jobId + " não agendado", info);
        // Cancelling first means a later getPendingJob for this id finds a job only if the run
        // schedules it again.
        agendador.cancel(jobId);
        // The service class named in the JobInfo is loaded by name; asSubclass throws if it is not
        // a JobService.
        return roda(Class.forName(info.getService().getClassName()).asSubclass(JobService.class), jobId);
    }
}
