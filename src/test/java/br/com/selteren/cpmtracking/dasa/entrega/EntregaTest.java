/*
 * Plays through delivery at point 1709 of route 17 with Robolectric and the stub server. Lots and
 * a box are collected first, then the Entrega screen takes codes read by hand or by the reader,
 * FinalizarPonto records odometer, name and signature, and closing the route sends the delivered
 * items. The second test edits labels and finalizes an item with an occurrence from
 * ListaObjetosColetados, then checks that the delivery list reloads. Helpers from Aparelho,
 * Percurso and Roteiro open screens, fill fields, answer dialogs and fetch rows by code.
 */
package br.com.selteren.cpmtracking.dasa.entrega;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.Percurso.assina;
import static br.com.selteren.cpmtracking.dasa.entrega.Roteiro.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Entrega;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.ListaObjetosColetados;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import stub.server.StubServer;

/** Entrega no NTO da rota mista (lotes coletados em 1701, a caixa CX170201 com o lote 100000171 em 1702). */
@RunWith(RobolectricTestRunner.class)
public class EntregaTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /**
     * Marks each lot and the box as collected, then marks points 1701 and 1702 attended, so the
     * delivery at 1709 finds them pending.
     */
    private static void coletas(String... lotes) {
        for (String lote : lotes)
            loteColetado(1701, lote);
        caixaColetada("CX170201");
        atendido(1701);
        atendido(1702);
    }

    /**
     * Opens manual entry from the menu and types the code.
     */
    private static void digitada(Entrega tela, String codigo) {
        shadowOf(tela).clickMenuItem(R.id.actionLeituraManual);
        etiqueta(codigo);
    }

    private static String texto(Entrega tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    @Test
    public void ntoEntregaCaixaELotesLidosEFechaARota() throws Exception {
        ListaPontos pontos = rota(17);
        coletas("100000175", "100000176");
        TipoRotina tipo = atende(pontos, 1709);
        Entrega entrega = material(tipo, Entrega.class);
        // Three are pending: the two lots and the box, because the box's lot 100000171 is not
        // counted on its own.
        assertEquals("3", texto(entrega, R.id.textQtdePendentes));
        digitada(entrega, "100000171");
        // A lot inside a box is refused on its own, and the box label has to be read instead.
        assertEquals("Este lote está na caixa CX170201. Leia a etiqueta da caixa.", ShadowToast.getTextOfLatestToast());
        clica(entrega, R.id.btnLeitura);
        leitor(entrega, "CX170201");
        digitada(entrega, "100000175");
        // A repeated code and an unknown code are both refused with a toast and leave the pending
        // count unchanged.
        digitada(entrega, "100000175");
        assertEquals("Este código já foi entregue.", ShadowToast.getTextOfLatestToast());
        digitada(entrega, "100000999");
        assertEquals("Código não encontrado entre os itens coletados.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(entrega, R.id.textQtdePendentes));
        Objeto daCaixa = objeto("100000171"), lote = objeto("100000175");
        assertEquals(20, daCaixa.getSituacao());
        assertEquals(1, daCaixa.getTipo());
        assertEquals(1709, daCaixa.getIdSolEntrega());
        assertTrue(daCaixa.getDtLeituraEntrega().matches("\\d{14}"));
        // The lot delivered through the box read by the reader gets codLeituraEntrega 1, and the
        // lot typed by hand gets 2.
        assertEquals(1, daCaixa.getCodLeituraEntrega());
        assertEquals(2, lote.getCodLeituraEntrega());

        // Volta sem entregar o 100000176: com a foto do carro, a rota ainda não fecha.
        entrega.finish();
        fotoDoCarro(tipo);
        // The warning still lists pending collected objects because 100000176 has not been
        // delivered.
        String aviso = finaliza(tipo, R.id.btnFinalizarRota);
        assertTrue(aviso, aviso.contains("objetos coletados que estão pendentes"));
        entrega = material(tipo, Entrega.class);
        digitada(entrega, "100000176");
        clica(entrega, R.id.btnFinalizarEntrega);
        FinalizarPonto fim = proxima(entrega, FinalizarPonto.class);
        digita(fim, R.id.editOdometro, "999");
        digita(fim, R.id.editNome, "Carla");
        clica(fim, R.id.btnAssinar);
        assina(fim);
        clica(fim, R.id.btnConcluir);
        assertEquals("Odometro final não pode ser menor que odometro inicial", ((EditText) fim.findViewById(R.id.editOdometro)).getError());
        // 1500 passes the check that rejected 999, so the starting odometer lies between the two.
        digita(fim, R.id.editOdometro, "1500");
        clica(fim, R.id.btnConcluir);
        assertTrue(fim.isFinishing());
        Ponto nto = ponto(1709);
        assertEquals("1500", nto.getOdometroFinal());
        // The signature stored on the point must equal what partes rebuilds for the point's
        // operacaoMobile.
        assertEquals(nto.getAssinatura(), partes(nto.getOperacaoMobile(), false));

        assertEquals(5, fecha(tipo, R.id.btnFinalizarRota).getSituacao());
        assertEquals(0, idMov()); // rota encerrada
        // Running the send job once posts to syncMovPrivado.php, whose itens field is a JSON
        // string with an itens array of the three delivered objects, each of type E with
        // idSolEntrega 1709.
        AgendadorDoAparelho.roda(EnviaPontoJobService.class, 1);
        espera(() -> !StubServer.records("syncMovPrivado.php").isEmpty(), 10000);
        JSONArray itens = new JSONObject(StubServer.records("syncMovPrivado.php").get(0).get("itens")).getJSONArray("itens");
        assertEquals(3, itens.length());
        for (int i = 0; i < 3; i++)
            assertEquals("E1709", itens.getJSONObject(i).getString("tipo") + itens.getJSONObject(i).getInt("idSolEntrega"));
    }

    /** Toca a linha com este texto e escolhe no menu: 1 editar, 2 finalizar com ocorrência. */
    private static void linha(RecyclerView lista, String texto, int acao) {
        // Lets pending UI work finish so that view holders exist, taps every row with the text and
        // fires the menu item on the popup's listener. Action 2 then selects position 1 in the
        // occurrence spinner and confirms, while action 1 only confirms the edit.
        idle();
        for (int i = 0; i < lista.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder vh = lista.findViewHolderForAdapterPosition(i);
            if (((TextView) vh.itemView.findViewById(R.id.textCodigo)).getText().toString().equals(texto)) {
                vh.itemView.performClick();
                PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(acao));
                idle();
            }
        }
        if (acao == 2) {
            ((Spinner) pergunta().findViewById(R.id.spinnerOcorrencias)).setSelection(1);
            sim();
        } else {
            sim(); // confirma a edição
        }
    }

    /** O erro que a tela mostra (showErro) depois do trabalho em segundo plano. */
    private static String erro() {
        // Waits up to 5 seconds for a dialog titled "Erro" and returns its message.
        espera(() -> ShadowDialog.getLatestDialog() != null && "Erro".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()), 5000);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void pendentesDeEntregaEditaEtiquetasEFinalizaComOcorrencia() {
        rota(17);
        coletas("100000175", "100000178");
        // Opens Entrega directly with point 1709 instead of going through the route screens.
        Entrega entrega = abre(Entrega.class, new Intent(app(), Entrega.class).putExtra("ponto", ponto(1709)));
        shadowOf(entrega).clickMenuItem(R.id.actionObjetosEntrega);
        ListaObjetosColetados pendentes = proxima(entrega, ListaObjetosColetados.class);
        RecyclerView lista = pendentes.findViewById(R.id.listaObjetos);
        assertEquals(3, lista.getAdapter().getItemCount());

        // The follow-up prompt answered yes picks manual entry, and typing a code that was already
        // collected is refused.
        linha(lista, "Lote: 100000175", 1);
        sim(); // Manual
        etiqueta("100000178");
        assertEquals("O Código 100000178 já foi coletado.", erro());
        linha(lista, "Lote: 100000175", 1);
        sim();
        etiqueta("100000177");
        // The new code replaces 100000175, and the row keeps the old code in codBarrasEdicao
        // together with an occurrence text.
        espera(() -> objeto("100000177") != null, 5000);
        assertEquals("100000175", objeto("100000177").getCodBarrasEdicao());
        assertEquals("Lote lido incorretamente", objeto("100000177").getOcorrEdicao());
        linha(lista, "Caixa: CX170201", 1);
        // Answering no picks the reader, and renaming the box moves its lot 100000171 to the new
        // box number.
        nao(); // Código de barras
        leitor(pendentes, "CX170299");
        espera(() -> objeto("100000171").getNumCaixa().equals("CX170299"), 5000);
        assertEquals("CX170201", objeto("100000171").getCodBarrasEdicao());

        linha(lista, "Lote: 100000177", 2);
        // The edited lot cannot be finalized with an occurrence, but 100000178 can: it goes to
        // situacao 20 with the occurrence flag and leaves the list.
        assertEquals("Este item não pode ser finalizado com ocorrência.", erro());
        linha(lista, "Lote: 100000178", 2);
        espera(() -> lista.getAdapter().getItemCount() == 2, 5000);
        Objeto finalizado = objeto("100000178");
        assertEquals(20, finalizado.getSituacao());
        assertEquals(1, finalizado.getFinalizadoComOcorrencia());
        assertEquals(1709, finalizado.getIdSolEntrega());
        assertTrue(finalizado.getDtLeituraEntrega(), finalizado.getDtLeituraEntrega().matches("\\d{14}"));

        // De volta à entrega, a lista recarrega.
        pendentes.finish();
        // Robolectric does not deliver activity results by itself, so the test passes the pending
        // list's result to Entrega to trigger the reload.
        shadowOf(entrega).receiveResult(shadowOf(entrega).getNextStartedActivityForResult().intent,
                shadowOf(pendentes).getResultCode(), null);
        // The finalized lot shows with its occurrence label, and the pending count drops to 2.
        assertEquals("Lote 100000178 (Etiqueta danificada)", ((ListView) entrega.findViewById(R.id.listaObjetos)).getAdapter().getItem(0));
        assertEquals("2", texto(entrega, R.id.textQtdePendentes));
    }
}
