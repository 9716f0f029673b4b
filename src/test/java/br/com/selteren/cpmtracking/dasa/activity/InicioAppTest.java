/*
 * Robolectric tests of the app's entry flow: the launcher, phone activation against StubServer,
 * wiping local data, courier login, password sync, the tracked work shift and the operation choice
 * screen. Each test starts after prepara() and ligaServicoDeLocalizacao(), and most build on the
 * Aparelho helpers such as ativaCelular, abre, clica, digita, espera and idle. Navigation is
 * checked through shadowOf(...).getNextStartedActivity, which removes each intent from the queue
 * it reads. For that reason, abriu calls must follow the order in which a screen started its
 * targets. Results are read back from SharedUtils preferences, the database models and the
 * requests StubServer recorded.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.assistant.controller.PontoEnderecoController;
import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.gps.GpsUtils;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.AlarmeDadosReceiver;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.activity.CheckListFrota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.assistant.NovoFormCheklistFrota;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity.IndexJornadaDedicada;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity.InicioRotaDedicada;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.IndexDomiciliar;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

/** O início: lançador, ativação, limpar dados, login, senhas, jornada de trabalho e escolha de operação. */
@RunWith(RobolectricTestRunner.class)
public class InicioAppTest {

    /**
     * Action of the intent Robolectric records when an activity calls requestPermissions. Because
     * of it, a permission request also shows up in the started-activity queue and must be
     * consumed.
     */
    private static final String PEDIDO_PERMISSAO = "android.content.pm.action.REQUEST_PERMISSIONS";

    /**
     * Preferences read back after each flow to see what the screens stored.
     */
    private final SharedUtils sp = new SharedUtils(app());

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /** A tela que a atual pediu para abrir (retirada da fila), ou falha. */
    private static Intent abriu(Activity atual, Class<?> esperada) {
        Intent it = shadowOf(atual).getNextStartedActivity();
        assertNotNull("nenhuma tela aberta", it);
        // Matching is done on the component's class name, so an intent queued without an explicit
        // component would throw here instead of failing the assertion.
        assertEquals(esperada.getName(), it.getComponent().getClassName());
        return it;
    }

