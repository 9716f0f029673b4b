package br.com.selteren.cpmtracking.dasa.activity;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.activity.Rotas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PontosTest {

    private final SharedUtils sp = new SharedUtils(app());

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    private static Map<String, Object> pontoDaSemente(int idRota, int i) {
        for (Map<String, Object> r : StubServer.list("rotas"))
            if (((Number) r.get("id_rota")).intValue() == idRota)
                return ((List<Map<String, Object>>) r.get("pontos")).get(i);
        return null;
    }

    private ListaPontos listaDaRota(int idRota) {
        return concluiAtividades((Atividades) iniciaRota(logaJoao(), idRota));
    }

    private Ponto ponto(int idSol) {
        return PontoModel.getPontoByIdIdMovAndIdSol(app(), 1001, idSol);
    }

    private static <T extends android.app.Activity> T iniciaAtendimento(IndexPonto index, Class<T> proxima) {
        clica(index, R.id.btnIniciarAtendimento);
        responde(index, "alert_pergunta", AlertDialog.BUTTON_POSITIVE);
        return proxima(index, proxima);
    }

    @Test
    public void listaDePontosChegadaMenusOrdemEFimDaRota() {
        Map<String, Object> mooca = pontoDaSemente(13, 1);
        mooca.put("coleta", 0);
        mooca.put("entrega", 1);
        ListaPontos lista = listaDaRota(13);
        ListView lv = lista.findViewById(R.id.listaPontos);
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("1001", StubServer.records("buscaPontos_v6.php").get(0).get("idMov"));
        assertEquals(1, StubServer.records("buscaOcorrencias.php").size());
        assertEquals("3", ((TextView) lista.findViewById(R.id.textQtdeTotal)).getText().toString());

        lv.performItemClick(null, 2, 2);
        assertEquals("Existem pontos em aberto. Finalize os pendentes antes de finalizar a rota.", ShadowToast.getTextOfLatestToast());

        IndexPonto index = chega(lista, 0);
        String chegada = ponto(1301).getHorarioChegada();
        assertEquals(14, chegada.length());
        assertEquals(Utils.formatDataBySubstring(chegada), ((TextView) index.findViewById(R.id.textChegada2)).getText().toString());
        assertEquals(String.valueOf(LAT), ponto(1301).getLatitudeInicio());
        assertEquals("1301:1:" + LAT, consulta("SELECT idSol||':'||tipoGps||':'||latitude FROM historico_localizacao WHERE idSol > 0"));

        TipoRotina rotina = iniciaAtendimento(index, TipoRotina.class);
        assertEquals(2, ponto(1301).getSituacao());
        assertEquals(1301, ((Ponto) rotina.getIntent().getSerializableExtra("ponto")).getIdSol());
        lv.performItemClick(null, 1, 1); // entrega com coleta em atendimento
        assertEquals("Finalize os pontos de coletas em atendimento antes de iniciar uma entrega!", ShadowToast.getTextOfLatestToast());

        lista.pontoOnLongClick(1);
        lista.onContextItemSelected(new RoboMenuItem(R.id.actionMapa));
        Intent mapa = shadowOf(lista).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mapa.getAction());
        assertEquals("geo:0,0?q=Rua da Mooca, 1200 Mooca São Paulo", mapa.getData().toString());

        shadowOf(lista).clickMenuItem(R.id.actionRefazerPonto);
        assertEquals(RefazerPonto.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        shadowOf(lista).clickMenuItem(R.id.actionPontosPendentes);
        Intent pendentes = shadowOf(lista).getNextStartedActivity();
        assertEquals(ListaPontosPendentes.class.getName(), pendentes.getComponent().getClassName());
        assertEquals(1, pendentes.getIntExtra("operacao", 0));
        shadowOf(lista).clickMenuItem(R.id.actionSincronizar);
        espera(() -> "Roteiro carregado com sucesso.".equals(ShadowToast.getTextOfLatestToast())
                && StubServer.records("buscaOcorrencias.php").size() == 2, 15000);
        assertEquals(2, StubServer.records("buscaPontos_v6.php").size());
        assertEquals(3, PontoModel.countPontos(app(), 1001));

        // todos os pontos terminados (situação 5, à espera do envio): a volta à lista fecha a rota
        for (Ponto p : PontoModel.listarPontosParaAtendimento(app(), 1001)) {
            p.setSituacao(5);
            p.setSincronizar(100);
            PontoModel.atualizar(app(), p);
        }
        ListaPontos volta = abre(ListaPontos.class, null);
        assertTrue(volta.isFinishing());
        assertEquals(0, sp.getIdMov());
        assertEquals("100", consulta("SELECT group_concat(DISTINCT sincronizar) FROM historico_localizacao"));
        assertEquals(ListaPontosPendentes.class.getName(), shadowOf(volta).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotinaDoPontoConfereOFormularioFinalizaEOPontoPodeSerRefeitoOuPedidoDZero() throws Exception {
        ListaPontos lista = listaDaRota(11);
        TipoRotina rotina = iniciaAtendimento(chega(lista, 0), TipoRotina.class);
        Intent paraRotina = rotina.getIntent();
        espera(() -> rotina.findViewById(R.id.btnMaterialInsumo).getVisibility() == View.GONE, 15000);
        assertEquals(View.VISIBLE, rotina.findViewById(R.id.btnMaterialBiologico).getVisibility());
        assertEquals(View.GONE, rotina.findViewById(R.id.btnEtiquetadoras).getVisibility());
        assertEquals(View.VISIBLE, rotina.findViewById(R.id.btnFInalizarPonto).getVisibility());
        assertEquals(View.GONE, rotina.findViewById(R.id.btnFinalizarRota).getVisibility());
        assertEquals(View.GONE, rotina.findViewById(R.id.btnTirarFotoCarro).getVisibility());

        clica(rotina, R.id.btnMaterialBiologico);
        espera(() -> shadowOf(rotina).peekNextStartedActivity() != null, 5000);
        assertEquals(Coleta.class.getName(), shadowOf(rotina).getNextStartedActivity().getComponent().getClassName());

        clica(rotina, R.id.btnFInalizarPonto);
        String avisos = responde(rotina, "alert_pergunta", AlertDialog.BUTTON_POSITIVE);
        assertContem("• Nome", avisos);
        assertContem("• Assinatura", avisos);
        assertContem("• Ocorrência", avisos);

        // a coleta e a finalização (outras telas) deixam o objeto coletado, o nome e a assinatura
        Ponto p = ponto(1101);
        Objeto o = new Objeto();
        o.setIdMov(1001);
        o.setIdSol(1101);
        o.setIdPonto(501);
        o.setNumObjeto("ABC123");
        o.setTipo(1);
        o.setSituacao(10);
        ObjetoModel.inserir(app(), o);
        p.setNome("Ana Lima");
        p.setAssinatura("iVBORw0KGgo=");
        PontoModel.atualizar(app(), p);

        TipoRotina volta = abre(TipoRotina.class, paraRotina);
        espera(() -> volta.findViewById(R.id.btnMaterialInsumo).getVisibility() == View.GONE, 15000);
        clica(volta, R.id.btnFInalizarPonto);
        assertEquals("Tem certeza que deseja finalizar o atendimento?", responde(volta, "alert_pergunta", AlertDialog.BUTTON_POSITIVE));
        fixo();
        espera(volta::isFinishing, 15000);
        p = ponto(1101);
        assertEquals(5, p.getSituacao());
        assertEquals(100, p.getSincronizar());
        assertEquals(1, p.getOrdemExecucao());
        assertEquals(String.valueOf(LAT), p.getLatitudeFim());
        assertEquals(1, sp.getQtdeRealizados());
        Ponto copia = ponto(-1101);
        assertEquals(-1, copia.getSituacao());
        assertEquals(1, copia.getRefeito());

        // Refazer ponto: a cópia volta à lista
        RefazerPonto refazer = abre(RefazerPonto.class, null);
        ((ListView) refazer.findViewById(R.id.listaPontos)).performItemClick(null, 0, 0);
        responde(refazer, "refazer_ponto", AlertDialog.BUTTON_POSITIVE);
        assertTrue(refazer.isFinishing());
        assertEquals(1, ponto(-1101).getSituacao());
        assertEquals(4, sp.getQtdeTotal());
        ListaPontos depois = abre(ListaPontos.class, null);
        assertEquals(3, ((ListView) depois.findViewById(R.id.listaPontos)).getAdapter().getCount());

        // Solicitação D-Zero pelo menu: desconhecida → a mensagem do servidor; encontrada → novo ponto
        shadowOf(depois).clickMenuItem(R.id.actionSolDZero);
        NovaSolDZero dZero = proxima(depois, NovaSolDZero.class);
        digita(dZero, R.id.editIdSol, "9999");
        clica(dZero, R.id.btnBuscar);
        espera(() -> "Solicitação D-Zero 9999 não encontrada.".equals(ShadowToast.getTextOfLatestToast()), 15000);
        digita(dZero, R.id.editIdSol, "9001");
        clica(dZero, R.id.btnBuscar);
        espera(dZero::isFinishing, 15000);
        assertEquals("Solicitação registrada com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ponto(9001).getdZero());
        assertEquals(5, sp.getQtdeTotal());

        // o ponto refeito, terminado, é aceito pelo servidor com idSol negativo e refeito 1
        copia = ponto(-1101);
        copia.setSituacao(5);
        copia.setSincronizar(100);
        PontoModel.atualizar(app(), copia);
        AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
        espera(() -> ponto(1101).getSincronizar() == 200, 15000);
        AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
        espera(() -> ponto(-1101).getSincronizar() == 200, 15000);
        Map<String, String> enviado = StubServer.records("syncMovApoio.php").get(1);
        assertEquals("-1101", enviado.get("idSol"));
        assertEquals("1", enviado.get("refeito"));
    }

    @Test
    public void rotaDeInsumosSoColetaInsumosELevaOPontoAFinalizarInsumo() {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 16);
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 15000);
        assertEquals(View.VISIBLE, atividades.findViewById(R.id.boxInsumo).getVisibility());
        assertEquals(View.GONE, atividades.findViewById(R.id.boxEtiquetadora).getVisibility());
        clica(atividades, R.id.btnIniciarOperacao);
        assertEquals("Existem (1) atividades não atendidas.\n\n→ Insumos\n\nDeseja realmente finalizar o atendimento?",
                responde(atividades, "msg_fim_atividade", AlertDialog.BUTTON_NEGATIVE));
        IndexPonto index = chega(concluiAtividades(atividades), 0);
        FinalizarInsumo insumo = iniciaAtendimento(index, FinalizarInsumo.class);
        assertEquals(1601, ((Ponto) insumo.getIntent().getSerializableExtra("ponto")).getIdSol());
        assertEquals(2, ponto(1601).getSituacao());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ocorrenciasEscolhidasComFotoFinalizamOPonto() throws Exception {
        IndexPonto index = chega(listaDaRota(11), 1);
        clica(index, R.id.btnOcorrencia);
        ListaOcorrencias tela = proxima(index, ListaOcorrencias.class);
        assertTrue(index.isFinishing());
        assertEquals(1, tela.getIntent().getIntExtra("origem", 0));
        ListView lv = tela.findViewById(R.id.listaOcorrencia);
        assertEquals(2, lv.getAdapter().getCount()); // tipo 1 do Apoio; o ponto aceita as pedidas pelo cliente

        clica(tela, R.id.btnConfirmarOcorrencia);
        responde(tela, "alert_ocorrencia", AlertDialog.BUTTON_POSITIVE);
        espera(() -> "Escolha pelo menos uma ocorrência".equals(ShadowToast.getTextOfLatestToast()), 5000);
        for (int i = 0; i < 2; i++)
            ((CheckBox) lv.getAdapter().getView(i, null, lv).findViewById(R.id.checkOcorrencia)).performClick();
        clica(tela, R.id.btnConfirmarOcorrencia);
        responde(tela, "alert_ocorrencia", AlertDialog.BUTTON_POSITIVE);
        espera(() -> "Foto Obrigatória!".equals(ShadowToast.getTextOfLatestToast()), 5000);

        clica(tela, R.id.btnFoto);
        FotosActivity fotos = tiraFoto(tela);
        assertEquals(6, fotos.getIntent().getIntExtra("tipoFoto", 0));
        assertEquals(1, fotos.getIntent().getIntExtra("limiteFoto", 0));
        clica(tela, R.id.btnConfirmarOcorrencia);
        responde(tela, "alert_ocorrencia", AlertDialog.BUTTON_POSITIVE);
        fixo();
        espera(tela::isFinishing, 20000);

        Ponto p = ponto(1102);
        assertEquals(5, p.getSituacao());
        assertEquals(100, p.getSincronizar());
        assertEquals(1, p.getIdOcorrencia());
        assertEquals("Local fechado, Cliente cancelou a coleta", p.getOcorrencia());
        assertTrue(p.getOperacaoMobile().endsWith("_" + CELULAR));
        assertEquals(14, p.getHorarioChegada().length());
        assertEquals("1:1", sp.getQtdeRealizados() + ":" + sp.getQtdeOcorrencias());
        assertEquals("1", consulta("SELECT count(*) FROM foto_completa WHERE tipoFoto = 6 AND idSol = 1102"));
        assertEquals(2, ((ListView) abre(ListaPontos.class, null).findViewById(R.id.listaPontos)).getAdapter().getCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pontoFinalPedeOdometroEFotoDoCarroEFechaARota() throws Exception {
        StubServer.list("rotas").get(0).put("rotina_biologico", 0); // a rota 11 só com a rotina de insumos
        ListaPontos lista = listaDaRota(11);
        for (int idSol : new int[]{1101, 1102}) { // os outros pontos já terminados
            Ponto p = ponto(idSol);
            p.setSituacao(5);
            p.setSincronizar(100);
            PontoModel.atualizar(app(), p);
        }
        ListaPontos restante = abre(ListaPontos.class, null);
        TipoRotina rotina = iniciaAtendimento(chega(restante, 0), TipoRotina.class);
        Intent paraRotina = rotina.getIntent();
        espera(() -> rotina.findViewById(R.id.btnMaterialInsumo).getVisibility() == View.GONE, 15000);
        assertEquals(View.GONE, rotina.findViewById(R.id.btnMaterialBiologico).getVisibility());
        assertEquals(View.GONE, rotina.findViewById(R.id.btnFInalizarPonto).getVisibility());
        assertEquals(View.VISIBLE, rotina.findViewById(R.id.btnFinalizarRota).getVisibility());
        assertEquals(View.VISIBLE, rotina.findViewById(R.id.btnTirarFotoCarro).getVisibility());

        clica(rotina, R.id.btnFinalizarRota);
        espera(() -> rotina.getSupportFragmentManager().findFragmentByTag("odo_fim_alert") != null, 5000);
        AlertDialog odo = (AlertDialog) ((DialogFragment) rotina.getSupportFragmentManager().findFragmentByTag("odo_fim_alert")).getDialog();
        ((EditText) odo.findViewById(R.id.editNumObjeto)).setText("1250");
        odo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1250", ponto(1109).getOdometroFinal());

        clica(rotina, R.id.btnFinalizarRota);
        espera(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() == odo), 5000);
        assertContem("Foto de Carro", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());

        clica(rotina, R.id.btnTirarFotoCarro);
        assertEquals(3, tiraFoto(rotina).getIntent().getIntExtra("tipoFoto", 0));
        TipoRotina volta = abre(TipoRotina.class, paraRotina);
        espera(() -> volta.findViewById(R.id.btnMaterialInsumo).getVisibility() == View.GONE, 15000);
        clica(volta, R.id.btnFinalizarRota);
        espera(volta::isFinishing, 20000);
        Ponto fim = ponto(1109);
        assertEquals(5, fim.getSituacao());
        assertEquals(100, fim.getSincronizar());
        assertEquals(14, fim.getHorarioFim().length());
        assertEquals(0, sp.getIdMov());
        assertEquals("100", consulta("SELECT group_concat(DISTINCT sincronizar) FROM historico_localizacao"));
    }
}
