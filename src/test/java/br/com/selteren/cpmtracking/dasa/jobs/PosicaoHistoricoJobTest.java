package br.com.selteren.cpmtracking.dasa.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.*;
import android.net.*;
import android.os.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.*;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.*;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.*;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PosicaoHistoricoJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedUtils sp = new SharedUtils(app);

    private JobService rodar(Class<? extends JobService> classe, int jobId) throws InterruptedException {
        StubServer.start();
        StubServer.reset();
        sp.registrarCelular("11999990000", 7, 3, "3");
        JobService job = Robolectric.setupService(classe);
        boolean emAndamento = job.onStartJob(ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null), ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId), ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()), ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null), ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null)));
        for (long limite = System.currentTimeMillis() + 15000; emAndamento && !shadowOf(job).getIsJobFinished(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("job não terminou", System.currentTimeMillis() < limite);
        }
        return job;
    }

    @Test
    public void posicaoJobEnviaAsPosicoesEApagaCadaUmaEnviada() throws Exception {
        for (int i = 5; i <= 6; i++) {
            Posicao p = new Posicao();
            p.setLatitude("-23.5" + i);
            p.setLongitude("-46.63");
            p.setProvider("gps");
            p.setDtCadastro("2026-12-17 10:00:0" + i);
            p.setIdMov(77);
            PosicaoModel.inserePosicao(app, p);
        }
        rodar(PosicaoJobService.class, 4);

        assertEquals(0, PosicaoModel.listaPosicao(app).size());
        List<Map<String, String>> recebidas = StubServer.records("syncPosicao.php");
        assertEquals(2, recebidas.size());
        Map<String, String> r = recebidas.get(0);
        assertEquals("-23.56 -46.63 gps 77 0 2026-12-17 10:00:06 11999990000 7", String.join(" ", r.get("latitude"), r.get("longitude"),
                r.get("provider"), r.get("idMov"), r.get("idSol"), r.get("dtCadastro"), r.get("numCel"), r.get("idCel")));
    }

    @Test
    public void historicoJobEnviaSoAsRotasEncerradas() throws Exception {
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-23.55", "-46.63", 77, 0, 0, "17122026080000", 1));
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-23.57", "-46.65", 77, 901, 12, "17122026091500", 3));
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-22.90", "-43.20", 78, 0, 0, "17122026100000", 1));
        HistoricoLocalizacaoModel.atualizaByIdMov(app, 77);
        assertEquals(2, HistoricoLocalizacaoModel.countHistorico(app));

        rodar(HistoricoLocalizacaoJobService.class, 12);

        assertEquals(0, HistoricoLocalizacaoModel.countHistorico(app));
        List<Map<String, String>> recebidos = StubServer.records("syncHistoricoLocalizacao.php");
        assertEquals(2, recebidos.size());
        Map<String, String> r = recebidos.get(1);
        assertEquals("77 901 12 -23.57 -46.65 17122026091500 3 11999990000 7", String.join(" ", r.get("idMov"), r.get("idSol"),
                r.get("idPonto"), r.get("latitude"), r.get("longitude"), r.get("dataHora"), r.get("tipoGps"), r.get("numCel"), r.get("idCel")));
        // O histórico da rota 78, ainda aberta, ficou retido.
        HistoricoLocalizacaoModel.atualizaByIdMov(app, 78);
        assertEquals(1, HistoricoLocalizacaoModel.countHistorico(app));
    }

    @Test
    public void historicoJobSemConexaoDeixaParaOAlarmeDoPontoReceiver() throws Exception {
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-23.55", "-46.63", 77, 0, 0, "17122026080000", 1));
        HistoricoLocalizacaoModel.atualizaByIdMov(app, 77);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        rodar(HistoricoLocalizacaoJobService.class, 12);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(PontoReceiver.class.getName(),
                shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(0, sp.getTentativasHistLocalizacao());
        assertEquals(1, HistoricoLocalizacaoModel.countHistorico(app));
        assertTrue(StubServer.records("syncHistoricoLocalizacao.php").isEmpty());
    }
}
