/*
 * Robolectric tests that drive the home-visit flow through its screens (operation hub, route
 * start, visit start and finish, route end with a routine-sheet photo, pending list) and then
 * check both the local models and what StubServer recorded per endpoint. setUp runs before each
 * test, and the private helpers chain the steps: abreHub leads into controla, iniciaRota plus
 * confirmaRota produce a started route, volta and paraEVolta replay the lifecycle, confirma
 * presses a dialog's positive button, and fixGps feeds a position through the shadow
 * LocationManager. Background sends happen only when a test calls AgendadorDoAparelho.roda with
 * job id 10 or 11, after agendado has seen that id pending. Waits go through espera with explicit
 * timeouts so asynchronous work can finish.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.CameraDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFimRotaDomiciliarJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaRotaDomiciliarJobService;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.FimPontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.FimRotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.IndexDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.InicioRotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.ListaPontosDomiciliarPendentes;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.FolhaRotinaPontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto.FolhaRotinaPontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

/** Visitas domiciliares (issue 11): do botão da escolha de operação ao que o servidor recebe. */
@RunWith(RobolectricTestRunner.class)
public class DomiciliarTest {

    /**
     * Runs before every test, so each one starts from prepara's state with the location service
     * switched on; tests that need a denied permission or a cached position change that
     * afterwards.
     */
    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void hubMostraBotoesPeloEstadoEIniciaRotaComFixDoGps() {
        // On a fresh hub with no route, only Iniciar Rota is enabled; botoes also requires
        // Pendência enabled in every state.
        ActivityController<IndexDomiciliar> hub = abreHub();
        botoes(hub.get(), true, false, false, false);

        // The first attempt uses an empty odometer and a plate that fails the pattern, so both
        // fields carry errors and no fragment tagged "Confirmar Ínicio Rota" gets added.
        InicioRotaDomiciliar inicio = iniciaRota(hub.get(), "", "ABC-12");
        assertEquals("Campo obrigatório", erro(inicio, R.id.editOdometro));
        assertEquals("Padrão de pláca inválido", erro(inicio, R.id.editPlaca));
        assertNull(inicio.getSupportFragmentManager().findFragmentByTag("Confirmar Ínicio Rota"));
        // The same screen is reused: confirmaRota retypes valid values, confirms the dialog and
        // simulates a GPS fix.
        confirmaRota(inicio, "1000", "ABC1D23", true);

        assertEquals("Dados enviados com sucesso. Rota iniciada.", ShadowToast.getTextOfLatestToast());
        // Exactly one version check reached the server, made when Iniciar Rota was tapped.
        assertEquals(1, StubServer.records("buscaVersao.php").size());
        Map<String, String> enviado = StubServer.records("inicioMovDomiciliar.php").get(0);
        // Situation 1 selects the started route, and its stored odometer must match what was sent.
        RotaDomiciliar rota = RotaDomiciliarModel.listaRotasBySituacao(app(), 1).get(0);
        assertEquals(enviado.get("odoIni"), rota.getOdometroInicio());
        assertEquals("ABC1D23", enviado.get("placa"));
        // The latitude comes from the simulated fix (-23.5), and the empty cache date shows a live
        // fix was used rather than the cached one.
        assertEquals("-23.5", enviado.get("latIni"));
        assertEquals("", enviado.get("dtPosicaoCacheInicio"));
        assertEquals("101", enviado.get("idEntregador"));
        assertTrue(rota.getIdMov() > 0);

        // Replaying pause to resume makes the hub re-read its state, which now enables Finalizar
        // Rota and Iniciar Atendimento only.
        volta(hub);
        botoes(hub.get(), false, true, true, false);
    }

