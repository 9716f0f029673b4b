/*
 * Tests background sending. A finished point and its photo, signature, insumo-signature and
 * routine-sheet parts are either written to the database as the screens write them or produced by
 * walking the screens. The JobScheduler jobs are then run by hand against StubServer. Helpers run
 * a job until it stops, keep running it while the app reschedules it, read and fire AlarmManager
 * alarms, and rebuild uploaded parts in order. Tests cover the endpoint each point goes to,
 * removal of a fully sent movement, retries that stop and arm an alarm while the server is down,
 * the login data alarm, and the pending-items screen.
 */
package br.com.selteren.cpmtracking.dasa.jobs;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.CameraDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.IndexPonto;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontosPendentes;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.FolhaRotinaPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinatura;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaAssinaturaInsumoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaAssinaturaJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFolhaRotinaJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFotoObjetoJobService;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;
import stub.server.StubServer;

/** Envio em segundo plano: pontos, fotos, assinaturas e folhas de rotina pelos jobs, as novas tentativas e a tela de pendências. */
@RunWith(RobolectricTestRunner.class)
public class EnvioEmSegundoPlanoTest {

    /** Os jobs das filas de um ponto finalizado: ponto, foto, assinatura, folha de rotina e assinatura de insumos. */
    static final int[] FILAS = {1, 2, 3, 6, 7};

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    @After
    public void tearDown() {
        // The flag is removed so that a test that switched the server off does not leave it off
        // for the next one.
        StubServer.data().remove("foraDoAr");
        for (Class<?> job : new Class<?>[]{EnviaPontoJobService.class, EnviaFotoObjetoJobService.class, EnviaAssinaturaJobService.class,
                EnviaAssinaturaInsumoJobService.class, EnviaFolhaRotinaJobService.class}) {
            // The jobs keep isRunning and isRunningTime in static fields, which are not reset
            // between tests in the same sandbox; clearing them lets each test start with no job
            // marked as running.
            ReflectionHelpers.setStaticField(job, "isRunning", false);
            ReflectionHelpers.setStaticField(job, "isRunningTime", null);
        }
    }

    // ------------------------------------------------------------------ o aparelho

    static JobScheduler agendador() {
        return app().getSystemService(JobScheduler.class);
    }

    static boolean pendente(int jobId) {
        // A job counts as pending while JobScheduler still holds it under this id.
        return agendador().getPendingJob(jobId) != null;
    }

    /** Roda o job agendado com este id até ele parar (stopSelf). */
    static void envia(int jobId) throws Exception {
        // Runs the job scheduled under jobId and waits up to 20 s for it to call stopSelf, because
        // it finishes asynchronously.
        JobService job = AgendadorDoAparelho.rodaAgendado(jobId);
        espera(() -> shadowOf(job).isStoppedBySelf(), 20000);
    }

    /** Roda o job enquanto o app o agendar de novo; devolve quantas vezes rodou. */
    static int enviaTudo(int jobId) throws Exception {
        int vezes = 0;
        // Each pass runs the job once, and a job that reschedules itself runs again; a ten-part
        // upload that sends one part per run counts 10. The 20-run cap turns a job that never
        // stops rescheduling into a failure instead of an endless loop.
        for (; pendente(jobId); vezes++) {
            assertTrue("o job " + jobId + " não para de se agendar", vezes < 20);
            envia(jobId);
        }
        return vezes;
    }

    static void esperaFilas() {
        // Waits up to 10 s until all five queue jobs are pending in JobScheduler.
        espera(() -> java.util.Arrays.stream(FILAS).allMatch(EnvioEmSegundoPlanoTest::pendente), 10000);
    }

    /** Os alarmes armados, pelo receiver e request code do seu PendingIntent ("PontoReceiver:1"). */
    static Map<String, ScheduledAlarm> alarmes() {
        Map<String, ScheduledAlarm> m = new TreeMap<>();
        // The regex drops everything through the last dot, keeping the simple class name, for
        // example "PontoReceiver" plus ":1". The TreeMap keeps the keys sorted, so the key list
        // can be compared as a fixed string.
        for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
            m.put(shadowOf(a.operation).getSavedIntent().getComponent().getClassName().replaceAll(".*\\.", "")
                    + ":" + shadowOf(a.operation).getRequestCode(), a);
        return m;
    }

