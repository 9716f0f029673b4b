/*
 * Tests private and hub points on routes 12 and 14. At a private point, malotes are read by typing
 * or by barcode. Boxes go through Coleta and are signed in FinalizarCaixa, while the malotes get a
 * second name, RG and signature on IndexPrivado itself. Closing the point requires both
 * signatures, and the point job then sends both names with the items to syncMovPrivado.php. A
 * private NTO added to the seed then delivers everything without reading. The hub test reads boxes
 * with no expected items, removes one by long press, and signs boxes and malotes the same two
 * ways.
 */
package br.com.selteren.cpmtracking.dasa.entrega;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.Percurso.assina;
import static br.com.selteren.cpmtracking.dasa.entrega.Roteiro.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Entrega;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarCaixa;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.IndexPrivado;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.IndexPrivadoHub;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import stub.server.StubServer;

/** Pontos privado e hub: caixas, malotes e as duas assinaturas (FinalizarCaixa e a dos malotes). */
@RunWith(RobolectricTestRunner.class)
public class PrivadoTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /**
     * Opens the malote reading, picks the manual option in the first dialog and types the code
     * into the label dialog.
     */
    private static void leMaloteDigitado(IndexPrivado tela, String codigo) {
        clica(tela, R.id.btnLerMalote);
        sim(); // Manual
        etiqueta(codigo);
    }

    /**
     * Fills the receiver name, signs through Percurso.assina and presses Finalizar; any
     * confirmation FinalizarCaixa raises afterwards is left to the caller.
     */
    private static void assinaCaixas(FinalizarCaixa tela, String nome) {
        digita(tela, R.id.editNome, nome);
        clica(tela, R.id.btnAssinar);
        assina(tela);
        clica(tela, R.id.btnFinalizar);
    }

    /**
     * The malote signature has its own name and RG fields and is saved on the screen itself; the
     * toast confirms the save.
     */
    private static void assinaMalotes(IndexPrivado tela, String nome) {
        digita(tela, R.id.editNomeMalote, nome);
        digita(tela, R.id.editRgMalote, "22.222.222-2");
        clica(tela, R.id.btnAssinarMalote);
        assina(tela);
        clica(tela, R.id.btnSalvarMalote);
        assertEquals("Assinatura dos malotes salva.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks up an item by box number within the current movement; the hub test relies on it
     * returning null for a deleted item.
     */
    private static Objeto item(String numCaixa) {
        return ObjetoModel.getObjetoByNumCaixa(app(), numCaixa, idMov());
    }

    /** Nome e as duas assinaturas no ponto, cada uma em 10 partes que refazem o Base64. */
    private static void assinaturas(Ponto p, String nome, String nomeMalote) {
        assertEquals(nome, p.getNome());
        assertEquals(nomeMalote, p.getNomeMalote());
        // Each signature has its own 10 rows, keyed by operacaoMobile and operacaoMobileMalote
        // respectively.
        assertEquals(p.getAssinatura(), partes(p.getOperacaoMobile(), false));
        assertEquals(p.getAssinaturaMalote(), partes(p.getOperacaoMobileMalote(), false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pontoPrivadoColetaCaixaEMalotesEFechaComAsDuasAssinaturas() throws Exception {
        // Uma segunda caixa prevista em 1201, que não será coletada, e um NTO de entrega (1202) antes do final.
        List<Map<String, Object>> semente = pontosDaSemente(12);
        ((List<Object>) semente.get(0).get("itens")).add(new HashMap<>(Map.of("codigo", "100000123",
                "idSol", 1201, "numCaixa", "CX120102", "idSolItens", 120104, "tipoItemPrivado", 1)));
        // The copy of the second seed point gets its own ids and tipoPonto 5 and is appended to
        // the route's points.
        Map<String, Object> ntoPrivado = new HashMap<>(semente.get(1));
        ntoPrivado.putAll(Map.of("idSol", 1202, "idRotaPonto", 1202, "tipoPonto", 5));
        semente.add(ntoPrivado);
        ListaPontos pontos = rota(12);
        TipoRotina tipo = atende(pontos, 1201);
        IndexPrivado privado = material(tipo, IndexPrivado.class);
        // CX120101 is an expected box, so reading it as a malote is refused with this toast.
        leMaloteDigitado(privado, "CX120101");
        assertEquals("Este código está previsto como caixa CX120101.", ShadowToast.getTextOfLatestToast());
        leMaloteDigitado(privado, "ML120101");
        // For the second malote, "no" in the first dialog chooses the scanner, and the unexpected
        // code is accepted only after confirming.
        clica(privado, R.id.btnLerMalote);
        nao(); // Código de barras
        leitor(privado, "ML120199");
        sim(); // não previsto: confirma
        assertEquals(10, item("ML120101").getSituacao());
        Objeto naoPrevisto = item("ML120199");
        // The four fields are joined into one string so a single assertion shows them all:
        // numObjeto -1, naoPrevisto 1, tipoItemPrivado 2, codLeitura 1.
        assertEquals("-1 1 2 1", naoPrevisto.getNumObjeto() + " " + naoPrevisto.getNaoPrevisto() + " "
                + naoPrevisto.getTipoItemPrivado() + " " + naoPrevisto.getCodLeitura());

        // Caixas em Coleta, fechadas em FinalizarCaixa: uma das duas previstas pede confirmação.
        clica(privado, R.id.btnCaixas);
        Coleta coleta = proxima(privado, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CX120101");
        foto(coleta);
        clica(coleta, R.id.btnFinalizarColeta);
        FinalizarCaixa caixas = proxima(coleta, FinalizarCaixa.class);
        assinaCaixas(caixas, "Ana");
        // Only CX120101 of the two expected boxes was read, so FinalizarCaixa stays open on a
        // confirmation instead of finishing.
        assertFalse(caixas.isFinishing());
        sim(); // "quantidade de caixas coletadas é diferente da prevista": Finalizar
        assertTrue(caixas.isFinishing());

        // Sem nome e assinatura dos malotes o ponto não fecha (TipoRotinaUtils.confereMalote).
        clica(privado, R.id.btnConcluir);
        // The warning lists the missing malote name and signature but not the boxes, which were
        // already signed.
        String aviso = finaliza(tipo, R.id.btnFInalizarPonto);
        assertTrue(aviso, aviso.contains("Nome (Malotes)") && aviso.contains("Assinatura (Malotes)") && !aviso.contains("Caixas"));
        // After the refused finalisation, a new IndexPrivado is opened through the material button
        // to add the malote signature.
        privado = material(tipo, IndexPrivado.class);
        assinaMalotes(privado, "Beto");
        clica(privado, R.id.btnConcluir);

        // This time fecha sees the plain confirmation text, so nothing is missing.
        Ponto p = fecha(tipo, R.id.btnFInalizarPonto);
        assertEquals(5, p.getSituacao());
        assinaturas(p, "Ana", "Beto");
        // DISTINCT yields a single value, so every signature row of 1201, for both signatures,
        // must have sincronizar 100 before the job runs.
        assertEquals(List.of("100"), coluna("SELECT DISTINCT sincronizar FROM assinatura_ponto WHERE idSol = 1201"));
        // Runs the point job and waits up to 10 s for its request to reach the stub server.
        AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
        espera(() -> !StubServer.records("syncMovPrivado.php").isEmpty(), 10000);
        Map<String, String> enviado = StubServer.records("syncMovPrivado.php").get(0);
        // nomeRecebe carries the box signer and nomeRecebeMalote carries the malote signer.
        assertEquals("Ana Beto 22.222.222-2 " + p.getOperacaoMobileMalote(), enviado.get("nomeRecebe") + " "
                + enviado.get("nomeRecebeMalote") + " " + enviado.get("rgRecebeMalote") + " " + enviado.get("operacaoMobileMalote"));
        // itens is a JSON object whose "itens" array holds the items sent; the unread expected box
        // CX120102 is left out.
        JSONArray itens = new JSONObject(enviado.get("itens")).getJSONArray("itens");
        assertEquals(4, itens.length()); // as 2 linhas da caixa e os 2 malotes; CX120102 não
        // The unexpected malote is the last entry.
        assertEquals("ML120199", itens.getJSONObject(3).getString("numCaixa"));

        // Entrega sem leitura no NTO privado: FinalizarPonto.finalizaPrivado; ao fechar, tudo entregue.
        TipoRotina nto = atende(pontos, 1202);
        Entrega entrega = material(nto, Entrega.class);
        // The NTO of a private route also offers delivery without reading; here FinalizarPonto
        // asks only for a name and a signature.
        shadowOf(entrega).clickMenuItem(R.id.actionEntregaSemLeitura);
        sim();
        FinalizarPonto fim = proxima(entrega, FinalizarPonto.class);
        digita(fim, R.id.editNome, "Caio");
        clica(fim, R.id.btnAssinar);
        assina(fim);
        clica(fim, R.id.btnConcluir);
        Ponto q = fecha(nto, R.id.btnFInalizarPonto);
        assertEquals("Caio", q.getNome());
        assertEquals(q.getAssinatura(), partes(q.getOperacaoMobile(), false));
        // Closing the NTO ties even the unexpected malote to delivery point 1202 and gives the box
        // situacao 20.
        assertEquals(1202, item("ML120199").getIdSolEntrega());
        assertEquals(20, item("CX120101").getSituacao());
    }

    @Test
    public void hubLeCaixasEMalotesSemPrevistosEAssinaAsCaixasEmFinalizarCaixa() {
        // On route 14, point 1401 opens IndexPrivadoHub from the material button.
        TipoRotina tipo = atende(rota(14), 1401);
        IndexPrivadoHub hub = material(tipo, IndexPrivadoHub.class);
        // CX140101 is read twice so the test can check that the duplicate is refused.
        for (String caixa : new String[]{"CX140101", "CX140101", "CX140102"}) {
            clica(hub, R.id.btnCaixas);
            nao(); // Código de barras
            leitor(hub, caixa);
        }
        // A repetida foi recusada; a CX140102 sai por um toque longo.
        ListView lista = hub.findViewById(R.id.listaItens);
        assertEquals(2, lista.getAdapter().getCount());
        // A long press on position 1, the second row (CX140102), asks for confirmation before
        // deleting the item.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        sim();
        assertNull(item("CX140102"));
        leMaloteDigitado(hub, "ML140101");
        // With no expected items at the hub, the box is recorded as unexpected; the malote gets
        // tipoItemPrivado 2, as at the private point.
        assertEquals(1, item("CX140101").getNaoPrevisto());
        assertEquals(2, item("ML140101").getTipoItemPrivado());

        clica(hub, R.id.btnAssinaturaCaixas);
        FinalizarCaixa caixas = proxima(hub, FinalizarCaixa.class);
        assinaCaixas(caixas, "Fabio");
        // Unlike the private point, no expected-count check holds FinalizarCaixa open.
        assertTrue(caixas.isFinishing()); // hub: sem conferência de previstas
        // volta pauses and resumes the hub so it is back in front before the malote signature.
        volta(hub);
        assinaMalotes(hub, "Gil");
        assinaturas(ponto(1401), "Fabio", "Gil");
    }
}