    @Test
    public void inicioRecusadoPeloServidorMostraErroEFicaNaTela() {
        ActivityController<IndexDomiciliar> hub = abreHub();
        // Changes the first courier record on StubServer so the start request is refused, as the
        // error toast below shows.
        StubServer.list("entregadores").get(0).put("aplicativo", "aDasa");
        fixGps(); // só o serviço de localização o recebe: fica no cache
        InicioRotaDomiciliar inicio = iniciaRota(hub.get(), "1000", "ABC1D23");
        // paraEVolta drops the location client's updates; confirming right away means no live fix
        // can reach the screen.
        paraEVolta(inicio);
        inicio.confirmaInicioRota(); // antes de o cliente de localização conectar de novo
        espera(() -> "Erro ao iniciar rota. Tente Novamente".equals(ShadowToast.getTextOfLatestToast()), 15000);

        // A refused start keeps the screen open and stores no route locally.
        assertFalse(inicio.isFinishing());
        assertEquals(0, RotaDomiciliarModel.countAll(app()));
        // sem fix do GPS em 6 s, vai a posição do cache, marcada com a sua data
        Map<String, String> enviado = StubServer.records("inicioMovDomiciliar.php").get(0);
        assertEquals("-23.5", enviado.get("latIni"));
        // The cache date sent equals the one SharedUtils holds and is non-empty, which marks the
        // latitude as a cached position.
        assertEquals(new SharedUtils(app()).getDtPosicaoCache(), enviado.get("dtPosicaoCacheInicio"));
        assertFalse(enviado.get("dtPosicaoCacheInicio").isEmpty());
    }

    @Test
    public void atendimentoIniciadoEFinalizadoVaiAoServidorPeloJob10() throws Exception {
        ActivityController<IndexDomiciliar> hub = rotaIniciada();
        // Starting a visit takes a confirmation, then a fix; the hub enables Finalizar Atendimento
        // only once the visit is stored.
        clica(hub.get(), R.id.btnIniciarAtendimento);
        confirma();
        fixGps();
        espera(() -> hub.get().findViewById(R.id.btnFinalizarAtendimento).isEnabled(), 15000);
        botoes(hub.get(), false, false, false, true);
        // Situation 1 lists the open visit, which keeps the fix latitude as its start position.
        PontoAtendimento aberto = PontoAtendimentoModel.listaPontosAtendimentoBySituacao(app(), 1).get(0);
        assertEquals("-23.5", aberto.getLatitudeInicio());

        clica(hub.get(), R.id.btnFinalizarAtendimento);
        FimPontoAtendimento fim = proxima(hub.get(), FimPontoAtendimento.class);
        digita(fim, R.id.editObservacao, "Coleta sem intercorrências");
        clica(fim, R.id.btnFinalizar);
        // A first tap without a quantity is rejected with a toast before any confirmation appears.
        assertEquals("A quantidade deve ser preenchida.", ShadowToast.getTextOfLatestToast());
        digita(fim, R.id.editQtdeAtendimento, "3");
        clica(fim, R.id.btnFinalizar);
        confirma();
        // The screen finishes first; the success toast can come up to 2 s later.
        espera(fim::isFinishing, 15000);
        espera(() -> "Atendimento finalizado com sucesso.".equals(ShadowToast.getTextOfLatestToast()), 2000);
        // A finished visit moves to situation 100 with the typed quantity, 3.
        assertEquals(3, PontoAtendimentoModel.listaPontosAtendimentoBySituacao(app(), 100).get(0).getQtdeAtendimento());
        // Finishing the visit must leave job 10 pending before the test runs it.
        agendado(10);

        AgendadorDoAparelho.roda(EnviaRotaDomiciliarJobService.class, 10);
        // The job deletes visits once they are sent, so a zero count marks the end of the send.
        espera(() -> PontoAtendimentoModel.countAll(app()) == 0, 15000);
        Map<String, String> enviado = StubServer.records("syncSolDomiciliar.php").get(0);
        assertEquals(String.valueOf(aberto.getIdMov()), enviado.get("idMov"));
        assertEquals("3", enviado.get("qtdeAtendimento"));
        assertEquals("Coleta sem intercorrências", enviado.get("observacao"));
        // dtChegada must equal the arrival time recorded when the visit was opened.
        assertEquals(aberto.getHorarioChegada(), enviado.get("dtChegada"));
        assertFalse(enviado.get("dtSaida").isEmpty());
    }

