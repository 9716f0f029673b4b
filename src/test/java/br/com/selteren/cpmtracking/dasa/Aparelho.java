package br.com.selteren.cpmtracking.dasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.shadows.ShadowDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import br.com.selteren.cpmtracking.dasa.activity.FormularioUsuario;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.InicioRota;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.ListaRotas;
import br.com.selteren.cpmtracking.dasa.activity.Login;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;
import br.com.selteren.cpmtracking.dasa.gps.LocationUpdatesService;
import stub.server.StubServer;

/**
 * Nos testes, o aparelho e o motorista: sobe o servidor substituto, concede permissões, espera a
 * thread principal e passa de uma tela à seguinte como o Android faz.
 */
public final class Aparelho {

    public static final String CELULAR = "11999990001";
    public static final String SENHA_ATIVACAO = "1234";
    public static final String SENHA_JOAO = "1111";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Servidor substituto com os dados da semente, permissões concedidas e GPS ligado. */
    public static void prepara() {
        StubServer.start();
        StubServer.reset();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CameraDoAparelho.prepara();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Espera a condição, rodando a thread principal: respostas do servidor, Timers. O prazo é ms,
     * nunca menos de 60 s: numa máquina ocupada (CI) as threads de fundo atrasam.
     */
    public static void espera(BooleanSupplier condicao, long ms) {
        ms = Math.max(ms, 60000);
        long limite = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (condicao.getAsBoolean())
                return;
            if (System.currentTimeMillis() > limite)
                fail("tempo esgotado (" + ms + " ms)");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Espera (até 60 s) que o diálogo de progresso aberto sobre a tela (modal) feche. */
    public static void aguardaCarregar(Activity tela) {
        long limite = System.currentTimeMillis() + 59000;
        espera(() -> !carregando(tela) || System.currentTimeMillis() > limite, 60000);
    }

    private static boolean carregando(Activity tela) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && d.isShowing() && tela(d.getContext()) == tela)
                return true;
        return false;
    }

    /** A tela por trás do contexto (o do diálogo ou da lista é um ContextThemeWrapper). */
    private static Context tela(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity))
            c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** O diálogo de pergunta aberto (não o de progresso), esperado até 60 s. */
    public static AlertDialog pergunta() {
        espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Toca a linha da lista como o motorista: depois que o diálogo de progresso fechar. */
    public static void tocaLinha(ListView lv, int posicao) {
        Context c = tela(lv.getContext());
        if (c instanceof Activity)
            aguardaCarregar((Activity) c);
        lv.performItemClick(null, posicao, posicao);
    }

    /** A lista de pontos do início da rota, depois de "Carregando roteiro." (pontos e ocorrências). */
    public static ListaPontos roteiroCarregado(ListaPontos lista) {
        ListView lv = lista.findViewById(R.id.listaPontos);
        espera(() -> !StubServer.records("buscaOcorrencias.php").isEmpty(), 60000);
        aguardaCarregar(lista);
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 60000);
        return lista;
    }

    public static <T extends Activity> T abre(Class<T> tela, Intent intent) {
        return Robolectric.buildActivity(tela, intent == null ? new Intent(app(), tela) : intent).setup().get();
    }

    /** A tela que a atual abriu (espera até 60 s), já criada e visível. */
    public static <T extends Activity> T proxima(Activity atual, Class<T> esperada) {
        espera(() -> shadowOf(atual).peekNextStartedActivity() != null, 30000);
        Intent it = shadowOf(atual).getNextStartedActivity();
        assertEquals(esperada.getName(), it.getComponent().getClassName());
        return abre(esperada, it);
    }

    public static void digita(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    /** Toca o botão como o motorista: só depois que o diálogo de progresso aberto (modal) fechar. */
    public static void clica(Activity tela, int id) {
        Button b = tela.findViewById(id);
        assertNotNull(b);
        aguardaCarregar(tela);
        b.performClick();
        idle();
    }

    /** Ativa o celular pela tela de cadastro, contra o servidor substituto; devolve o Login aberto. */
    public static Login ativaCelular() {
        FormularioUsuario form = abre(FormularioUsuario.class, null);
        digita(form, R.id.editNumCel, CELULAR);
        digita(form, R.id.editSenha, SENHA_ATIVACAO);
        clica(form, R.id.btnEnviar);
        return proxima(form, Login.class);
    }

    /** Celular ativado e João logado, com a jornada iniciada: devolve a escolha de operação. */
    public static IndexApps logaJoao() {
        Login login = ativaCelular();
        digita(login, R.id.editSenha, SENHA_JOAO);
        clica(login, R.id.btnLogin);
        if (login.findViewById(R.id.btnInicioTrabalho).getVisibility() == android.view.View.VISIBLE)
            clica(login, R.id.btnInicioTrabalho);
        return proxima(login, IndexApps.class);
    }

    /**
     * Da escolha de operação, escolhe a rota (id_rota da semente), informa odômetro e placa,
     * confirma e espera o início (6 s de GPS + servidor). Devolve a tela seguinte ao início.
     */
    public static Activity iniciaRota(IndexApps index, int idRota) {
        // o formulário de frota do dia já foi preenchido (o seu próprio trabalho é testado à parte)
        new SharedUtils(app()).setDataFormularioFrota(Utils.getDataHoraAtual());
        clica(index, R.id.btnDasaAopio);
        ListaRotas lista = proxima(index, ListaRotas.class);
        ListView lv = lista.findViewById(R.id.listaRota);
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 15000);
        int pos = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Rota) lv.getAdapter().getItem(i)).getIdRota() == idRota)
                pos = i;
        tocaLinha(lv, pos);
        InicioRota inicio = proxima(lista, InicioRota.class);
        digita(inicio, R.id.editOdometro, "1000");
        digita(inicio, R.id.editPlaca, "ABC1D23");
        clica(inicio, R.id.btnEnviar);
        pergunta().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        espera(() -> shadowOf(inicio).peekNextStartedActivity() != null, 20000);
        Intent it = shadowOf(inicio).getNextStartedActivity();
        try {
            return abre(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** O Login recebe do bindService o serviço de localização de verdade, como no aparelho. */
    public static void ligaServicoDeLocalizacao() {
        LocationUpdatesService servico = Robolectric.setupService(LocationUpdatesService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app(), LocationUpdatesService.class), servico.onBind(new Intent()));
    }
}
