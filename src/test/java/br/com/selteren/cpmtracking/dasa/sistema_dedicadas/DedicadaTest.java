/*
 * Covers the dedicated-operation flow. A dedicated journey is opened and closed from IndexApps.
 * Route points are chosen on InicioRotaDedicada through local and server searches, and the route
 * start leads to ListaPontos. A finished point then goes to job 1 for the dedicated upload. Server
 * replies come from StubServer, whose data the tests change to force refusals and errors and whose
 * records show what the app sent. abreInicioRota reaches the route screen with its four points
 * loaded. escolhe taps a point row and picks an action in its menu dialog, and linha finds a row
 * view by point code after forcing a layout.
 */
package br.com.selteren.cpmtracking.dasa.sistema_dedicadas;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity.IndexJornadaDedicada;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity.InicioRotaDedicada;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DedicadaTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /** IndexApps → btnDedicada → a jornada iniciada (retomada pelo IndexApps) e finalizada no servidor. */
    @Test
    public void jornadaDedicadaIniciaEFinaliza() {
        IndexApps index = logaJoao();
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnDedicada).getVisibility());
        clica(index, R.id.btnDedicada);
        IndexJornadaDedicada tela = proxima(index, IndexJornadaDedicada.class);
        // Before a journey is started, only starting is offered; the finish button stays hidden.
        assertEquals(View.GONE, tela.findViewById(R.id.btnFinalizarJornada).getVisibility());

        clica(tela, R.id.btnIniciarJornada);
        // Starting stores the journey on the device at once. Its operacaoMobile is later compared
        // with what the server received.
        JornadaDedicada jornada = JornadaDedicadaModel.get(app());
        assertNotNull(jornada);
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btnIniciarRota).getVisibility());
        // a próxima passagem pelo IndexApps volta à jornada aberta
        tela = proxima(abre(IndexApps.class, null), IndexJornadaDedicada.class);

        // recusado pelo servidor (celular descadastrado), a jornada continua no aparelho
        Object celular = StubServer.data("celulares").remove(CELULAR);
        finaliza(tela);
        espera(() -> "Celular não cadastrado.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // After the refusal the journey is still stored, so finishing can be retried.
        assertNotNull(JornadaDedicadaModel.get(app()));
        StubServer.data("celulares").put(CELULAR, celular);

        // The second attempt is accepted: the app returns to IndexApps and the stored journey is
        // deleted.
        finaliza(tela);
        proxima(tela, IndexApps.class);
        assertNull(JornadaDedicadaModel.get(app()));
        List<Map<String, String>> fim = StubServer.records("syncFimJornadaDedicada.php");
        // Both attempts reached the server. The second record, at index 1, is the accepted one
        // checked below.
        assertEquals(2, fim.size());
        Map<String, String> r = fim.get(1);
        assertEquals(jornada.getOperacaoMobile() + " 7 101 João Silva", String.join(" ", r.get("operacaoMobile"),
                r.get("idCelular"), r.get("idEntregador"), r.get("entregador")));
    }

    /**
     * A rota dedicada: os pontos da rota 5 carregados, uma pesquisa local, uma no servidor e uma sem
     * resultado, o tipo de atendimento de cada ponto, odômetro e placa; o início leva à ListaPontos
     * com os pontos escolhidos, e um ponto finalizado vai para o envio dedicado.
     */
    @Test
    public void rotaDedicadaEscolhePontosEInicia() throws Exception {
        InicioRotaDedicada tela = abreInicioRota();
        RecyclerView pontos = tela.findViewById(R.id.listaPontos);

        clica(tela, R.id.btnIniciarRota);
        // Starting with no point chosen gives this message and leaves the screen open.
        assertEquals("Escolha os pontos da rota.", ShadowToast.getTextOfLatestToast());
        // um ponto de coleta (tipoPonto 5) só coleta; o NTO (tipoPonto 9) só recebe entregas
        assertEquals(View.GONE, escolhe(tela, "DS2001", R.id.btnColeta).findViewById(R.id.btnEntregaFinal).getVisibility());
        clica(tela, R.id.btnIniciarRota);
        // A collection point alone is not enough; the route also needs a final delivery point.
        assertEquals("Escolha o ponto de entrega final.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, escolhe(tela, "DS2009", R.id.btnEntregaFinal).findViewById(R.id.btnColeta).getVisibility());

        digita(tela, R.id.editPesquisa, "Consolação");
        clica(tela, R.id.btnPesquisar);
        assertEquals(1, pontos.getAdapter().getItemCount());
        // At this point exactly one buscaPontosEnderecos request is recorded.
        assertEquals(1, StubServer.records("buscaPontosEnderecos.php").size()); // achado entre os guardados
        digita(tela, R.id.editPesquisa, "Cecília");
        clica(tela, R.id.btnPesquisar);
        // "Cecília" has no local match, so the search goes to the server and the test waits for
        // the DS2010 row it returns.
        espera(() -> pontos.getAdapter().getItemCount() == 1 && linha(pontos, "DS2010") != null, 15000);
        escolhe(tela, "DS2010", R.id.btnColeta);
        digita(tela, R.id.editPesquisa, "xyz");
        clica(tela, R.id.btnPesquisar);
        TextView info = tela.findViewById(R.id.textInfo);
        // A search with no result shows the query in the info text instead of a toast.
        espera(() -> info.getText().toString().equals("Nenhum ponto encontrado para \"xyz\"."), 15000);
        // o servidor em erro (HTTP 500, sem corpo): a tela avisa
        Object enderecos = StubServer.data().put("pontosEndereco", null);
        digita(tela, R.id.editPesquisa, "abc");
        clica(tela, R.id.btnPesquisar);
        espera(() -> "Erro ao pesquisar ponto!".equals(ShadowToast.getTextOfLatestToast()), 15000);
        StubServer.data().put("pontosEndereco", enderecos);

        digita(tela, R.id.editPlaca, "ABC");
        clica(tela, R.id.btnIniciarRota);
        // An empty odometer and the plate "ABC" each get a field error, and no start request
        // reaches the server.
        assertEquals("Campo obrigatório", ((TextView) tela.findViewById(R.id.editOdometro)).getError().toString());
        assertEquals("Padrão de placa inválido", ((TextView) tela.findViewById(R.id.editPlaca)).getError().toString());
        assertTrue(StubServer.records("iniciarRotaDedicada.php").isEmpty());

        digita(tela, R.id.editOdometro, "5000");
        digita(tela, R.id.editPlaca, "ABC1D23");
        clica(tela, R.id.btnIniciarRota);
        // The start returns to IndexApps, which forwards to ListaPontos.
        ListaPontos lista = proxima(proxima(tela, IndexApps.class), ListaPontos.class);
        Map<String, String> inicio = StubServer.records("iniciarRotaDedicada.php").get(0);
        // Collections are sent as "2001,2010" in the order they were chosen, then delivery 2009,
        // dedicated route 5 and odometer 5000.
        assertEquals("2001,2010 2009 5 5000", String.join(" ", inicio.get("coletas"), inicio.get("entregas"),
                inicio.get("idRotaDedicada"), inicio.get("odoIni")));
        SharedUtils sp = new SharedUtils(app());
        // For dedicated route 5 the stored route id is -5.
        assertEquals(-5, sp.getIdRota());
        assertTrue(((TextView) lista.findViewById(R.id.textTipoOperacao)).getText().toString().endsWith(", Dedicada"));
        ListView lv = lista.findViewById(R.id.listaPontos);
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3, 15000);
        // Three points are listed: the two collections, then the final delivery 2009 at index 2.
        assertEquals(2009, ((Ponto) lv.getAdapter().getItem(2)).getIdPonto());

        // o ponto 2001 finalizado, como a finalização o deixa, sai pelo envio da operação dedicada
        Ponto p = (Ponto) lv.getAdapter().getItem(0);
        p.setSituacao(5);
        p.setSincronizar(100);
        PontoModel.atualizar(app(), p);
        // Runs job 1 directly; the point must be sent through syncDedicadoMovApoio with the
        // current idMov.
        AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
        espera(() -> StubServer.records("syncDedicadoMovApoio.php").size() == 1, 15000);
        assertEquals(String.valueOf(sp.getIdMov()), StubServer.records("syncDedicadoMovApoio.php").get(0).get("idMov"));
        // The point is marked sincronizar 200 once the upload finishes.
        espera(() -> PontoModel.getPontoById(app(), p.get_id()).getSincronizar() == 200, 15000);
    }

    private static void finaliza(IndexJornadaDedicada tela) {
        clica(tela, R.id.btnFinalizarJornada);
        // Confirms the finish question with its positive button. The idle lets the request and its
        // reply run before the caller checks.
        pergunta().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Recusado o início, a rota escolhida fica guardada e o IndexApps volta a ela, já preenchida. */
    @Test
    public void inicioRecusadoVoltaParaARotaGuardada() {
        InicioRotaDedicada tela = abreInicioRota();
        escolhe(tela, "DS2001", R.id.btnColeta);
        escolhe(tela, "DS2009", R.id.btnEntregaFinal);
        digita(tela, R.id.editOdometro, "5000");
        digita(tela, R.id.editPlaca, "ABC1D23");
        StubServer.list("rotasDedicadas").clear();
        // With the server's list of dedicated routes emptied, the start is refused, yet the chosen
        // route is kept locally as a MovimentacaoDedicada.
        clica(tela, R.id.btnIniciarRota);
        espera(() -> "Rota dedicada não encontrada.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertNotNull(MovimentacaoDedicadaModel.get(app()));

        // With that route stored, IndexApps reopens InicioRotaDedicada filled with the odometer
        // and the two selected points.
        tela = proxima(abre(IndexApps.class, null), InicioRotaDedicada.class);
        assertEquals("5000", ((TextView) tela.findViewById(R.id.editOdometro)).getText().toString());
        RecyclerView selecionados = tela.findViewById(R.id.listaSelecionados);
        assertEquals(2, selecionados.getAdapter().getItemCount());
    }

    /** IndexApps → btnDedicada → jornada iniciada → início da rota dedicada com os pontos da rota carregados. */
    private static InicioRotaDedicada abreInicioRota() {
        IndexApps index = logaJoao();
        clica(index, R.id.btnDedicada);
        IndexJornadaDedicada jornada = proxima(index, IndexJornadaDedicada.class);
        clica(jornada, R.id.btnIniciarJornada);
        clica(jornada, R.id.btnIniciarRota);
        InicioRotaDedicada tela = proxima(jornada, InicioRotaDedicada.class);
        RecyclerView pontos = tela.findViewById(R.id.listaPontos);
        // The route screen loads its points asynchronously. The callers expect all four before
        // choosing.
        espera(() -> pontos.getAdapter() != null && pontos.getAdapter().getItemCount() == 4, 15000);
        return tela;
    }

    /** Toca a linha do ponto e escolhe o tipo de atendimento no menu. */
    private static AlertDialog escolhe(InicioRotaDedicada tela, String idPontoDasa, int botao) {
        RecyclerView pontos = tela.findViewById(R.id.listaPontos);
        View linha = linha(pontos, idPontoDasa);
        // The point code is the failure message, so a missing row shows which point was not found.
        assertNotNull(idPontoDasa, linha);
        linha.performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.findViewById(botao).performClick();
        idle();
        // Returns the menu so callers can check which action buttons the point type shows.
        return menu;
    }

    private static View linha(RecyclerView rv, String idPontoDasa) {
        // Measuring and laying the list out at 1080 by 4000 makes the RecyclerView create child
        // views for the current items. Without a layout after an adapter change, getChildCount may
        // not match the items.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.textPonto);
            // The first row whose text starts with the point code is returned, or null if none
            // matches.
            if (t.getText().toString().startsWith(idPontoDasa))
                return rv.getChildAt(i);
        }
        return null;
    }
}
