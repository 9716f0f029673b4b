package br.com.selteren.cpmtracking.dasa.operacoes;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.operacoes.Coletor.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.AtribuiItemCaixaPublico;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.ColetaCaixaPublico;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

/** Caixas do público (rota 15): registradas antes dos pontos, recebem os lotes de cada ponto coletado. */
@RunWith(RobolectricTestRunner.class)
public class CaixaPublicoTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    @SuppressWarnings("unchecked")
    static void pontoSemConsolidacao(int idRota, int idSol) {
        for (Map<String, Object> rota : StubServer.list("rotas"))
            if (((Number) rota.get("id_rota")).intValue() == idRota)
                for (Map<String, Object> p : (List<Map<String, Object>>) rota.get("pontos"))
                    if (((Number) p.get("idSol")).intValue() == idSol)
                        p.put("coletaCaixaPonto", 0);
    }

    @Test
    public void caixaRegistradaRecebeOsLotesDoPontoQueFecha() throws Exception {
        // os lotes do ponto 1501 vão à Coleta (sem consolidação em caixas no ponto)
        pontoSemConsolidacao(15, 1501);
        ListaPontos lista = listaPontos(15);
        ColetaCaixaPublico publico = proxima(lista, ColetaCaixaPublico.class);
        clica(publico, R.id.btnLeitura);
        captura(publico, codigo("CXP01"));
        etiqueta(null, "-10", 2, false);
        assertEquals(List.of("CXP01|-10|Congelado"), consulta("SELECT numCaixa, temperatura, tipoTemperatura FROM caixa_publico"));
        assertEquals(List.of("Vazio|CXP01"), consulta("SELECT numObjeto, numCaixa FROM objetos"));
        shadowOf(publico).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CXP01", "-9", 2, false);
        assertEquals("Caixa já registrada. Utilize outro número.", ShadowToast.getTextOfLatestToast());
        clica(publico, R.id.btnFinalizar);
        assertEquals(1, new SharedUtils(app()).getColetaCaixaPublico());
        assertTrue(publico.isFinishing());

        TipoRotina tipo = tipoRotina(lista, 1501);
        Intent intentTipo = tipo.getIntent();
        Coleta coleta = material(tipo, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("400001", "-12", 2, false);
        captura(coleta, foto());
        clica(coleta, R.id.btnFinalizarColeta);

        FinalizarPonto fim = proxima(coleta, FinalizarPonto.class);
        digita(fim, R.id.editNome, "Ana Recepção");
        clica(fim, R.id.btnAssinar);
        Intent pedido = shadowOf(fim).getNextStartedActivityForResult().intent;
        Assinatura pad = abre(Assinatura.class, pedido);
        View quadro = pad.findViewById(R.id.quadroAssinatura);
        long t = SystemClock.uptimeMillis();
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
        clica(pad, R.id.btnConfirmar);
        shadowOf(fim).receiveResult(pedido, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        clica(fim, R.id.btnConcluir);
        assertTrue(fim.isFinishing());

        // de volta ao TipoRotina, o fim do ponto o guarda na situação 3 e passa a atribuir os lotes
        limpa();
        TipoRotina volta = abre(TipoRotina.class, intentTipo);
        espera(() -> volta.findViewById(R.id.btnFInalizarPonto).isEnabled(), 5000);
        clica(volta, R.id.btnFInalizarPonto);
        sim();
        AtribuiItemCaixaPublico atribui = proxima(volta, AtribuiItemCaixaPublico.class);
        assertEquals(List.of("3|0"), consulta("SELECT situacao, sincronizar FROM pontos WHERE idSol = 1501"));
        assertTrue(((TextView) atribui.findViewById(R.id.textInfo)).getText().toString().contains("Lotes: 1"));
        // a lista de pontos, voltando à frente, também leva o ponto que ficou na situação 3 a atribuir
        ListaPontos depois = abre(ListaPontos.class, null);
        Intent outra = shadowOf(depois).getNextStartedActivity();
        assertEquals(AtribuiItemCaixaPublico.class.getName(), outra.getComponent().getClassName());
        assertEquals(1501, ((Ponto) outra.getSerializableExtra("ponto")).getIdSol());
        ListView caixas = atribui.findViewById(R.id.listaCaixas);
        caixas.performItemClick(null, 0, 0);
        sim();

        assertEquals(List.of("400001|CXP01|Congelado"), consulta("SELECT numObjeto, numCaixa, tipoTemperaturaCaixa FROM objetos"));
        assertEquals(List.of("5|100"), consulta("SELECT situacao, sincronizar FROM pontos WHERE idSol = 1501"));
        assertEquals(1, consulta("SELECT _id FROM pontos WHERE idSol = -1501 AND refeito = 1").size());
        assertEquals(List.of("2|100"), consulta("SELECT DISTINCT situacao, sincronizar FROM foto WHERE numObjeto = '400001'"));
        assertEquals(List.of("10|100"), consulta("SELECT COUNT(*), MIN(sincronizar) FROM assinatura_ponto WHERE idSol = 1501"));
        assertTrue(atribui.isFinishing());
    }
}
