/*
 * Robolectric tests for the job that uploads stored location history. Each test starts and resets
 * the stub server, registers a phone and stores one history row for route 77. It then runs
 * HistoricoLocalizacaoJobService through AgendadorDoAparelho and checks three things: the local
 * history count, the records the stub server received and the alarms left scheduled.
 */
package br.com.selteren.cpmtracking.dasa.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacao;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.HistoricoLocalizacaoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.PontoReceiver;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.List;
import java.util.Map;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoricoLocalizacaoJobTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedUtils sp = new SharedUtils(app);

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.reset();
        // The second argument, 7, comes back as idCel in every uploaded record, and the number
        // comes back as numCel.
        sp.registrarCelular("11999990000", 7, 3, "3");
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-23.55", "-46.63", 77, 0, 0, "17122026080000", 1));
    }

    @Test
    public void enviaSoOHistoricoDasRotasEncerradas() throws Exception {
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-23.57", "-46.65", 77, 901, 12, "17122026091500", 3));
        HistoricoLocalizacaoModel.insere(app, new HistoricoLocalizacao("-22.90", "-43.20", 78, 0, 0, "17122026100000", 1));
        // After route 77 is marked, countHistorico sees only the two route-77 rows and not the
        // route-78 row, so the later count of 0 covers only the closed route.
        HistoricoLocalizacaoModel.atualizaByIdMov(app, 77);
        assertEquals(2, HistoricoLocalizacaoModel.countHistorico(app));

        AgendadorDoAparelho.roda(HistoricoLocalizacaoJobService.class, 12);

        assertEquals(0, HistoricoLocalizacaoModel.countHistorico(app));
        List<Map<String, String>> recebidos = StubServer.records("syncHistoricoLocalizacao.php");
        assertEquals(2, recebidos.size());
        // Index 1 is the row inserted in this test: its idSol 901 and idPonto 12 tell it apart
        // from the setUp row, which has zeros.
        Map<String, String> r = recebidos.get(1);
        assertEquals("77 901 12 -23.57 -46.65 17122026091500 3 11999990000 7", String.join(" ", r.get("idMov"), r.get("idSol"),
                r.get("idPonto"), r.get("latitude"), r.get("longitude"), r.get("dataHora"), r.get("tipoGps"), r.get("numCel"), r.get("idCel")));
        // O histórico da rota 78, ainda aberta, ficou retido.
        HistoricoLocalizacaoModel.atualizaByIdMov(app, 78);
        // The route-78 row becomes countable only after its route is marked, which shows the job
        // left it in the table.
        assertEquals(1, HistoricoLocalizacaoModel.countHistorico(app));
    }

    @Test
    public void semConexaoDeixaParaOAlarmeDoPontoReceiver() throws Exception {
        HistoricoLocalizacaoModel.atualizaByIdMov(app, 77);
        // A null active network makes the job see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AgendadorDoAparelho.roda(HistoricoLocalizacaoJobService.class, 12);

        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent of the next alarm must target PontoReceiver, which hands the retry to
        // that receiver.
        assertEquals(PontoReceiver.class.getName(),
                shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // With no network, the retry counter stays at 0 and the closed-route row stays local.
        assertEquals(0, sp.getTentativasHistLocalizacao());
        assertEquals(1, HistoricoLocalizacaoModel.countHistorico(app));
    }
}
