/*
 * Robolectric tests of the route points flow: the points list, arrival at a point, the point
 * routine, occurrences, redoing points, D-Zero requests, route-end odometer and car photo, and
 * sending finished points. Routes come from StubServer data (routes 11, 13 and 16) and are reached
 * through logaJoao, iniciaRota and concluiAtividades. Every point belongs to movement 1001 and is
 * read back with ponto(idSol). Steps that other screens would perform are replaced by salva, which
 * writes the point straight to the database. Conditions the screens only reach later are awaited
 * with espera, and results are checked in SharedUtils, PontoModel and raw SQL through consulta.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.activity.Rotas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.widget.*;

import android.Manifest;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.fakes.*;
import org.robolectric.shadows.*;

import java.util.*;

import br.com.selteren.cpmtracking.dasa.*;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.*;
import br.com.selteren.cpmtracking.dasa.db.bean.*;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasa.utils.*;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PontosTest {

    private final SharedUtils sp = new SharedUtils(app());

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /**
     * Logs in, starts the route, finishes its activities and returns the points list that follows.
     */
    private static ListaPontos listaDaRota(int idRota) {
        return concluiAtividades((Atividades) iniciaRota(logaJoao(), idRota));
    }

    /**
     * All routes in these tests run under movement 1001, which the points request is asserted to
     * carry, so a point is found by that id and its request id.
     */
    private static Ponto ponto(int idSol) {
        return PontoModel.getPontoByIdIdMovAndIdSol(app(), 1001, idSol);
    }

    /** Os outros passos (telas de coleta, de entrega ...) deixam o ponto assim. */
    private static void salva(int idSol, int situacao, int sincronizar, String nome) {
        Ponto p = ponto(idSol);
        p.setSituacao(situacao);
        p.setSincronizar(sincronizar);
        p.setNome(nome);
        // A non-empty name also fills the signature, so the routine's form check sees both as
        // present. An empty name clears both.
        p.setAssinatura(nome.isEmpty() ? "" : "iVBORw0KGgo=");
        PontoModel.atualizar(app(), p);
    }

    /**
     * Starts service at the point, confirms the alert_pergunta dialog and returns the next screen,
     * which must be of the given class.
     */
    private static <T extends Activity> T iniciaAtendimento(IndexPonto index, Class<T> proxima) {
        clica(index, R.id.btnIniciarAtendimento);
        responde(index, "alert_pergunta", BUTTON_POSITIVE);
        return proxima(index, proxima);
    }

    private static int visivel(Activity tela, int id) {
        return tela.findViewById(id).getVisibility();
    }

    /**
     * Reopens TipoRotina with the same intent and waits until btnMaterialInsumo is hidden. The
     * tests take that as the sign its data has loaded.
     */
    private static TipoRotina rotinaCarregada(Intent it) {
        TipoRotina rotina = abre(TipoRotina.class, it);
        espera(() -> visivel(rotina, R.id.btnMaterialInsumo) == GONE, 15000);
        return rotina;
    }

    @Test
    public void listaDePontosChegadaMenusOrdemEFimDaRota() {
        // The third entry of the StubServer route list is route 13, and index 1 is its second
        // point.
        Map<String, Object> mooca = ((List<Map<String, Object>>) StubServer.list("rotas").get(2).get("pontos")).get(1);
        mooca.put("coleta", 0); // o 2º ponto da rota 13 vira uma entrega
        mooca.put("entrega", 1);
        ListaPontos lista = listaDaRota(13);
        ListView lv = lista.findViewById(R.id.listaPontos);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("1001", StubServer.records("buscaPontos_v6.php").get(0).get("idMov"));
        assertEquals(1, StubServer.records("buscaOcorrencias.php").size());

        // The last row is the end-of-route entry. Touching it is refused while points are still
        // open.
        tocaLinha(lv, 2);
        assertEquals("Existem pontos em aberto. Finalize os pendentes antes de finalizar a rota.", ShadowToast.getTextOfLatestToast());

        IndexPonto index = chega(lista, 0);
        // Arrival stores a 14-character timestamp, shows it through Utils.formatDataBySubstring,
        // and saves LAT as the start latitude along with a location-history row for request 1301.
        String chegada = ponto(1301).getHorarioChegada();
        assertEquals(14, chegada.length());
        assertEquals(Utils.formatDataBySubstring(chegada), ((TextView) index.findViewById(R.id.textChegada2)).getText().toString());
        assertEquals(String.valueOf(LAT), ponto(1301).getLatitudeInicio());
        assertEquals("1301:1:" + LAT, consulta("SELECT idSol||':'||tipoGps||':'||latitude FROM historico_localizacao WHERE idSol > 0"));

        TipoRotina rotina = iniciaAtendimento(index, TipoRotina.class);
        // Starting service moves the point to situacao 2 and hands it to TipoRotina.
        assertEquals(2, ponto(1301).getSituacao());
        assertEquals(1301, ((Ponto) rotina.getIntent().getSerializableExtra("ponto")).getIdSol());
        // A delivery cannot start while a pickup is being served.
        tocaLinha(lv, 1);
        assertEquals("Finalize os pontos de coletas em atendimento antes de iniciar uma entrega!", ShadowToast.getTextOfLatestToast());

        lista.pontoOnLongClick(1);
        lista.onContextItemSelected(new RoboMenuItem(R.id.actionMapa));
        // The map option opens a geo: URI built from the point's address.
        assertEquals("geo:0,0?q=Rua da Mooca, 1200 Mooca São Paulo", shadowOf(lista).getNextStartedActivity().getData().toString());

        shadowOf(lista).clickMenuItem(R.id.actionRefazerPonto);
        assertEquals(RefazerPonto.class.getName(), nomeDa(shadowOf(lista).getNextStartedActivity()));
        shadowOf(lista).clickMenuItem(R.id.actionPontosPendentes);
        assertEquals(1, shadowOf(lista).getNextStartedActivity().getIntExtra("operacao", 0));
        // Syncing repeats both downloads, so each of the two endpoints now has two recorded
        // requests.
        shadowOf(lista).clickMenuItem(R.id.actionSincronizar);
        espera(() -> StubServer.records("buscaOcorrencias.php").size() == 2, 15000);
        assertEquals(2, StubServer.records("buscaPontos_v6.php").size());

        // Per the comment below, these values mark a point finished. With all three done,
        // reopening the list closes the route, clears the movement id, marks every history row 100
        // and opens the pending-points list.
        for (int idSol : new int[]{1301, 1302, 1309})
            salva(idSol, 5, 100, "");
        ListaPontos volta = abre(ListaPontos.class, null); // todos terminados: a volta à lista fecha a rota
        assertTrue(volta.isFinishing());
        assertEquals(0, sp.getIdMov());
        assertEquals("100", consulta("SELECT group_concat(DISTINCT sincronizar) FROM historico_localizacao"));
        assertEquals(ListaPontosPendentes.class.getName(), nomeDa(shadowOf(volta).getNextStartedActivity()));
    }

    @Test
    public void rotaDeInsumosLevaOPontoAFinalizarInsumo() {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 16);
        // The start button is enabled only after loading. This route shows the supplies box and
        // hides the label-printer box.
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 15000);
        assertEquals(VISIBLE, visivel(atividades, R.id.boxInsumo));
        assertEquals(GONE, visivel(atividades, R.id.boxEtiquetadora));
        FinalizarInsumo insumo = iniciaAtendimento(chega(concluiAtividades(atividades), 0), FinalizarInsumo.class);
        assertEquals(1601, ((Ponto) insumo.getIntent().getSerializableExtra("ponto")).getIdSol());
    }

    @Test
    public void rotinaDoPontoConfereOFormularioFinalizaEOPontoPodeSerRefeitoOuPedidoDZero() throws Exception {
        ListaPontos lista = listaDaRota(11);
        TipoRotina rotina = iniciaAtendimento(chega(lista, 0), TipoRotina.class);
        espera(() -> visivel(rotina, R.id.btnMaterialInsumo) == GONE, 15000);
        // Route 11 has only the biological routine here, so the supplies, label-printer, end-route
        // and car-photo buttons stay hidden.
        assertEquals(VISIBLE, visivel(rotina, R.id.btnMaterialBiologico));
        assertEquals(VISIBLE, visivel(rotina, R.id.btnFInalizarPonto));
        for (int id : new int[]{R.id.btnEtiquetadoras, R.id.btnFinalizarRota, R.id.btnTirarFotoCarro})
            assertEquals(GONE, visivel(rotina, id));
        clica(rotina, R.id.btnMaterialBiologico);
        espera(() -> shadowOf(rotina).peekNextStartedActivity() != null, 5000);
        assertEquals(Coleta.class.getName(), nomeDa(shadowOf(rotina).getNextStartedActivity()));

        clica(rotina, R.id.btnFInalizarPonto);
        // Finishing with no name, signature or occurrence lists all three missing items in the
        // confirmation text.
        assertContem("• Nome\n• Assinatura\n• Ocorrência", responde(rotina, "alert_pergunta", BUTTON_POSITIVE));

        // A collected object plus a saved name and signature give the form what it needs, so the
        // second attempt asks only for confirmation.
        Objeto coletado = new Objeto();
        coletado.setIdMov(1001);
        coletado.setIdSol(1101);
        coletado.setNumObjeto("ABC123");
        coletado.setSituacao(10);
        ObjetoModel.inserir(app(), coletado);
        salva(1101, 2, 0, "Ana Lima");
        TipoRotina volta = rotinaCarregada(rotina.getIntent());
        clica(volta, R.id.btnFInalizarPonto);
        assertEquals("Tem certeza que deseja finalizar o atendimento?", responde(volta, "alert_pergunta", BUTTON_POSITIVE));
        fixo();
        espera(volta::isFinishing, 15000);
        Ponto p = ponto(1101);
        // The finished point gets situacao 5, sync 100, execution order 1 and end latitude LAT. A
        // copy with the negated id -1101 is also created in situacao -1 and marked refeito.
        assertEquals("5|100|1|" + LAT, p.getSituacao() + "|" + p.getSincronizar() + "|" + p.getOrdemExecucao() + "|" + p.getLatitudeFim());
        assertEquals(1, sp.getQtdeRealizados());
        assertEquals("-1|1", ponto(-1101).getSituacao() + "|" + ponto(-1101).getRefeito());

        RefazerPonto refazer = abre(RefazerPonto.class, null);
        tocaLinha(((ListView) refazer.findViewById(R.id.listaPontos)), 0);
        // Choosing the copy and confirming reactivates it (situacao 1), raises the total to 4 and
        // adds it back to the list.
        responde(refazer, "refazer_ponto", BUTTON_POSITIVE);
        assertTrue(refazer.isFinishing());
        assertEquals(1, ponto(-1101).getSituacao());
        assertEquals(4, sp.getQtdeTotal());
        ListaPontos depois = abre(ListaPontos.class, null);
        assertEquals(3, ((ListView) depois.findViewById(R.id.listaPontos)).getAdapter().getCount());

        shadowOf(depois).clickMenuItem(R.id.actionSolDZero);
        NovaSolDZero dZero = proxima(depois, NovaSolDZero.class);
        digita(dZero, R.id.editIdSol, "9999");
        clica(dZero, R.id.btnBuscar);
        // An unknown request id only shows a toast. The known id 9001 is added as a D-Zero point
        // and raises the total to 5.
        espera(() -> "Solicitação D-Zero 9999 não encontrada.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        digita(dZero, R.id.editIdSol, "9001");
        clica(dZero, R.id.btnBuscar);
        espera(dZero::isFinishing, 15000);
        assertEquals("Solicitação registrada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ponto(9001).getdZero());
        assertEquals(5, sp.getQtdeTotal());

        salva(-1101, 5, 100, "Ana Lima"); // o ponto refeito, terminado, é aceito pelo servidor
        // Each pass runs the send job once and waits for sync 200. Because 1101 goes first,
        // request index 1 to syncMovApoio belongs to the redone copy.
        for (int idSol : new int[]{1101, -1101}) {
            AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
            espera(() -> ponto(idSol).getSincronizar() == 200, 15000);
        }
        Map<String, String> enviado = StubServer.records("syncMovApoio.php").get(1);
        assertEquals("-1101|1", enviado.get("idSol") + "|" + enviado.get("refeito"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ocorrenciasEscolhidasComFotoFinalizamOPonto() throws Exception {
        IndexPonto index = chega(listaDaRota(11), 1);
        clica(index, R.id.btnOcorrencia);
        ListaOcorrencias tela = proxima(index, ListaOcorrencias.class);
        assertTrue(index.isFinishing());
        ListView lv = tela.findViewById(R.id.listaOcorrencia);
        // The second point of route 11 (1102) offers two occurrences.
        assertEquals(2, lv.getAdapter().getCount()); // tipo 1 do Apoio; este ponto aceita as pedidas pelo cliente

        String[] avisos = {"Escolha pelo menos uma ocorrência", "Foto Obrigatória!"};
        for (String aviso : avisos) {
            clica(tela, R.id.btnConfirmarOcorrencia);
            responde(tela, "alert_ocorrencia", BUTTON_POSITIVE);
            espera(() -> aviso.equals(ShadowToast.getTextOfLatestToast()), 5000);
            // Boxes are ticked only after the first warning; reference equality with avisos[0]
            // limits this to that pass. The second press then fails only on the missing photo.
            for (int i = 0; i < 2 && aviso == avisos[0]; i++)
                ((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkOcorrencia)).performClick();
        }
        clica(tela, R.id.btnFoto);
        // The occurrence photo is requested with tipoFoto 6.
        assertEquals(6, tiraFoto(tela).getIntent().getIntExtra("tipoFoto", 0));
        // sem a permissão de localização o ponto não fecha, e o botão volta
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        clica(tela, R.id.btnConfirmarOcorrencia);
        responde(tela, "alert_ocorrencia", BUTTON_POSITIVE);
        espera(() -> tela.findViewById(R.id.btnConfirmarOcorrencia).isEnabled(), 5000);
        assertFalse(tela.isFinishing());
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        clica(tela, R.id.btnConfirmarOcorrencia);
        responde(tela, "alert_ocorrencia", BUTTON_POSITIVE);
        fixo();
        espera(tela::isFinishing, 20000);

        Ponto p = ponto(1102);
        // Both chosen occurrences are stored as one text joined by ", ", with occurrence id 1. The
        // point is finished, a photo row is saved, and the list drops to two rows.
        assertEquals("5|100|1|Local fechado, Cliente cancelou a coleta",
                p.getSituacao() + "|" + p.getSincronizar() + "|" + p.getIdOcorrencia() + "|" + p.getOcorrencia());
        assertTrue(p.getOperacaoMobile().endsWith("_" + CELULAR));
        assertEquals(14, p.getHorarioChegada().length());
        assertEquals("1:1", sp.getQtdeRealizados() + ":" + sp.getQtdeOcorrencias());
        assertEquals("1", consulta("SELECT count(*) FROM foto_completa WHERE tipoFoto = 6 AND idSol = 1102"));
        assertEquals(2, ((ListView) abre(ListaPontos.class, null).findViewById(R.id.listaPontos)).getAdapter().getCount());

        // pela finalização (origem 2) não há botão de foto: a ocorrência que pede foto é aceita sem ela
        ListaOcorrencias pelaFinalizacao = abre(ListaOcorrencias.class, new Intent(app(), ListaOcorrencias.class)
                .putExtra("ponto", ponto(1101)).putExtra("origem", 2).putExtra("tipo", 1));
        assertEquals(GONE, visivel(pelaFinalizacao, R.id.btnFoto));
        ListView opcoes = pelaFinalizacao.findViewById(R.id.listaOcorrencia);
        for (int i = 0; i < opcoes.getAdapter().getCount(); i++)
            if (((Ocorrencia) opcoes.getAdapter().getItem(i)).isFotoObrigatoria())
                ((CheckBox) opcoes.getAdapter().getView(i, null, opcoes).findViewById(R.id.checkOcorrencia)).performClick();
        clica(pelaFinalizacao, R.id.btnConfirmarOcorrencia);
        responde(pelaFinalizacao, "alert_ocorrencia", BUTTON_POSITIVE);
        espera(pelaFinalizacao::isFinishing, 5000);
        assertEquals("Local fechado", ponto(1101).getOcorrencia());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pontoFinalPedeOdometroEFotoDoCarroEFechaARota() throws Exception {
        // With the biological routine off, the other two points finished, point 1109 is the
        // route's last and only offers end-route and car photo.
        StubServer.list("rotas").get(0).put("rotina_biologico", 0); // a rota 11 só com a rotina de insumos
        listaDaRota(11);
        salva(1101, 5, 100, "");
        salva(1102, 5, 100, "");
        TipoRotina rotina = iniciaAtendimento(chega(abre(ListaPontos.class, null), 0), TipoRotina.class);
        espera(() -> visivel(rotina, R.id.btnMaterialInsumo) == GONE, 15000);
        assertEquals(GONE, visivel(rotina, R.id.btnMaterialBiologico));
        assertEquals(GONE, visivel(rotina, R.id.btnFInalizarPonto));
        assertEquals(VISIBLE, visivel(rotina, R.id.btnFinalizarRota));
        assertEquals(VISIBLE, visivel(rotina, R.id.btnTirarFotoCarro));

        clica(rotina, R.id.btnFinalizarRota);
        espera(() -> rotina.getSupportFragmentManager().findFragmentByTag("odo_fim_alert") != null, 5000);
        // recriada (rotação) com o pedido do odômetro aberto: ele fecha, pois respondia à tela destruída
        Bundle estado = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(rotina, estado);
        TipoRotina recriada = Robolectric.buildActivity(TipoRotina.class, rotina.getIntent()).setup(estado).get();
        espera(() -> visivel(recriada, R.id.btnMaterialInsumo) == GONE, 15000);
        assertNull(recriada.getSupportFragmentManager().findFragmentByTag("odo_fim_alert"));

        clica(recriada, R.id.btnFinalizarRota);
        espera(() -> recriada.getSupportFragmentManager().findFragmentByTag("odo_fim_alert") != null, 5000);
        AlertDialog odo = (AlertDialog) ((DialogFragment) recriada.getSupportFragmentManager().findFragmentByTag("odo_fim_alert")).getDialog();
        ((EditText) odo.findViewById(R.id.editNumObjeto)).setText("1250");
        odo.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1250", ponto(1109).getOdometroFinal());

        clica(recriada, R.id.btnFinalizarRota);
        // With the odometer given, the next press shows a different dialog asking for the car
        // photo.
        espera(() -> ShadowDialog.getLatestDialog() != odo, 5000);
        assertContem("Foto de Carro", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());

        clica(recriada, R.id.btnTirarFotoCarro);
        // The car photo is requested with tipoFoto 3. The routine is then reopened and finishing
        // the route closes it.
        assertEquals(3, tiraFoto(recriada).getIntent().getIntExtra("tipoFoto", 0));
        TipoRotina volta = rotinaCarregada(rotina.getIntent());
        clica(volta, R.id.btnFinalizarRota);
        espera(volta::isFinishing, 20000);
        Ponto fim = ponto(1109);
        // The last point is finished with a 14-character end time, the movement id is cleared and
        // every history row is marked 100.
        assertEquals("5|100|14", fim.getSituacao() + "|" + fim.getSincronizar() + "|" + fim.getHorarioFim().length());
        assertEquals(0, sp.getIdMov());
        assertEquals("100", consulta("SELECT group_concat(DISTINCT sincronizar) FROM historico_localizacao"));
    }
}