    /**
     * Runs pending work, confirms the dialog that pergunta() returns, then runs pending work again
     * so that whatever the confirmation starts is done before the next assertion.
     */
    private static void sim() {
        idle();
        pergunta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void loga(Login login, String senha) {
        digita(login, R.id.editSenha, senha);
        clica(login, R.id.btnLogin);
    }

    @Test
    public void lancadorLevaAoCadastroAoLoginOuAoAvancar() {
        // On a fresh install the register button shows. The menu opens LimparDadosApp, and
        // registering opens the form and closes the launcher.
        MainActivity main = abre(MainActivity.class, null);
        Button cadastrar = main.findViewById(R.id.btnCadastrar);
        assertEquals(View.VISIBLE, cadastrar.getVisibility());
        shadowOf(main).clickMenuItem(R.id.actionLimparDados);
        abriu(main, LimparDadosApp.class);
        cadastrar.performClick();
        abriu(main, FormularioUsuario.class);
        assertTrue(main.isFinishing());

        // Once the phone is activated, the launcher goes straight to Login and finishes.
        ativaCelular();
        main = abre(MainActivity.class, null);
        abriu(main, Login.class);
        assertTrue(main.isFinishing());

        // celular cadastrado, mas falta uma permissão: pede-a e espera o "Avançar"
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        main = abre(MainActivity.class, null);
        // With CAMERA denied, the launcher requests it and relabels the button "Avançar". The
        // queued request intent must be the only started intent, and only the click then opens
        // Login.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        cadastrar = main.findViewById(R.id.btnCadastrar);
        assertEquals("Avançar", cadastrar.getText().toString());
        assertEquals(PEDIDO_PERMISSAO, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        cadastrar.performClick();
        abriu(main, Login.class);
    }

    @Test
    public void ativacaoRegistraCelularEEntregadoresSoComASenhaCerta() {
        FormularioUsuario form = abre(FormularioUsuario.class, null);
        digita(form, R.id.editNumCel, CELULAR);
        // A wrong activation password stores no number, no couriers and opens no screen. The toast
        // is awaited because the reply arrives later.
        digita(form, R.id.editSenha, "9999");
        clica(form, R.id.btnEnviar);
        espera(() -> "Erro ao ativar. Tente Novamente".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals("", sp.getNumCel());
        assertTrue(EntregadorModel.getAll(app()).isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());

        ativaCelular();
        assertEquals("Celular Ativado com sucesso!", ShadowToast.getTextOfLatestToast());
        // Index 1 is the second request sent to ativaCel.php, the successful one that follows the
        // failed attempt above.
        Map<String, String> enviado = StubServer.records("ativaCel.php").get(1);
        assertEquals(CELULAR + " " + SENHA_ATIVACAO + " " + app().getString(R.string.tipoLoja),
                enviado.get("numCel") + " " + enviado.get("senha") + " " + enviado.get("tipoLoja"));
        // Activation stores the number with phone id 7 and base id 1, plus the dedicated operation
        // data, and saves both couriers from the server.
        assertEquals(CELULAR + " 7 1", sp.getNumCel() + " " + sp.getIdCel() + " " + sp.getIdBase());
        assertEquals("1 5 Dedicada Centro", sp.getOperacaoDedicada() + " " + sp.getIdRotaDedicada() + " " + sp.getRotaDedicada());
        assertEquals("[101 João Silva aDasa,aDomiciliar, 102 Maria Souza aDasa]", entregadores().toString());
    }

    /**
     * Flattens stored couriers into "id name apps" strings, so that a whole list can be compared
     * in one assertEquals.
     */
    private static List<String> entregadores() {
        List<String> r = new ArrayList<>();
        for (Entregador e : EntregadorModel.getAll(app()))
            r.add(e.get_id() + " " + e.getNome() + " " + e.getAplicativo());
        return r;
    }

    @Test
    public void limparDadosApagaBancosEPreferenciasNaTerceiraConfirmacao() {
        Login login = ativaCelular();
        loga(login, SENHA_JOAO);
        shadowOf(login).clickMenuItem(R.id.actionLimparDados);
        LimparDadosApp limpar = proxima(login, LimparDadosApp.class);
        // Two confirmed presses only take getLimparDados to 1 and keep the couriers. The third
        // confirmation clears the preferences and the courier table.
        for (int i = 0; i < 2; i++) {
            clica(limpar, R.id.btnLimpar);
            sim();
        }
        assertEquals(1, sp.getLimparDados());
        assertEquals(2, EntregadorModel.getAll(app()).size());
        clica(limpar, R.id.btnLimpar);
        sim();

        assertEquals("", sp.getNumCel());
        assertEquals(0, sp.getIdEntregador());
        assertTrue(EntregadorModel.getAll(app()).isEmpty());
        // The launcher is opened with the exact intent LimparDadosApp queued, and it must look
        // like a fresh install again.
        MainActivity main = abre(MainActivity.class, abriu(limpar, MainActivity.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnCadastrar).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loginRegistraEntregadorArmaAlarmeEJobsEPedeAJornada() {
        Login login = ativaCelular();
        // uma posição de uma jornada anterior ainda à espera do envio
        Posicao p = new Posicao();
        p.setLatitude("-23.5");
        p.setLongitude("-46.6");
        p.setProvider("gps");
        PosicaoModel.inserePosicao(app(), p);

        loga(login, SENHA_JOAO);
        assertEquals("101 João Silva", sp.getIdEntregador() + " " + sp.getNomeEntregador());
        AlarmManager am = app().getSystemService(AlarmManager.class);
        // The next scheduled alarm's PendingIntent must target AlarmeDadosReceiver.
        assertEquals(AlarmeDadosReceiver.class.getName(), shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
        JobScheduler js = app().getSystemService(JobScheduler.class);
        // The job with id 4 appears only some time after login, so the test waits for it instead
        // of asserting at once.
        espera(() -> js.getPendingJob(4) != null, 5000);
        // Login stays on screen showing the start-shift button, and nothing is opened yet.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnInicioTrabalho).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());

        clica(login, R.id.btnInicioTrabalho);
        abriu(login, IndexApps.class);
        // com a jornada em andamento, o login segue direto para a escolha de operação
        loga(login, "2222");
        assertEquals(102, sp.getIdEntregador());
        abriu(login, IndexApps.class);
    }

    @Test
    public void loginSemSenhaComSenhaErradaOuComFormularioDeFrotaIniciado() {
        Login login = ativaCelular();
        EditText senha = login.findViewById(R.id.editSenha);
        // An empty password only sets a field error.
        clica(login, R.id.btnLogin);
        assertEquals("Preencha a senha corretamente.", String.valueOf(senha.getError()));
        senha.setText("9999");
        // The keyboard's Done action also submits. An unknown password gives a different error,
        // stores no courier and keeps the shift panel hidden.
        senha.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Usuário NÃO encontrado", String.valueOf(senha.getError()));
        assertEquals(0, sp.getIdEntregador());
        assertEquals(View.GONE, login.findViewById(R.id.scrollRotinaTrabalho).getVisibility());

        // um formulário de frota começado e não terminado leva a ele, sem registrar o entregador
        NovoFormCheklistFrota.getInstance(login).create();
        abriu(login, CheckListFrota.class);
        loga(login, SENHA_JOAO);
        abriu(login, CheckListFrota.class);
        assertEquals(0, sp.getIdEntregador());
    }

    @Test
    public void sincronizarSenhasTrocaEntregadoresEDadosDaOperacaoDedicada() {
        Login login = ativaCelular();
        // A dedicated point and its address are stored locally, and sync must remove both once the
        // server switches the dedicated operation off.
        new PontoEnderecoController(app()).addPonto(2001, PontoEnderecoDedicada.TIPO_ATEND_COLETA);
        PontoEnderecoDedicada end = new PontoEnderecoDedicada();
        end.setIdPonto(2001);
        PontoEnderecoDedicadaModel.insere(app(), end);
        // no servidor: João trocou de senha, Maria saiu e a operação dedicada foi desligada
        StubServer.list("entregadores").get(0).put("senha", "5555");
        StubServer.list("entregadores").remove(1);
        Map<String, Object> cel = cast(StubServer.data("celulares").get(CELULAR));
        cel.put("operacaoDedicada", 0);
        cel.put("idRotaDedicada", 0);
        cel.put("rotaDedicada", "");

        shadowOf(login).clickMenuItem(R.id.actionSincronizar);
        espera(() -> "Dados sincronizados.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The sync request must carry the base id 1 and phone id 7 saved at activation.
        Map<String, String> enviado = StubServer.records("buscaSenhas.php").get(0);
        assertEquals("1 7", enviado.get("idBase") + " " + enviado.get("idCelular"));
        assertEquals("[101 João Silva aDasa,aDomiciliar]", entregadores().toString());
        assertEquals("0 0 ", sp.getOperacaoDedicada() + " " + sp.getIdRotaDedicada() + " " + sp.getRotaDedicada());
        assertEquals("", sp.getPontosEnderecos());
        assertNull(PontoEnderecoDedicadaModel.getById(app(), "2001"));
        // After sync the old password is rejected and only "5555" logs in.
        loga(login, SENHA_JOAO);
        assertEquals(0, sp.getIdEntregador());
        loga(login, "5555");
        assertEquals(101, sp.getIdEntregador());
    }

    @SuppressWarnings("unchecked")
    private static <T> T cast(Object o) {
        return (T) o;
    }

    @Test
    public void jornadaDeTrabalhoComecaComAPermissaoRastreiaETerminaNaEscolhaDeOperacao() {
        // Fine location is denied before login, so the shift start must ask for it.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Login login = ativaCelular();
        loga(login, SENHA_JOAO);
        clica(login, R.id.btnInicioTrabalho);
        // The request uses code 34, and its intent must be the only one queued, with no screen
        // opened.
        assertEquals(34, shadowOf(login).getLastRequestedPermission().requestCode);
        assertEquals(PEDIDO_PERMISSAO, shadowOf(login).getNextStartedActivity().getAction());
        assertNull(shadowOf(login).getNextStartedActivity());
        // pedido interrompido (arrays vazios), depois concedido
        login.onRequestPermissionsResult(34, new String[0], new int[0]);
        assertFalse(GpsUtils.requestingLocationUpdates(app()));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        login.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(GpsUtils.requestingLocationUpdates(app()));
        // Granting starts updates in Login.mService, which must be showing a foreground
        // notification.
        assertNotNull(shadowOf(Login.mService).getLastForegroundNotification());
        // With tracking running, the same button now opens IndexApps.
        clica(login, R.id.btnInicioTrabalho);
        IndexApps index = abre(IndexApps.class, abriu(login, IndexApps.class));
        // o Login, parado atrás da escolha (solta o serviço) e de volta, liga-se de novo ao serviço
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        // Stopping Login must unbind it from the service. Restarting must bind exactly one
        // connection again, and idle() lets that bind complete.
        ins.callActivityOnPause(login);
        ins.callActivityOnStop(login);
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
        ins.callActivityOnRestart(login);
        ins.callActivityOnStart(login);
        ins.callActivityOnResume(login);
        idle();
        assertEquals(1, shadowOf(app()).getBoundServiceConnections().size());

        Location fixo = new Location(LocationManager.GPS_PROVIDER);
        fixo.setLatitude(-23.55);
        fixo.setLongitude(-46.63);
        // A simulated GPS fix must end up in the lat/lon cache kept in preferences.
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fixo);
        idle();
        assertEquals("-23.55 -46.63", sp.getLatCache() + " " + sp.getLonCache());

        // Ending the shift and confirming stops updates, makes the service stop itself and closes
        // IndexApps.
        clica(index, R.id.btnFimTrabalho);
        sim();
        assertFalse(GpsUtils.requestingLocationUpdates(app()));
        assertTrue(shadowOf(Login.mService).isStoppedBySelf());
        assertTrue(index.isFinishing());
    }

    @Test
    public void escolhaDeOperacaoMostraOsBotoesDoEntregadorEDaOperacaoDedicada() {
        // The first courier has both apps and the dedicated operation is on, so all three buttons
        // show.
        IndexApps index = logaJoao();
        for (int id : new int[]{R.id.btnDasaAopio, R.id.btnDomiciliar, R.id.btnDedicada})
            assertEquals(View.VISIBLE, index.findViewById(id).getVisibility());
        clica(index, R.id.btnDasaAopio);
        abriu(index, ListaRotas.class);
        clica(index, R.id.btnDomiciliar);
        // The home-visit screen receives the logged-in courier (id 101) as a serializable extra.
        assertEquals(101, ((Entregador) abriu(index, IndexDomiciliar.class).getSerializableExtra("entregador")).get_id());
        clica(index, R.id.btnDedicada);
        abriu(index, IndexJornadaDedicada.class);
        shadowOf(index).clickMenuItem(R.id.actionPontosPendentes);
        assertEquals(1, abriu(index, ListaPontosPendentes.class).getIntExtra("operacao", 0));

        // Maria só tem "aDasa", e a operação dedicada foi desligada
        sp.setDadosOperacaoDedicada(0, 0, "");
        Login login = abre(Login.class, null);
        loga(login, "2222");
        index = abre(IndexApps.class, abriu(login, IndexApps.class));
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnDasaAopio).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.btnDomiciliar).getVisibility());
        assertEquals(View.GONE, index.findViewById(R.id.btnDedicada).getVisibility());
    }

    @Test
    public void escolhaDeOperacaoRetomaOQueFicouAbertoNaOrdem() {
        logaJoao();
        JornadaDedicada jornada = new JornadaDedicada();
        jornada.setOperacaoMobile("j1");
        JornadaDedicadaModel.insere(app(), jornada);
        Intent it = abriu(abre(IndexApps.class, null), IndexJornadaDedicada.class);
        assertEquals("j1", ((JornadaDedicada) it.getSerializableExtra("jornadaDedicada")).getOperacaoMobile());

        MovimentacaoDedicada mov = new MovimentacaoDedicada();
        mov.setOperacaoMobile("m1");
        MovimentacaoDedicadaModel.insere(app(), mov);
        it = abriu(abre(IndexApps.class, null), InicioRotaDedicada.class);
        assertEquals("m1", ((MovimentacaoDedicada) it.getSerializableExtra("movDedicada")).getOperacaoMobile());

        // um ponto finalizado de uma rota encerrada, ainda não enviado
        Ponto ponto = new Ponto();
        ponto.setIdMov(77);
        ponto.setSituacao(5);
        ponto.setSincronizar(100);
        PontoModel.inserir(app(), ponto);
        abriu(abre(IndexApps.class, null), ListaPontosPendentes.class);
        // Login shows the number of unsent points, but only after loading them, hence the wait
        // before reading the text.
        Button pendentes = abre(Login.class, null).findViewById(R.id.btnPontosPendentes);
        espera(() -> pendentes.getVisibility() == View.VISIBLE, 5000);
        assertEquals("Pontos pendentes de envio: 1", pendentes.getText().toString());

        // The two iniciarRota calls differ in route id, type and trailing flags. After the first,
        // the choice screen opens ListaPontos. After the second, it opens Atividades and finishes.
        sp.iniciarRota(78, 78, 16, 0, "Insumos", 6, 0, 0, "1000", "", 1, 0, 0);
        abriu(abre(IndexApps.class, null), ListaPontos.class);
        sp.iniciarRota(79, 79, 11, 0, "Apoio", 1, 0, 0, "1000", "", 0, 1, 0);
        IndexApps index = abre(IndexApps.class, null);
        abriu(index, Atividades.class);
        assertTrue(index.isFinishing());
    }

    @Test
    public void rotaApoioIniciaEAbreAtividades() {
        // Starting route 11 must lead to Atividades and leave a movement id above zero.
        Activity prox = iniciaRota(logaJoao(), 11);
        assertEquals(Atividades.class, prox.getClass());
        assertTrue(sp.getIdMov() > 0);
    }
}