    /**
     * Native graphics mode, so the Bitmap drawn below holds real pixels for the camera result.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fimDaRotaComFolhaDeRotinaVaiAoServidorPeloJob11() throws Exception {
        ActivityController<IndexDomiciliar> hub = rotaIniciada();
        clica(hub.get(), R.id.btnFinalizarRota);
        FimRotaDomiciliar fim = proxima(hub.get(), FimRotaDomiciliar.class);
        // The odometroFinal view shows the route's initial odometer, 1000, which the rules below
        // check against.
        assertEquals("Odômetro Inicial: 1000", ((TextView) fim.findViewById(R.id.odometroFinal)).getText().toString());
        // Each pair is an input and its expected error: 999 is below 1000, and 2001 differs from
        // 1000 by 1001, above the 1000 km limit.
        String[][] regras = {{"", "Campo obrigatório"}, {"999", "Não pode ser menor que odômetro inicial"},
                {"2001", "Não pode ser maior que 1000km a diferença entre odômetro inicial e final"}};
        for (String[] r : regras) {
            digita(fim, R.id.editOdometro, r[0]);
            clica(fim, R.id.btnFinalizar);
            assertEquals(r[1], erro(fim, R.id.editOdometro));
        }
        // None of the invalid values opened the confirmation fragment.
        assertNull(fim.getSupportFragmentManager().findFragmentByTag("Confirmar Fim Rota"));

        clica(fim, R.id.btnFotoFolhaRotina);
        // The photo button starts the camera for a result, and CameraActivity is opened with that
        // same intent.
        ShadowActivity.IntentForResult pedido = shadowOf(fim).getNextStartedActivityForResult();
        CameraActivity camera = abre(CameraActivity.class, pedido.intent);
        // A white 640x480 image with one black pixel, so the encoded sheet is not uniform.
        Bitmap folha = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        folha.eraseColor(Color.WHITE);
        folha.setPixel(10, 10, Color.BLACK);
        CameraDoAparelho.responder(camera, folha);
        // The camera's result code and intent are handed back to the route-end screen as its
        // activity result.
        shadowOf(fim).receiveResult(pedido.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        // After one photo the button is disabled, so only one sheet is taken per route.
        assertFalse(fim.findViewById(R.id.btnFotoFolhaRotina).isEnabled());

        // 2000 differs from 1000 by exactly 1000, which the rules accept.
        digita(fim, R.id.editOdometro, "2000");
        clica(fim, R.id.btnFinalizar);
        paraEVolta(fim);
        // Confirming right after the lifecycle replay exercises ending the route before the
        // location client reconnects.
        fim.confirmaFimRota(); // antes de o cliente de localização conectar de novo
        espera(fim::isFinishing, 15000);
        RotaDomiciliar rota = RotaDomiciliarModel.listaRotasFinalizados(app()).get(0);
        assertEquals("2000", rota.getOdometroFim());
        StringBuilder partes = new StringBuilder();
        // The sheet is stored split into rows per route id; joined in list order they must rebuild
        // folhaRotina, which is over 1000 characters long.
        for (FolhaRotinaPontoAtendimento p : FolhaRotinaPontoAtendimentoModel.listaByidRota(app(), rota.get_id()))
            partes.append(p.getImagem());
        assertEquals(rota.getFolhaRotina(), partes.toString());
        assertTrue(partes.length() > 1000);
        agendado(11);

        // The job must report itself finished, and the route row is deleted once everything is
        // sent (up to 20 s).
        assertTrue(shadowOf(AgendadorDoAparelho.roda(EnviaFimRotaDomiciliarJobService.class, 11)).getIsJobFinished());
        espera(() -> RotaDomiciliarModel.countAll(app()) == 0, 20000);
        assertEquals("Dados enviados com sucesso. Rota finalizada.", ShadowToast.getTextOfLatestToast());
        Map<String, String> fimEnviado = StubServer.records("syncMovDomiciliar.php").get(0);
        assertEquals("2000", fimEnviado.get("odometroFim"));
        assertEquals(String.valueOf(rota.getIdMov()), fimEnviado.get("idMov"));
        List<Map<String, String>> enviadas = StubServer.records("syncFotoFolhaDomiciliar.php");
        // The sheet reaches the server in 10 requests whose foto fields, joined in order, equal
        // the stored sheet; the parts table is emptied afterwards.
        assertEquals(10, enviadas.size());
        StringBuilder recebida = new StringBuilder();
        for (Map<String, String> p : enviadas)
            recebida.append(p.get("foto"));
        assertEquals(rota.getFolhaRotina(), recebida.toString());
        assertEquals(0, FolhaRotinaPontoAtendimentoModel.countTodos(app()));
    }

    @Test
    public void pendenciasMostramOQueFaltaEnviarEForcamOEnvio() throws Exception {
        // A finished visit (situation 100) inserted directly, still waiting to be sent.
        PontoAtendimento visita = new PontoAtendimento();
        visita.setIdMov(77);
        visita.setOperacaoMobile("01012026080000_11999990001");
        visita.setSituacao(100);
        PontoAtendimentoModel.inserir(app(), visita);

        // uma visita por enviar: o hub leva às pendências em vez de conferir a versão
        ActivityController<IndexDomiciliar> hub = abreHub();
        // With something unsent, Iniciar Rota opens the pending list and no version check reaches
        // the server.
        clica(hub.get(), R.id.btnIniciarRota);
        ActivityController<ListaPontosDomiciliarPendentes> lista = controla(hub.get(), ListaPontosDomiciliarPendentes.class);
        assertEquals(0, StubServer.records("buscaVersao.php").size());
        assertEquals("1", texto(lista.get(), R.id.textQtdePontos));
        assertEquals("Transmitindo informações.", ShadowToast.getTextOfLatestToast());

        // The sync menu item shows its toast and must leave job 10 pending.
        shadowOf(lista.get()).clickMenuItem(R.id.actionSincronizar);
        assertEquals("Forçando sincronias em background", ShadowToast.getTextOfLatestToast());
        agendado(10);

        // o motorista sai da tela; o job envia; ao voltar, a contagem é refeita
        lista.pause().stop();
        AgendadorDoAparelho.roda(EnviaRotaDomiciliarJobService.class, 10);
        espera(() -> PontoAtendimentoModel.countAll(app()) == 0, 15000);
        // Restarting the list recounts, now showing the OK button and the all-sent message.
        lista.restart().start().resume();
        assertEquals(View.VISIBLE, lista.get().findViewById(R.id.btnOk).getVisibility());
        assertTrue(texto(lista.get(), R.id.textInfo).startsWith("Todos os atendimentos da operação Domiciliar"));

        // fim da rota enviado, folha de rotina ainda não (situação 101): ainda é pendência
        RotaDomiciliar rota = new RotaDomiciliar();
        // Situation 101 (route end sent, sheet not yet) still counts as pending, which hides OK.
        rota.setSituacao(101);
        RotaDomiciliarModel.inserir(app(), rota);
        lista.pause().stop().restart().start().resume();
        assertEquals("Enviando finalização da rota. Aguarde para prosseguir.", texto(lista.get(), R.id.textInfo));
        assertEquals(View.GONE, lista.get().findViewById(R.id.btnOk).getVisibility());
    }

    @Test
    public void fimDeAtendimentoSemPermissaoDeLocalizacaoFechaComPosicaoDoCache() {
        // A started route and an open visit sharing idMov 77 are inserted directly, so the hub
        // opens with a visit to finish.
        RotaDomiciliar rota = new RotaDomiciliar();
        rota.setSituacao(1);
        rota.setIdMov(77);
        RotaDomiciliarModel.inserir(app(), rota);
        PontoAtendimento visita = new PontoAtendimento();
        visita.setIdMov(77);
        visita.setSituacao(1);
        PontoAtendimentoModel.inserir(app(), visita);
        // Without fine-location permission, finishing the visit has to use the position saved
        // through SharedUtils.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new SharedUtils(app()).inserirInfoGps("-23.5", "-46.6", "2026-01-01 08:00:00");

        // The hub is opened directly, without going through the operation choice screen.
        IndexDomiciliar hub = abre(IndexDomiciliar.class, null);
        clica(hub, R.id.btnFinalizarAtendimento);
        FimPontoAtendimento fim = proxima(hub, FimPontoAtendimento.class);
        digita(fim, R.id.editQtdeAtendimento, "2");
        clica(fim, R.id.btnFinalizar);
        confirma();
        espera(fim::isFinishing, 15000);

        PontoAtendimento fechado = PontoAtendimentoModel.listaPontosAtendimentoBySituacao(app(), 100).get(0);
        // The closed visit still gets an end time, and its end latitude and cache date come from
        // the cached position.
        assertFalse(fechado.getHorarioFim().isEmpty());
        assertEquals("-23.5", fechado.getLatitudeFim());
        assertEquals("2026-01-01 08:00:00", fechado.getDtPosicaoCacheFim());
    }

    @Test
    public void atendimentoConfirmadoAntesDeOClienteDeLocalizacaoConectarFicaComAPosicaoDoCache() {
        RotaDomiciliar rota = new RotaDomiciliar();
        rota.setSituacao(1);
        rota.setIdMov(77);
        RotaDomiciliarModel.inserir(app(), rota);
        new SharedUtils(app()).inserirInfoGps("-23.5", "-46.6", "2026-01-01 08:00:00");

        IndexDomiciliar hub = abre(IndexDomiciliar.class, null);
        // After the replay, confirming immediately means the location client has not reconnected
        // yet, so the cached position is stored with its date.
        paraEVolta(hub);
        hub.confirmaInicioAtendimento();
        espera(() -> hub.findViewById(R.id.btnFinalizarAtendimento).isEnabled(), 15000);
        assertEquals("2026-01-01 08:00:00", PontoAtendimentoModel.listaPontosAtendimentoBySituacao(app(), 1).get(0).getDtPosicaoCacheInicio());

        clica(hub, R.id.btnFinalizarAtendimento);
        FimPontoAtendimento fim = proxima(hub, FimPontoAtendimento.class);
        digita(fim, R.id.editQtdeAtendimento, "2");
        clica(fim, R.id.btnFinalizar);
        // The same check for the visit end, using the cache date as dtPosicaoCacheFim.
        paraEVolta(fim);
        fim.confirmaFimAtendimento();
        espera(fim::isFinishing, 15000);
        assertEquals("2026-01-01 08:00:00", PontoAtendimentoModel.listaPontosAtendimentoBySituacao(app(), 100).get(0).getDtPosicaoCacheFim());
    }

    // ------------------------------------------------------------------ passos

    /** A tela deixada e retomada: o cliente de localização desliga e só reconecta na thread principal, adiante. */
    private static void paraEVolta(Activity tela) {
        // Calls each callback directly on the live activity, since screens from proxima or abre
        // come without a controller; unlike volta, it does not idle the looper afterwards.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(tela);
        ins.callActivityOnStop(tela);
        ins.callActivityOnRestart(tela);
        ins.callActivityOnStart(tela);
        ins.callActivityOnResume(tela);
    }