    static void dispara(ScheduledAlarm alarme) {
        // Fires the alarm's PendingIntent, then runs the main looper so the receiver's work is
        // done before the test checks.
        shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(alarme);
        idle();
    }

    /** Clica no botão positivo do último diálogo aberto. */
    static void confirma() {
        idle();
        // Dialogs are searched from the newest back, skipping closed ones and any without a
        // visible positive button, so the topmost dialog that can be confirmed is the one clicked.
        List<Dialog> dialogos = ShadowDialog.getShownDialogs();
        for (int i = dialogos.size() - 1; i >= 0; i--) {
            Dialog d = dialogos.get(i);
            Button b = d instanceof AlertDialog && d.isShowing() ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (b != null && b.getVisibility() == View.VISIBLE) {
                b.performClick();
                idle();
                return;
            }
        }
        fail("nenhum diálogo a confirmar");
    }

    /** A tela que a atual pediu para resultado, já criada. */
    static <T extends Activity> T pedida(Activity atual, Class<T> tela) {
        // peek leaves the request in the queue so devolve can take it later with
        // getNextStartedActivityForResult.
        return Robolectric.buildActivity(tela, shadowOf(atual).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Devolve à atual o resultado da tela que ela pediu. */
    static void devolve(Activity atual, Activity tela) {
        // Takes the oldest queued request and answers it with the child screen's result code and
        // intent.
        shadowOf(atual).receiveResult(shadowOf(atual).getNextStartedActivityForResult().intent,
                shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        idle();
    }

    /** As partes recebidas pelo servidor, juntadas na ordem de "parte". */
    static String junta(List<Map<String, String>> partes) {
        // Parts are sorted by "parte" as numbers, so part 10 comes after 9 rather than after 1;
        // their "foto" fields are then joined.
        return partes.stream().sorted(Comparator.comparingInt(p -> Integer.parseInt(p.get("parte"))))
                .map(p -> p.get("foto")).collect(Collectors.joining());
    }

    // ------------------------------------------------------------------ dados, gravados pelos modelos como as telas gravam

    /** Um ponto de coleta com um objeto coletado, finalizado como FinalizarPonto e TipoRotina o deixam. */
    static Ponto pontoFinalizado(int idMov, int idRota, int idSol, int tipoOperacao, int tipoLocal) {
        // idPonto and idRotaPonto reuse idSol, so one number identifies the point in all these
        // fields.
        Ponto p = new Ponto();
        p.setIdMov(idMov);
        p.setIdRota(idRota);
        p.setIdSol(idSol);
        p.setIdPonto(idSol);
        p.setIdRotaPonto(idSol);
        p.setPonto("Ponto " + idSol);
        p.setColeta(1);
        p.setTipoPonto(5);
        p.setTipoOperacao(tipoOperacao);
        p.setTipoLocal(tipoLocal);
        p.setNome("Ana");
        p.setHorarioFim(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
        // operacaoMobile is the end time plus "_" and the phone id; pendenciasDo derives the photo
        // and insumo keys from it with "F_" and "I_".
        p.setOperacaoMobile(p.getHorarioFim() + "_" + CELULAR);
        p.setSituacao(5);
        p.setSincronizar(100);
        // The local row id is kept on the object because pendenciasDo passes it on to the
        // signature and routine-sheet rows.
        p.set_id((int) PontoModel.inserir(app(), p));
        Objeto o = new Objeto();
        o.setIdMov(idMov);
        o.setIdSol(idSol);
        // The object number is "ETQ" plus idSol, for example "ETQ9001", which the tests look up
        // later.
        o.setNumObjeto("ETQ" + idSol);
        o.setTipo(2);
        o.setSituacao(10);
        o.setTipoOperacao(tipoOperacao);
        ObjetoModel.inserir(app(), o);
        return p;
    }

    static String base64(String texto) {
        // Repeating the text 40 times gives enough characters to split into ten: "ana" becomes 120
        // bytes and 160 Base64 characters, and NO_WRAP keeps line breaks out.
        return Base64.encodeToString(texto.repeat(40).getBytes(), Base64.NO_WRAP);
    }

    /** As dez partes que FinalizarPonto e FinalizaEntregaInsumo gravam (a última leva o resto). */
    static String[] dezPartes(String b64) {
        String[] partes = new String[10];
        // Each of the first nine parts takes length / 10 characters and the last takes the rest.
        // base64("folha") is 268 characters, so it splits into nine parts of 26 and a last part of
        // 34.
        for (int i = 0; i < 10; i++)
            partes[i] = b64.substring(b64.length() / 10 * i, i == 9 ? b64.length() : b64.length() / 10 * (i + 1));
        return partes;
    }

    /** Foto do objeto, assinatura, assinatura dos insumos e folha de rotina do ponto, liberadas como TipoRotina libera. */
    static void pendenciasDo(Ponto p) {
        // The photo and the point signature are split by their own models; the insumo signature
        // and the routine sheet are inserted here part by part, numbered 1 to 10.
        FotoObjetoModel.dividirFoto(app(), p.getIdMov(), p.getIdSol(), base64("foto"), 0, "F_" + p.getOperacaoMobile());
        AssinaturaPontoModel.dividirAssinatura(app(), p.get_id(), p.getIdMov(), p.getIdSol(), p.getIdRotaPonto(), base64("ana"), p.getOperacaoMobile());
        String[] insumo = dezPartes(base64("bia")), folha = dezPartes(base64("folha"));
        for (int i = 0; i < 10; i++) {
            FotoAssinatura a = new FotoAssinatura();
            a.setIdPonto(p.getIdPonto());
            a.setIdSol(p.getIdSol());
            a.setIdMov(p.getIdMov());
            a.setParte(i + 1);
            a.setPartes(10);
            a.setTamanho(insumo[i].length());
            a.setAssinatura(insumo[i]);
            // The insumo signature uses the point key with an "I_" prefix, while the routine sheet
            // below uses the point key unchanged.
            a.setOperacaoMobile("I_" + p.getOperacaoMobile());
            a.setSituacao(1);
            a.setTipoAssinatura(1);
            FotoAssinaturaModel.inserir(app(), a);
            FolhaRotinaPonto f = new FolhaRotinaPonto();
            f.setIdMov(p.getIdMov());
            // The routine sheet stores the local row id as idPonto, whereas the insumo signature
            // uses getIdPonto.
            f.setIdPonto(p.get_id());
            f.setIdSol(p.getIdSol());
            f.setIdRotaPonto(p.getIdRotaPonto());
            f.setParte(i + 1);
            f.setPartes(10);
            f.setTamanho(folha[i].length());
            f.setImagem(folha[i]);
            f.setOperacaoMobile(p.getOperacaoMobile());
            FolhaRotinaPontoModel.inserir(app(), f);
        }
        FotoObjetoModel.atualizarFotosParaTransmitir(app(), p, 1, 2);
        AssinaturaPontoModel.atualizarAssinaturaParaTransmitir(app(), p, 1, 2);
        FotoAssinaturaModel.permitirSincronia(app(), p.getIdSol());
        FolhaRotinaPontoModel.permitirSincronia(app(), p.getIdSol());
    }

    // ------------------------------------------------------------------ os jobs

    @Test
    public void pontoColetadoNasTelasVaiAoServidorPelosJobsQueOAppAgendou() throws Exception {
        // Route 13 is started for the logged-in user and its list loaded; the point reached
        // through the first row is checked below as 1301.
        ListaPontos lista = roteiroCarregado(proxima(iniciaRota(logaJoao(), 13), ListaPontos.class));
        ListView lv = lista.findViewById(R.id.listaPontos);
        tocaLinha(lv, 0);
        confirma();
        IndexPonto index = proxima(lista, IndexPonto.class);
        clica(index, R.id.btnIniciarAtendimento);
        confirma();
        TipoRotina tipo = proxima(index, TipoRotina.class);
        clica(tipo, R.id.btnMaterialBiologico);
        Coleta coleta = proxima(tipo, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        idle();
        ((EditText) pergunta().findViewById(R.id.editEtiqueta)).setText("ETQ130101");
        // Confirms the label typed in the manual-reading dialog; Coleta then asks the camera for a
        // photo.
        confirma();
        // The camera screen is built from Coleta's pending request and answered with a 320x240
        // blue bitmap.
        CameraActivity camera = pedida(coleta, CameraActivity.class);
        Bitmap foto = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.BLUE);
        CameraDoAparelho.responder(camera, foto);
        devolve(coleta, camera);
        clica(coleta, R.id.btnFinalizarColeta);
        FinalizarPonto fim = proxima(coleta, FinalizarPonto.class);
        digita(fim, R.id.editNome, "Ana Recebedora");
        clica(fim, R.id.btnAssinar);
        Assinatura assinatura = pedida(fim, Assinatura.class);
        View quadro = assinatura.findViewById(R.id.quadroAssinatura);
        long t = SystemClock.uptimeMillis();
        // A touch down at (20, 20) and up at (200, 60) draws one stroke on the signature area
        // before confirming.
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
        assinatura.findViewById(R.id.btnConfirmar).performClick();
        devolve(fim, assinatura);
        clica(fim, R.id.btnConcluir);
        // de volta ao TipoRotina, que relê o ponto
        TipoRotina volta = abre(TipoRotina.class, tipo.getIntent());
        clica(volta, R.id.btnFInalizarPonto);
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        confirma();
        // The waits cover the asynchronous close, which sets sincronizar 100 on the point and
        // schedules jobs 1 to 3.
        espera(() -> PontoModel.getPontoByIdSol(app(), 1301).getSincronizar() == 100, 15000);
        Ponto ponto = PontoModel.getPontoByIdSol(app(), 1301);
        Objeto objeto = ObjetoModel.getObjetoByNumObjeto(app(), "ETQ130101", ponto.getIdMov());
        espera(() -> pendente(1) && pendente(2) && pendente(3), 10000);

        // The point job runs once. Its request to syncMovPublico.php carries the point, the
        // receiver and the label read; afterwards the point reads 200 and the object's collection
        // reads 100.
        assertEquals(1, enviaTudo(1));
        Map<String, String> mov = StubServer.records("syncMovPublico.php").get(0);
        assertEquals("1301", mov.get("idSol"));
        assertEquals("Ana Recebedora", mov.get("nomeRecebe"));
        assertTrue(mov.get("itens").contains("ETQ130101"));
        assertEquals(200, PontoModel.getPontoByIdSol(app(), 1301).getSincronizar());
        assertEquals(100, ObjetoModel.getObjetoByNumObjeto(app(), "ETQ130101", ponto.getIdMov()).getSincronizarColeta());

        // The photo queue needs 10 runs, one per part; the joined parts equal the full image
        // stored for the object, and no photo rows remain.
        assertEquals(10, enviaTudo(2));
        assertEquals(FotoCompletaModel.getImagemByObjeto(app(), objeto).getFoto(), junta(StubServer.records("syncFoto.php")));
        assertEquals("ETQ130101", StubServer.records("syncFoto.php").get(0).get("numObjeto"));
        assertEquals(0, FotoObjetoModel.listarTodos(app()).size());

        // The signature queue also takes 10 runs, and the parts rebuild the signature stored on
        // the point.
        assertEquals(10, enviaTudo(3));
        assertEquals(ponto.getAssinatura(), junta(StubServer.records("syncAssinatura.php")));
        assertEquals(0, AssinaturaPontoModel.countAssinaturasBySincronizar(app(), 100));
    }

    @Test
    public void pontoVaiAoEnderecoDoSeuTipoEAMovimentacaoSaiDoAparelhoQuandoTodosForamEnviados() throws Exception {
        // Three points with different route, operation type and local type, spread over movements
        // 900 and 901.
        Ponto apoio = pontoFinalizado(900, 11, 9001, 1, 7);
        pontoFinalizado(900, 17, 9002, 7, 3);
        pontoFinalizado(901, -5, 9003, 2, 3);
        ServiceUtils.verificaPontos(app());

        // The first run sends only 9001, to syncMovApoio.php, marking it 200 and its object's
        // collection 100.
        envia(1);
        assertEquals("9001", StubServer.records("syncMovApoio.php").get(0).get("idSol"));
        assertEquals(200, PontoModel.getPontoById(app(), apoio.get_id()).getSincronizar());
        assertEquals(100, ObjetoModel.getObjetoByNumObjeto(app(), "ETQ9001", 900).getSincronizarColeta());

        // Two more runs send 9002 and 9003 to two other endpoints; with every point sent, the
        // movements' points and objects are gone from the device.
        assertEquals(2, enviaTudo(1));
        assertEquals("9002", StubServer.records("syncMovPrivado.php").get(0).get("idSol"));
        assertEquals("9003", StubServer.records("syncDedicadoMovPrivado.php").get(0).get("idSol"));
        assertEquals(0, PontoModel.countPontosByIdMov(app(), 900) + PontoModel.countPontosByIdMov(app(), 901));
        assertNull(ObjetoModel.getObjetoByNumObjeto(app(), "ETQ9001", 900));

        // coleta e entrega no mesmo ponto: o objeto entregue fica com a entrega enviada
        Ponto ambos = pontoFinalizado(902, 11, 9004, 1, 7);
        ambos.setEntrega(1);
        PontoModel.atualizar(app(), ambos);
        // An unfinished point (situacao 1) in movement 902 keeps the movement from being fully
        // sent, so the delivered object can still be read after the run.
        Ponto aberto = new Ponto();
        aberto.setIdMov(902);
        aberto.setSituacao(1);
        PontoModel.inserir(app(), aberto);
        // This object was collected at 9001, with its collection already sent, and delivered at
        // 9004.
        Objeto entregue = new Objeto();
        entregue.setIdMov(902);
        entregue.setIdSol(9001);
        entregue.setIdSolEntrega(9004);
        entregue.setNumObjeto("ETQ9104");
        entregue.setSituacao(10);
        entregue.setSincronizarColeta(100);
        ObjetoModel.inserir(app(), entregue);
        ServiceUtils.verificaPontos(app());
        espera(() -> pendente(1), 10000);
        envia(1);
        Objeto o = ObjetoModel.getObjetoByNumObjeto(app(), "ETQ9104", 902);
        // The two fields are joined so that one assertion checks sincronizarEntrega and situacao,
        // both 100.
        assertEquals("100|100", o.getSincronizarEntrega() + "|" + o.getSituacao());

        // sem rota (idRota 0) o ponto não tem para onde ir: o envio termina em erro, contado nas tentativas
        pontoFinalizado(903, 0, 9005, 1, 7);
        ServiceUtils.verificaPontos(app());
        espera(() -> pendente(1), 10000);
        // The failed send counts as one attempt in SharedUtils.
        envia(1);
        assertEquals(1, new SharedUtils(app()).getTentativasMov());
    }

    @Test
    public void falhaNoEnvioArmaOAlarmeDaFilaEOAlarmeAgendaOJobDeNovo() throws Exception {
        // One finished point gives work to all five queues.
        pendenciasDo(pontoFinalizado(900, 11, 9001, 1, 7));
        ServiceUtils.verificarJobsBiologico(app());
        esperaFilas();
        // With foraDoAr set, the requests to the stub server fail.
        StubServer.data().put("foraDoAr", true);

        // Each queue tries six times, rescheduling itself, and then stops, leaving the retry to an
        // alarm.
        for (int fila : FILAS)
            assertEquals("tentativas do job " + fila, 6, enviaTudo(fila));
        Map<String, ScheduledAlarm> alarmes = alarmes();
        // There is one alarm per queue, keyed by receiver and request code; the keys show
        // PontoReceiver for request codes 1 and 6.
        assertEquals("[AssinaturaInsumoReceiver:7, AssinaturaReceiver:3, FotoObjetoReceiver:2, PontoReceiver:1, PontoReceiver:6]",
                alarmes.keySet().toString());
        long cincoMinutos = System.currentTimeMillis() + 5 * 60000;
        // The point queue's retry is set about five minutes ahead, within a tolerance of one
        // minute.
        assertTrue(Math.abs(alarmes.get("PontoReceiver:1").getTriggerAtMs() - cincoMinutos) < 60000);
        // The point is still unsent.
        assertEquals(100, PontoModel.getPontoByIdSol(app(), 9001).getSincronizar());

        StubServer.data().put("foraDoAr", false);
        // With the server back, firing every alarm schedules all five jobs again; a single run
        // then sends the point and clears movement 900.
        alarmes.values().forEach(EnvioEmSegundoPlanoTest::dispara);
        esperaFilas();
        assertEquals(1, enviaTudo(1));
        assertEquals(0, PontoModel.countPontosByIdMov(app(), 900));
    }

    @Test
    public void alarmeDeDadosArmadoNoLoginConfereTodasAsFilasEArmaDeNovo() throws Exception {
        logaJoao();
        // Login arms the data alarm with request code 0.
        ScheduledAlarm alarme = alarmes().get("AlarmeDadosReceiver:0");
        assertNotNull(alarme);
        pendenciasDo(pontoFinalizado(900, 11, 9001, 1, 7));
        // The rows alone schedule nothing; the queues start only when the alarm fires.
        for (int fila : FILAS)
            assertFalse(pendente(fila));

        dispara(alarme);
        esperaFilas();
        // Handling the alarm arms it again for a later time.
        assertTrue(alarmes().get("AlarmeDadosReceiver:0").getTriggerAtMs() > alarme.getTriggerAtMs());
    }

    // ------------------------------------------------------------------ a tela de pendências

    @Test
    public void telaDePendenciasContaOQueFaltaForcaOEnvioEMostraTudoEnviado() throws Exception {
        IndexApps index = logaJoao();
        pendenciasDo(pontoFinalizado(900, 11, 9001, 1, 7));
        shadowOf(index).clickMenuItem(R.id.actionPontosPendentes);
        // The pending screen is built from the intent that the menu item started.
        ActivityController<ListaPontosPendentes> tela = Robolectric.buildActivity(ListaPontosPendentes.class,
                shadowOf(index).getNextStartedActivity()).setup();
        ListaPontosPendentes pendentes = tela.get();
        assertEquals(1, ((ListView) pendentes.findViewById(R.id.listaPontos)).getAdapter().getCount());
        // The counters count items, not parts: the routine sheet has 10 rows and shows 1, and the
        // two signatures are the point's and the insumo one.
        assertEquals("1", ((TextView) pendentes.findViewById(R.id.textQtdeFotosObjetos)).getText().toString());
        assertEquals("2", ((TextView) pendentes.findViewById(R.id.textQtdeAssinaturas)).getText().toString());
        assertEquals("1", ((TextView) pendentes.findViewById(R.id.textQtdeFolhaRotina)).getText().toString());
        // The queues are pending once the screen is open, although the rows alone schedule
        // nothing.
        esperaFilas();

        // Cancelling every job makes the forced sync the only thing that can schedule them again.
        agendador().cancelAll();
        shadowOf(pendentes).clickMenuItem(R.id.actionSincronizar);
        assertEquals("Forçando sincronias em background", ShadowToast.getTextOfLatestToast());
        esperaFilas();

        // o motorista sai da tela e volta enquanto os jobs enviam
        tela.pause().stop().restart().resume();
        for (int fila : FILAS)
            enviaTudo(fila);
        assertEquals(base64("folha"), junta(StubServer.records("syncFotoFolha.php")));
        // Both kinds of signature reach syncAssinatura.php; the insumo ones are told apart by the
        // operacaoMobileMat field.
        assertEquals(base64("bia"), junta(StubServer.records("syncAssinatura.php").stream()
                .filter(r -> r.containsKey("operacaoMobileMat")).collect(Collectors.toList())));
        // No routine-sheet or insumo-signature row is left at sincronizar 100.
        assertEquals(0, FolhaRotinaPontoModel.countFolhaRotinaBySincronizar(app(), 100)
                + FotoAssinaturaModel.countAssinaturasInsumosBySincronizar(app(), 100));

        // Once nothing is left to send, the screen shows the success layout and the no-pending
        // message within 15 s.
        espera(() -> pendentes.findViewById(R.id.layoutResumoSucesso).getVisibility() == View.VISIBLE, 15000);
        assertEquals(pendentes.getString(R.string.msgSemPontosPendentesSync),
                ((TextView) pendentes.findViewById(R.id.textInfo)).getText().toString());
    }
}
