/*
 * Robolectric tests that walk the route flow screen by screen: from the index screen into the
 * route list, through the start-of-route form, to the activities screen and the point list. Each
 * test first puts values into the stub server's data, so the screens read them when they ask.
 * Assertions then check the dialogs shown, the intents started, the requests the stub server
 * recorded, the preferences read through sp and rows in the local database. setUp runs before
 * every test, so each one starts from what prepara and the location service setup leave.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.activity.Rotas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import br.com.selteren.cpmtracking.dasa.*;
import br.com.selteren.cpmtracking.dasa.activity.insumo.ColetaInsumo;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.*;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.activity.CheckListFrota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.*;
import br.com.selteren.cpmtracking.dasa.utils.*;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RotaTest {

    /**
     * Built once per test instance from app(), so it reads the same preferences the screens write;
     * later asserts on idMov, idRota and the flags see what the app stored.
     */
    private final SharedUtils sp = new SharedUtils(app());

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    @Test
    public void listaDeRotasPedeFormularioDeFrotaEAbreInicioComCamposConferidos() {
        StubServer.data("formularioFrota").put("formularioFrota", 0);
        StubServer.data("formularioFrota").put("liberarFormulario", 1);
        IndexApps index = logaJoao();
        clica(index, R.id.btnDasaAopio);
        ListaRotas lista = proxima(index, ListaRotas.class);
        assertContem("formulário de frota", responde(lista, "formFrota", BUTTON_NEGATIVE));
        // Exactly one version request and one route request, so opening the list fetches each only
        // once.
        assertEquals(1, StubServer.records("buscaVersao.php").size());
        assertEquals(1, StubServer.records("buscaRotas.php").size());
        assertEquals(7, ((ListView) lista.findViewById(R.id.listaRota)).getAdapter().getCount());

        escolhe(lista, 11); // formulário do dia pendente: a rota comum espera o checklist
        assertEquals(CheckListFrota.class.getName(), nomeDa(shadowOf(lista).getNextStartedActivity()));
        assertNotNull(FormularioModel.getFormularioIniciado(app()));
        escolhe(lista, 14); // a de devolução (classificação 4) segue sem ele
        // Choosing route 14 opens InicioRota, and the list finishes itself instead of staying on
        // the back stack.
        InicioRota inicio = proxima(lista, InicioRota.class);
        assertTrue(lista.isFinishing());

        // An empty odometer and the plate "AB-12" both fail, so each field gets its error text; no
        // activity starts and no inicioRota_v5.php request is recorded, so validation runs before
        // any request.
        confirmaInicio(inicio, "", "AB-12");
        assertEquals("Campo obrigatório", ((EditText) inicio.findViewById(R.id.editOdometro)).getError().toString());
        assertEquals("Padrão de pláca inválido", ((EditText) inicio.findViewById(R.id.editPlaca)).getError().toString());
        assertNull(shadowOf(inicio).getNextStartedActivity());
        assertTrue(StubServer.records("inicioRota_v5.php").isEmpty());
    }

    @Test
    public void inicioDeRotaSegueARespostaDoServidor() {
        IndexApps index = logaJoao();
        sp.setDataFormularioFrota(Utils.getDataHoraAtual());
        clica(index, R.id.btnDasaAopio);
        ListaRotas lista = proxima(index, ListaRotas.class);
        escolhe(lista, 15);
        Intent paraInicio = shadowOf(lista).getNextStartedActivity();

        StubServer.data("relogio").put("deslocamentoMinutos", 120); // relógio recusado: idMov -1
        InicioRota inicio = abre(InicioRota.class, paraInicio);
        confirmaInicio(inicio, "1000", "ABC1D23");
        // The refused clock leads to InformarDataHora; going back from it returns to IndexApps and
        // leaves idMov at 0, so no movement was stored.
        InformarDataHora dataHora = proxima(inicio, InformarDataHora.class);
        clica(dataHora, R.id.btnVoltar);
        assertEquals(IndexApps.class.getName(), nomeDa(shadowOf(dataHora).getNextStartedActivity()));
        assertEquals(0, sp.getIdMov());

        StubServer.data("relogio").put("deslocamentoMinutos", 0);
        // The fifth entry of the stub's route list is route 15; editing this map changes what the
        // stub answers to the next start request.
        Map<String, Object> rota15 = StubServer.list("rotas").get(4);
        rota15.put("idBase", 2); // rota de outra base: idMov 0
        inicio = abre(InicioRota.class, paraInicio);
        confirmaInicio(inicio, "1000", "ABC1D23");
        espera(() -> "Erro ao iniciar rota. Tente Novamente".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(inicio.isFinishing());

        rota15.put("idBase", 1);
        confirmaInicio(inicio, "1000", "ABC1D23");
        Atividades atividades = proxima(inicio, Atividades.class);
        // Index 2 is the third start request: the refused-clock and other-base attempts were
        // recorded first.
        Map<String, String> enviado = StubServer.records("inicioRota_v5.php").get(2);
        // The latitude is LAT and the longitude -46.6333, both from the fix that confirmaInicio
        // simulates; the plate is the one typed.
        assertEquals(LAT + "|-46.6333|ABC1D23|João Silva", enviado.get("latIni") + "|" + enviado.get("lonIni") + "|" + enviado.get("placa") + "|" + enviado.get("entregador"));
        // 1001 is the idMov the stub returned, 15 the chosen route, 5 the operation type and 1000
        // the typed odometer, all kept in preferences.
        assertEquals("1001|15|5|1000", sp.getIdMov() + "|" + sp.getIdRota() + "|" + sp.getTipoOperacao() + "|" + sp.getOdometroInicial());
        // The SQL joins idMov, idSol, tipoGps and latitude with ':' into a single string, so the
        // whole history row is checked in one comparison.
        assertEquals("1001:0:1:" + LAT, consulta("SELECT idMov||':'||idSol||':'||tipoGps||':'||latitude FROM historico_localizacao"));

        // sem insumos nem apoio as atividades passam à lista, que nesta rota pede a coleta das caixas do público
        ListaPontos pontos = proxima(atividades, ListaPontos.class);
        // getNextStartedActivity consumes the intent, so the check after the menu click sees only
        // the intent the menu item started.
        assertEquals(ColetaCaixaPublico.class.getName(), nomeDa(shadowOf(pontos).getNextStartedActivity()));
        shadowOf(pontos).clickMenuItem(R.id.actionCaixasPublico);
        assertEquals(ColetaCaixaPublico.class.getName(), nomeDa(shadowOf(pontos).getNextStartedActivity()));
    }

    @Test
    public void atividadesDaRotaDeApoioAntesDosPontos() {
        // Starts route 11 through Aparelho's helper, which here leaves the test on the Atividades
        // screen.
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        assertEquals("3", consulta("SELECT tipoGps FROM historico_localizacao")); // sem fixo: a posição do cache
        // The button only becomes enabled after the screen finishes loading, so the boxes are
        // checked after this wait.
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 15000);
        for (int box : new int[]{R.id.boxInsumo, R.id.boxEtiquetadora, R.id.boxCaixaDanificada})
            assertEquals(View.VISIBLE, atividades.findViewById(box).getVisibility());
        atividades.findViewById(R.id.boxInsumo).performClick();
        assertEquals(ColetaInsumo.class.getName(), nomeDa(shadowOf(atividades).getNextStartedActivity()));

        // Starting the operation shows two dialogs in order: msg_etiqueta_off and then
        // msg_fim_atividade, whose message counts the three pending activities.
        clica(atividades, R.id.btnIniciarOperacao);
        responde(atividades, "msg_etiqueta_off", BUTTON_POSITIVE);
        assertContem("Existem (3) atividades", responde(atividades, "msg_fim_atividade", BUTTON_POSITIVE));
        Intent it = shadowOf(atividades).getNextStartedActivity();
        assertEquals(ListaPontos.class.getName(), nomeDa(it));
        // The extra inicioRota tells ListaPontos it was opened right after the route start.
        assertTrue(it.getBooleanExtra("inicioRota", false));
        // Accepting the pending activities clears iniciarAtividades and sets the flags for
        // labeller, damaged box photo and supply collection.
        assertFalse(sp.getIniciarAtividades());
        assertTrue(sp.getEtiquetadoras() && sp.getFotoCaixaDanificada() && sp.getColetaMaterialInsumo());
    }
}
