/*
 * Drives FinalizarPonto twice on route 13 through Robolectric. The first pass closes a collection
 * at point 1302, whose local type is set to 6; an AWB is scanned there, and a name and a signature
 * are required. The second pass is a delivery without reading at the NTO point 1309, where an
 * odometer value and a routine-sheet photo are also required. Closing the route at the end checks
 * that the lot collected earlier is recorded as delivered at 1309 without a reading.
 */
package br.com.selteren.cpmtracking.dasa.entrega;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.Percurso.assina;
import static br.com.selteren.cpmtracking.dasa.entrega.Roteiro.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Entrega;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;

/** FinalizarPonto: AWB lido num local tipo 6; no NTO, entrega sem leitura com folha de rotina e odômetro. */
@RunWith(RobolectricTestRunner.class)
public class FinalizarPontoTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    @Test
    public void awbNoLocalTipo6EEntregaSemLeituraComFolhaDeRotinaNoNto() throws Exception {
        // The seed is edited before rota(13) starts the route, so the point the app loads for 1302
        // already has tipoLocal 6.
        pontosDaSemente(13).get(1).put("tipoLocal", 6); // 1302
        ListaPontos pontos = rota(13);
        // The lot is inserted directly, the way Coleta records it, so the later delivery has a
        // pending object to hand over.
        loteColetado(1302, "100000131");

        // A coleta em 1302 passa a FinalizarPonto, como Coleta faz.
        FinalizarPonto coleta = abre(FinalizarPonto.class, new Intent(app(), FinalizarPonto.class)
                .putExtra("ponto", ponto(1302)).putExtra("semLeitura", 0));
        // With tipoLocal 6 the AWB button is expected to be visible.
        assertEquals(View.VISIBLE, coleta.findViewById(R.id.btnAwb).getVisibility());
        coleta.findViewById(R.id.btnAwb).performClick();
        // leitor answers the scan request that the AWB button opened, so the click has to come
        // first.
        leitor(coleta, "AWB123456");
        assertEquals("AWB123456", ((EditText) coleta.findViewById(R.id.editAwb)).getText().toString());
        digita(coleta, R.id.editNome, "Davi");
        clica(coleta, R.id.btnConcluir);
        // Concluding with a name but no signature is refused with this toast, and the screen stays
        // open.
        assertEquals("Assinatura Obrigatório.", ShadowToast.getTextOfLatestToast());
        clica(coleta, R.id.btnAssinar);
        assina(coleta);
        clica(coleta, R.id.btnConcluir);
        assertTrue(coleta.isFinishing());
        Ponto p = ponto(1302);
        assertEquals("AWB123456", p.getAwb());
        assertEquals("Davi", p.getNome());
        // The end time is saved as 14 digits, the same width as the reading times Roteiro writes.
        assertTrue(p.getHorarioFim().matches("\\d{14}"));
        // partes fails unless exactly 10 signature rows exist under the point's operacaoMobile;
        // joined by part number, they must rebuild the stored signature.
        assertEquals(p.getAssinatura(), partes(p.getOperacaoMobile(), false));

        // Both earlier points are marked attended and sent (situacao 5, sincronizar 200) directly
        // in the database instead of through their screens.
        atendido(1301);
        atendido(1302);
        TipoRotina tipo = atende(pontos, 1309);
        Entrega entrega = material(tipo, Entrega.class);
        assertTrue(((Toolbar) entrega.findViewById(R.id.toolbar)).getMenu().findItem(R.id.actionEntregaSemLeitura).isVisible());
        shadowOf(entrega).clickMenuItem(R.id.actionEntregaSemLeitura);
        sim();
        FinalizarPonto fim = proxima(entrega, FinalizarPonto.class);
        digita(fim, R.id.editOdometro, "1200");
        digita(fim, R.id.editNome, "Eva");
        clica(fim, R.id.btnAssinar);
        assina(fim);
        clica(fim, R.id.btnConcluir);
        // Odometer, name and signature are not enough: without the routine-sheet photo the
        // delivery is refused.
        assertEquals("Não é possível finalizar. Folha de rotina obrigatória", ShadowToast.getTextOfLatestToast());
        clica(fim, R.id.btnFotoFolhaRotina);
        foto(fim);
        clica(fim, R.id.btnConcluir);
        assertTrue(fim.isFinishing());
        Ponto nto = ponto(1309);
        assertEquals("1200", nto.getOdometroFinal());
        assertEquals(nto.getAssinatura(), partes(nto.getOperacaoMobile(), false));
        // The routine sheet is stored in 10 parts under the same operacaoMobile key as the
        // signature.
        assertEquals(nto.getFolhaRotina(), partes(nto.getOperacaoMobile(), true));

        // Sem leitura: ao fechar a rota, o lote pendente é entregue no NTO.
        fotoDoCarro(tipo);
        int mov = idMov();
        // After the route-close confirmation, fecha returns point 1309, read from the TipoRotina
        // intent.
        assertEquals(5, fecha(tipo, R.id.btnFinalizarRota).getSituacao());
        Objeto lote = ObjetoModel.getObjetoByNumObjeto(app(), "100000131", mov);
        // Once the route is closed, the lot reads situacao 20, is flagged semLeitura and is tied
        // to delivery point 1309.
        assertEquals(20, lote.getSituacao());
        assertEquals(1, lote.getSemLeitura());
        assertEquals(1309, lote.getIdSolEntrega());
    }
}