    /** Da escolha de operação (João), o botão das visitas domiciliares abre o hub. */
    private static ActivityController<IndexDomiciliar> abreHub() {
        IndexApps index = logaJoao();
        // The domiciliary button has to be visible for the logged-in user before it is tapped.
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnDomiciliar).getVisibility());
        clica(index, R.id.btnDomiciliar);
        return controla(index, IndexDomiciliar.class);
    }

    /** Iniciar rota no hub (versão conferida), odômetro e placa digitados e enviados. */
    private static InicioRotaDomiciliar iniciaRota(IndexDomiciliar hub, String odometro, String placa) {
        clica(hub, R.id.btnIniciarRota);
        InicioRotaDomiciliar inicio = proxima(hub, InicioRotaDomiciliar.class);
        digita(inicio, R.id.editOdometro, odometro);
        digita(inicio, R.id.editPlaca, placa);
        // Enviar validates the fields; if they are invalid, the screen stays open with field
        // errors and no dialog.
        clica(inicio, R.id.btnEnviar);
        return inicio;
    }

    private static void confirmaRota(InicioRotaDomiciliar inicio, String odometro, String placa, boolean fix) {
        // Both fields are retyped, so this also works on a screen left invalid by an earlier
        // attempt.
        digita(inicio, R.id.editOdometro, odometro);
        digita(inicio, R.id.editPlaca, placa);
        clica(inicio, R.id.btnEnviar);
        confirma();
        if (fix)
            fixGps();
        // The start screen finishes only after the start has gone through, up to 15 s.
        espera(inicio::isFinishing, 15000);
    }

    /** Uma rota domiciliar iniciada pelo hub (odômetro 1000); o hub de volta à frente. */
    private static ActivityController<IndexDomiciliar> rotaIniciada() {
        ActivityController<IndexDomiciliar> hub = abreHub();
        // The values are typed by iniciaRota and then again by confirmaRota before confirming.
        confirmaRota(iniciaRota(hub.get(), "1000", "ABC1D23"), "1000", "ABC1D23", true);
        volta(hub);
        return hub;
    }

    private static <T extends Activity> ActivityController<T> controla(Activity atual, Class<T> tela) {
        // Waits until a start is queued, pops it, checks the target class and builds that screen
        // through its whole setup with the same intent.
        espera(() -> shadowOf(atual).peekNextStartedActivity() != null, 15000);
        Intent it = shadowOf(atual).getNextStartedActivity();
        assertEquals(tela.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(tela, it).setup();
    }

    private static void volta(ActivityController<? extends Activity> tela) {
        tela.pause().stop().restart().start().resume();
        // Idling runs work that the resumed screen posted to the main looper, such as refreshing
        // its buttons.
        idle();
    }

    private static void confirma() {
        // Idling before reading the dialog lets it show; idling after the click runs the work its
        // handler posted.
        idle();
        AlertDialog d = pergunta();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void fixGps() {
        // simulateLocation reaches listeners registered for the GPS provider, as
        // GoogleApiClient.requestLocationUpdates registers them on the main looper; idle delivers
        // the fix.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(-23.5);
        l.setLongitude(-46.6);
        l.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    private static void agendado(int jobId) {
        // Polls the JobScheduler's pending jobs for the id, for up to 5 s.
        espera(() -> {
            for (JobInfo j : app().getSystemService(JobScheduler.class).getAllPendingJobs())
                if (j.getId() == jobId)
                    return true;
            return false;
        }, 5000);
    }

    private static void botoes(IndexDomiciliar hub, boolean iniciarRota, boolean finalizarRota, boolean iniciarAtendimento,
                               boolean finalizarAtendimento) {
        assertTrue(hub.findViewById(R.id.btnPendencia).isEnabled());
        assertEquals(iniciarRota, hub.findViewById(R.id.btnIniciarRota).isEnabled());
        assertEquals(finalizarRota, hub.findViewById(R.id.btnFinalizarRota).isEnabled());
        assertEquals(iniciarAtendimento, hub.findViewById(R.id.btnIniciarAtendimento).isEnabled());
        assertEquals(finalizarAtendimento, hub.findViewById(R.id.btnFinalizarAtendimento).isEnabled());
    }

    private static String erro(Activity tela, int id) {
        CharSequence e = ((EditText) tela.findViewById(id)).getError();
        // Null means the field shows no error.
        return e == null ? null : e.toString();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }
}
