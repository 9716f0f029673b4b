/*
 * Exercises the fleet checklist a phone must fill before starting a route: how the route list
 * opens it, required-field messages, saving to the local Formulario table with its photos, and
 * resuming a half-filled form after login. It also covers job 8, which uploads finished forms and
 * reschedules itself or sets an alarm after refusals. The server side is StubServer. Tests change
 * its data maps to trigger questions and refusals, and read its records to see what the app sent.
 * The helpers tocaRota, fotografa and responde cover the list tap, the camera round trip and the
 * yes/no question dialog.
 */
package br.com.selteren.cpmtracking.dasa.sistema_checklist;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.CameraDoAparelho;
import br.com.selteren.cpmtracking.dasa.Percurso;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.InicioRota;
import br.com.selteren.cpmtracking.dasa.activity.ListaRotas;
import br.com.selteren.cpmtracking.dasa.activity.Login;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFormularioJobService;
import br.com.selteren.cpmtracking.dasa.jobs.receiver.FormularioReceiver;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.activity.CheckListFrota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.Formulario;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CheckListFrotaTest {

    /**
     * Shared settings read and changed by the tests: whether the form is due (execFormFrota) and
     * the counter of refused send attempts.
     */
    private final SharedUtils sp = new SharedUtils(app());

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /**
     * Num celular novo o formulário é devido: a rota abre o formulário; um campo obrigatório vazio
     * dá a sua mensagem; preenchido e finalizado, fica na fila e a rota passa a iniciar.
     */
    @Test
    public void formularioAntesDaRotaFinalizaELiberaARota() throws Exception {
        // After login through the support button, a fresh install has the form due, as the next
        // assert requires.
        clica(logaJoao(), R.id.btnDasaAopio);
        assertTrue(sp.execFormFrota());
        ListaRotas lista = abre(ListaRotas.class, null);
        // While the form is due, tapping route 11 opens CheckListFrota instead of the route start.
        CheckListFrota form = proxima(tocaRota(lista, 11), CheckListFrota.class);

        clica(form, R.id.btnFinalizar);
        // With nothing filled, the first required check reported is the carrier.
        assertEquals("Selecione a transportadora.", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.spinnerTransportadora)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinnerVeiculo)).setSelection(1);
        digita(form, R.id.editPlaca, "ABC1D23");
        digita(form, R.id.editOdometro, "12345");
        LinearLayout itens = form.findViewById(R.id.layoutItens);
        // The item layout alternates a label and a RadioGroup, so odd indexes are the groups. The
        // first group gets its second button and the rest their first, which yields Pneus ok 0 and
        // Freios ok 1 in the stored JSON.
        for (int i = 1; i < itens.getChildCount(); i += 2)
            ((RadioGroup) itens.getChildAt(i)).getChildAt(i == 1 ? 1 : 0).performClick();
        // Adds one vehicle photo through the camera round trip; the counter text must read 1.
        fotografa(form);
        assertEquals("Fotos do veículo: 1", ((TextView) form.findViewById(R.id.textFotos)).getText().toString());

        clica(form, R.id.btnFinalizar);
        assertTrue(form.isFinishing());
        Formulario f = FormularioModel.getFormularioFinalizado(app());
        // Spinner positions 2 and 1 are stored as carrier id 1 and vehicle id 1, alongside the
        // typed plate and odometer and the courier id 101.
        assertEquals("1 1 ABC1D23 12345 101", f.getIdTransportadora() + " " + f.getIdVeiculo() + " " + f.getPlaca() + " "
                + f.getOdometro() + " " + f.getIdEntregador());
        assertTrue(f.getItens().startsWith("{\"itens\":[{\"item\":\"Pneus\",\"ok\":0},{\"item\":\"Freios\",\"ok\":1}"));
        assertNull(FormularioModel.getFormularioIniciado(app()));
        // The form photos are queued with situacao 2 and sincronizar 100, as counted here.
        assertTrue(FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(app(), 2, 100) > 0);
        assertFalse(sp.execFormFrota());
        JobScheduler js = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Finishing schedules job 8 asynchronously, so the test waits for it instead of asserting
        // at once.
        espera(() -> js.getPendingJob(8) != null, 5000);

        // With the form no longer due, the same tap on route 11 now reaches InicioRota.
        proxima(tocaRota(abre(ListaRotas.class, null), 11), InicioRota.class);
    }

    /** Com o formulário obrigatório no servidor, ListaRotas pergunta; o menu também abre um novo. */
    @Test
    public void formularioObrigatorioEMenuAbremOFormulario() {
        // A zero formularioFrota with liberarFormulario 1 on the server makes ListaRotas ask about
        // the form on opening.
        StubServer.data("formularioFrota").put("formularioFrota", 0);
        StubServer.data("formularioFrota").put("liberarFormulario", 1);
        clica(logaJoao(), R.id.btnDasaAopio);
        ListaRotas lista = abre(ListaRotas.class, null);
        espera(() -> ShadowDialog.getLatestDialog() != null, 15000);
        // Declining keeps the user on the list, which then loads its 7 routes.
        responde("Não");
        ListView lv = lista.findViewById(R.id.listaRota);
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 7, 20000);

        // The menu action always asks first; a yes creates a started Formulario and opens the
        // form.
        shadowOf(lista).clickMenuItem(R.id.actionFormFrota);
        idle();
        responde("Sim");
        proxima(lista, CheckListFrota.class);
        assertNotNull(FormularioModel.getFormularioIniciado(app()));

        lista = abre(ListaRotas.class, null);
        // Waits for a showing dialog, because the latest dialog may still be the earlier one,
        // already answered.
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
        responde("Sim");
        proxima(lista, CheckListFrota.class);
    }

    /** Um formulário começado e deixado pela metade volta no próximo login, com o que foi preenchido. */
    @Test
    public void formularioIniciadoVoltaNoLogin() {
        clica(logaJoao(), R.id.btnDasaAopio);
        ListaRotas lista = tocaRota(abre(ListaRotas.class, null), 11);
        espera(() -> shadowOf(lista).peekNextStartedActivity() != null, 15000);
        // Runs the form from the intent the route tap started, through a controller, so the test
        // can drive its lifecycle to destroy.
        ActivityController<CheckListFrota> c = Robolectric.buildActivity(CheckListFrota.class, shadowOf(lista).getNextStartedActivity()).setup();
        digita(c.get(), R.id.editPlaca, "XYZ9K87");
        ((RadioGroup) ((LinearLayout) c.get().findViewById(R.id.layoutItens)).getChildAt(1)).getChildAt(0).performClick();
        // Taking the form through pause, stop and destroy keeps the typed plate and checked item,
        // which the login below shows again.
        c.pause().stop().destroy();

        Login login = abre(Login.class, null);
        digita(login, R.id.editSenha, SENHA_JOAO);
        clica(login, R.id.btnLogin);
        // Logging in with the started form pending goes straight to CheckListFrota, skipping the
        // app index.
        CheckListFrota form = proxima(login, CheckListFrota.class);
        assertEquals("XYZ9K87", ((TextView) form.findViewById(R.id.editPlaca)).getText().toString());
        assertTrue(((RadioButton) ((RadioGroup) ((LinearLayout) form.findViewById(R.id.layoutItens)).getChildAt(1)).getChildAt(0)).isChecked());
    }

    /** Job 8 envia os formulários finalizados e os apaga; a recusa volta ao agendador e, na 6ª, ao alarme. */
    @Test
    public void job8EnviaFormularioERecusaReagenda() throws Exception {
        // Registers the phone with id 7, which the server then reports back as idCel.
        sp.registrarCelular(CELULAR, 7, 1, "3");
        Formulario f = finalizado("17122026080000_" + CELULAR);
        AgendadorDoAparelho.roda(EnviaFormularioJobService.class, 8);
        // Waits both for the table to empty and for the service flag to clear, so the server
        // record is complete before it is read.
        espera(() -> FormularioModel.countFormulario(app()) == 0 && !EnviaFormularioJobService.isRunning, 15000);
        Map<String, String> r = StubServer.records("syncFormulario.php").get(0);
        assertEquals(f.getOperacaoMobile() + " " + f.getItens() + " 7", r.get("operacaoMobile") + " " + r.get("itens") + " " + r.get("idCel"));

        // Without the phone entry the server refuses the next upload.
        StubServer.data("celulares").remove(CELULAR);
        finalizado("17122026090000_" + CELULAR);
        JobScheduler js = (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling every job first means the pending job 8 found afterwards can only be the
        // reschedule.
        js.cancelAll();
        AgendadorDoAparelho.roda(EnviaFormularioJobService.class, 8);
        // A refusal raises the attempt counter from 0 to 1 and schedules job 8 again.
        espera(() -> sp.getTentativasFormulario() == 1, 15000);
        assertNotNull(js.getPendingJob(8));

        js.cancelAll();
        // Starting the counter at 5 makes this run the sixth refusal, which resets the counter,
        // leaves no job and sets an alarm.
        sp.setTentativasFormulario(5);
        AgendadorDoAparelho.roda(EnviaFormularioJobService.class, 8);
        AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        espera(() -> shadowOf(am).peekNextScheduledAlarm() != null, 15000);
        assertEquals(0, sp.getTentativasFormulario());
        assertNull(js.getPendingJob(8));
        Intent alarme = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(FormularioReceiver.class.getName(), alarme.getComponent().getClassName());
        // Delivering the alarm intent by hand schedules job 8 again. The refused form is still the
        // only row in the table.
        new FormularioReceiver().onReceive(app(), alarme);
        assertNotNull(js.getPendingJob(8));
        assertEquals(1, FormularioModel.countFormulario(app()));
    }

    /**
     * Inserts a finished form with fixed field values. Only operacaoMobile varies, so the tests
     * can tell the two uploads apart.
     */
    private static Formulario finalizado(String operacaoMobile) {
        Formulario f = new Formulario();
        f.setIdEntregador(101);
        f.setPlaca("ABC1D23");
        f.setOdometro("12345");
        f.setItens("{\"itens\":[{\"item\":\"Pneus\",\"ok\":1}]}");
        f.setOperacaoMobile(operacaoMobile);
        f.setSituacao(Formulario.SITUACAO_FINALIZADO);
        FormularioModel.inserir(app(), f);
        return f;
    }

    /** Responde à pergunta aberta (PerguntaDialog). */
    private static void responde(String botao) {
        // Waits until Percurso exposes an open question dialog before pressing one of its buttons.
        espera(() -> Percurso.dialogo() != null, 20000);
        AlertDialog d = Percurso.dialogo();
        // Any label other than "Sim" presses the negative button.
        d.getButton(botao.equals("Sim") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    private static ListaRotas tocaRota(ListaRotas lista, int idRota) {
        ListView lv = lista.findViewById(R.id.listaRota);
        // Routes load asynchronously; at least one row must be present before searching for the
        // route id.
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 15000);
        // Every row with the id is tapped. If none matches, nothing happens and the caller's next
        // step fails.
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Rota) lv.getAdapter().getItem(i)).getIdRota() == idRota)
                tocaLinha(lv, i);
        return lista;
    }

    /** btnFoto → CameraActivity → o aplicativo de câmera → a foto volta ao formulário. */
    private static void fotografa(Activity form) throws Exception {
        clica(form, R.id.btnFoto);
        // The photo button starts CameraActivity for a result; the test opens it with that same
        // intent.
        ShadowActivity.IntentForResult pedido = shadowOf(form).getNextStartedActivityForResult();
        CameraActivity camera = abre(CameraActivity.class, pedido.intent);
        Bitmap foto = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.GRAY);
        CameraDoAparelho.responder(camera, foto);
        // Feeds the camera's result code and intent back to the form as if the system had returned
        // them.
        shadowOf(form).receiveResult(pedido.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
    }
}
