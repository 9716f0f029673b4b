package br.com.selteren.cpmtracking.dasa.activity;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.activity.Rotas.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.insumo.ColetaInsumo;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.ColetaCaixaPublico;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.activity.CheckListFrota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RotaTest {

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

        assertContem("formulário de frota", responde(lista, "formFrota", AlertDialog.BUTTON_NEGATIVE));
        assertEquals(1, StubServer.records("buscaVersao.php").size());
        assertEquals(1, StubServer.records("buscaRotas.php").size());
        assertEquals(7, ((ListView) lista.findViewById(R.id.listaRota)).getAdapter().getCount());

        escolhe(lista, 11); // formulário do dia pendente: a rota comum espera o checklist
        assertEquals(CheckListFrota.class.getName(), shadowOf(lista).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(FormularioModel.getFormularioIniciado(app()));

        escolhe(lista, 14); // rota de devolução (classificação 4) segue sem o formulário
        InicioRota inicio = proxima(lista, InicioRota.class);
        assertTrue(lista.isFinishing());
        assertEquals("Hub Barueri", ((android.widget.TextView) inicio.findViewById(R.id.textNomeRota)).getText().toString());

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

        // relógio do aparelho longe do servidor → idMov -1
        StubServer.data("relogio").put("deslocamentoMinutos", 120);
        InicioRota inicio = abre(InicioRota.class, paraInicio);
        confirmaInicio(inicio, "1000", "ABC1D23");
        InformarDataHora dataHora = proxima(inicio, InformarDataHora.class);
        clica(dataHora, R.id.btnVoltar);
        assertEquals(IndexApps.class.getName(), shadowOf(dataHora).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, sp.getIdMov());

        // rota que o servidor não reconhece para este celular → idMov 0
        StubServer.data("relogio").put("deslocamentoMinutos", 0);
        Map<String, Object> rota15 = StubServer.list("rotas").get(4);
        rota15.put("idBase", 2);
        inicio = abre(InicioRota.class, paraInicio);
        confirmaInicio(inicio, "1000", "ABC1D23");
        espera(() -> "Erro ao iniciar rota. Tente Novamente".equals(ShadowToast.getTextOfLatestToast()), 20000);
        assertFalse(inicio.isFinishing());

        rota15.put("idBase", 1);
        confirmaInicio(inicio, "1000", "ABC1D23");
        Atividades atividades = proxima(inicio, Atividades.class);
        Map<String, String> enviado = StubServer.records("inicioRota_v5.php").get(2);
        assertEquals(String.valueOf(LAT), enviado.get("latIni"));
        assertEquals("ABC1D23", enviado.get("placa"));
        assertEquals("João Silva", enviado.get("entregador"));
        assertEquals(1001, sp.getIdMov());
        assertEquals(15, sp.getIdRota());
        assertEquals(5, sp.getTipoOperacao());
        assertEquals("1000", sp.getOdometroInicial());
        assertEquals("1001:0:1:" + LAT, consulta("SELECT idMov||':'||idSol||':'||tipoGps||':'||latitude FROM historico_localizacao"));

        // sem insumos nem apoio, as atividades passam direto à lista de pontos, que na rota de
        // caixas do público pede primeiro a coleta das caixas
        ListaPontos pontos = proxima(atividades, ListaPontos.class);
        assertEquals(ColetaCaixaPublico.class.getName(), shadowOf(pontos).getNextStartedActivity().getComponent().getClassName());
        shadowOf(pontos).clickMenuItem(R.id.actionCaixasPublico);
        assertEquals(ColetaCaixaPublico.class.getName(), shadowOf(pontos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void atividadesDaRotaDeApoioAntesDosPontos() {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 15000);
        for (int box : new int[]{R.id.boxInsumo, R.id.boxEtiquetadora, R.id.boxCaixaDanificada})
            assertEquals(View.VISIBLE, atividades.findViewById(box).getVisibility());
        atividades.findViewById(R.id.boxInsumo).performClick();
        assertEquals(ColetaInsumo.class.getName(), shadowOf(atividades).getNextStartedActivity().getComponent().getClassName());

        clica(atividades, R.id.btnIniciarOperacao);
        responde(atividades, "msg_etiqueta_off", AlertDialog.BUTTON_POSITIVE);
        assertContem("Existem (3) atividades", responde(atividades, "msg_fim_atividade", AlertDialog.BUTTON_POSITIVE));
        Intent it = shadowOf(atividades).getNextStartedActivity();
        assertEquals(ListaPontos.class.getName(), it.getComponent().getClassName());
        assertTrue(it.getBooleanExtra("inicioRota", false));
        assertFalse(sp.getIniciarAtividades());
        assertTrue(sp.getEtiquetadoras() && sp.getFotoCaixaDanificada() && sp.getColetaMaterialInsumo());
    }
}
