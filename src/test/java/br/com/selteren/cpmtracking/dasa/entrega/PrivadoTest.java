package br.com.selteren.cpmtracking.dasa.entrega;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.entrega.Roteiro.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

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
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarCaixa;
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

    private static void leMaloteDigitado(IndexPrivado tela, String codigo) {
        clica(tela, R.id.btnLerMalote);
        sim(); // Manual
        etiqueta(codigo);
    }

    private static void assinaMalotes(IndexPrivado tela, String nome) {
        digita(tela, R.id.editNomeMalote, nome);
        digita(tela, R.id.editRgMalote, "22.222.222-2");
        clica(tela, R.id.btnAssinarMalote);
        assina(tela);
        clica(tela, R.id.btnSalvarMalote);
        assertEquals("Assinatura dos malotes salva.", ShadowToast.getTextOfLatestToast());
    }

    private static Objeto item(String numCaixa) {
        return ObjetoModel.getObjetoByNumCaixa(app(), numCaixa, idMov());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pontoPrivadoColetaCaixaEMalotesEFechaComAsDuasAssinaturas() throws Exception {
        // Uma segunda caixa prevista, que não será coletada.
        ((List<Object>) pontoDaSemente(12, 1201).get("itens")).add(new HashMap<>(Map.of("codigo", "100000123",
                "idSol", 1201, "numCaixa", "CX120102", "idSolItens", 120104, "tipoItemPrivado", 1)));
        TipoRotina tipo = atende(rota(12), 1201);
        IndexPrivado privado = material(tipo, IndexPrivado.class);

        leMaloteDigitado(privado, "CX120101");
        assertEquals("Este código está previsto como caixa CX120101.", ShadowToast.getTextOfLatestToast());
        leMaloteDigitado(privado, "ML120101");
        clica(privado, R.id.btnLerMalote);
        nao(); // Código de barras
        leitor(privado, "ML120199");
        sim(); // não previsto: confirma
        Objeto previsto = item("ML120101"), naoPrevisto = item("ML120199");
        assertEquals(10, previsto.getSituacao());
        assertEquals(2, previsto.getCodLeitura());
        assertEquals("-1", naoPrevisto.getNumObjeto());
        assertEquals(1, naoPrevisto.getNaoPrevisto());
        assertEquals(2, naoPrevisto.getTipoItemPrivado());
        assertEquals(1, naoPrevisto.getCodLeitura());
        assertEquals("Malotes coletados: 2 de 1 previstos", ((TextView) privado.findViewById(R.id.textMalotes)).getText().toString().split("\n")[0]);

        // Caixas em Coleta, fechadas em FinalizarCaixa: uma das duas previstas pede confirmação.
        clica(privado, R.id.btnCaixas);
        Coleta coleta = proxima(privado, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CX120101");
        foto(coleta);
        clica(coleta, R.id.btnFinalizarColeta);
        FinalizarCaixa caixas = proxima(coleta, FinalizarCaixa.class);
        digita(caixas, R.id.editNome, "Ana");
        digita(caixas, R.id.editRg, "11.111.111-1");
        clica(caixas, R.id.btnAssinar);
        assina(caixas);
        clica(caixas, R.id.btnFinalizar);
        assertFalse(caixas.isFinishing());
        sim(); // "quantidade de caixas coletadas é diferente da prevista": Finalizar
        assertTrue(caixas.isFinishing());

        // Sem nome e assinatura dos malotes o ponto não fecha (TipoRotinaUtils.confereMalote).
        clica(privado, R.id.btnConcluir);
        String aviso = finaliza(tipo, R.id.btnFInalizarPonto);
        assertTrue(aviso, aviso.contains("Nome (Malotes)") && aviso.contains("Assinatura (Malotes)"));
        assertFalse(aviso, aviso.contains("Caixas"));
        privado = material(tipo, IndexPrivado.class);
        assinaMalotes(privado, "Beto");
        clica(privado, R.id.btnConcluir);

        Ponto p = fecha(tipo, R.id.btnFInalizarPonto);
        assertEquals(5, p.getSituacao());
        assertEquals(100, p.getSincronizar());
        assertEquals("Ana", p.getNome());
        assertEquals("Beto", p.getNomeMalote());
        assertEquals(p.getAssinatura(), partes("assinatura_ponto", p.getOperacaoMobile()));
        assertEquals(p.getAssinaturaMalote(), partes("assinatura_ponto", p.getOperacaoMobileMalote()));
        assertEquals(List.of("100"), coluna("SELECT DISTINCT sincronizar FROM assinatura_ponto WHERE idSol = 1201"));

        AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
        espera(() -> !StubServer.records("syncMovPrivado.php").isEmpty(), 10000);
        Map<String, String> enviado = StubServer.records("syncMovPrivado.php").get(0);
        assertEquals("Ana", enviado.get("nomeRecebe"));
        assertEquals("Beto", enviado.get("nomeRecebeMalote"));
        assertEquals("22.222.222-2", enviado.get("rgRecebeMalote"));
        assertEquals(p.getOperacaoMobileMalote(), enviado.get("operacaoMobileMalote"));
        JSONArray itens = new JSONObject(enviado.get("itens")).getJSONArray("itens");
        assertEquals(4, itens.length()); // as 2 linhas da caixa e os 2 malotes; CX120102 não
        JSONObject ultimo = itens.getJSONObject(3);
        assertEquals("ML120199", ultimo.getString("numCaixa"));
        assertEquals("1", ultimo.getString("naoPrevisto"));
    }

    @Test
    public void hubLeCaixasEMalotesSemPrevistosEAssinaAsCaixasEmFinalizarCaixa() {
        TipoRotina tipo = atende(rota(14), 1401);
        IndexPrivadoHub hub = material(tipo, IndexPrivadoHub.class);
        for (String caixa : new String[]{"CX140101", "CX140101", "CX140102"}) {
            clica(hub, R.id.btnCaixas);
            nao(); // Código de barras
            leitor(hub, caixa);
        }
        assertEquals("Coletado: caixa CX140102", ShadowToast.getTextOfLatestToast());
        // A repetida foi recusada; a CX140102 sai por um toque longo.
        ListView lista = hub.findViewById(R.id.listaItens);
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("caixa CX140102", lista.getAdapter().getItem(1));
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 1, 1);
        sim();
        assertNull(item("CX140102"));
        leMaloteDigitado(hub, "ML140101");
        assertEquals(1, item("CX140101").getNaoPrevisto());
        assertEquals(2, item("ML140101").getTipoItemPrivado());

        clica(hub, R.id.btnAssinaturaCaixas);
        FinalizarCaixa caixas = proxima(hub, FinalizarCaixa.class);
        digita(caixas, R.id.editNome, "Fabio");
        clica(caixas, R.id.btnAssinar);
        assina(caixas);
        clica(caixas, R.id.btnFinalizar); // hub: sem conferência de previstas
        assertTrue(caixas.isFinishing());
        volta(hub);
        assinaMalotes(hub, "Gil");

        Ponto p = ponto(1401);
        assertEquals("Fabio", p.getNome());
        assertEquals("Gil", p.getNomeMalote());
        assertEquals(p.getAssinatura(), partes("assinatura_ponto", p.getOperacaoMobile()));
        assertEquals(p.getAssinaturaMalote(), partes("assinatura_ponto", p.getOperacaoMobileMalote()));
        assertTrue(((TextView) hub.findViewById(R.id.textCaixas)).getText().toString().endsWith("Assinatura das caixas: Fabio"));
    }
}
