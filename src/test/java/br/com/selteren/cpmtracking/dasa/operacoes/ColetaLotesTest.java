/*
 * Drives the lot-collection screen of support point 1101 on route 11 under Robolectric, using the
 * inherited Coletor helpers to reach the screen, run the scanner and camera, fill the label form
 * and read the app database. Each test reads or types a label, or collects without one, and
 * answers the temperature form. It then attaches a photo and checks the rows written to objetos,
 * foto and foto_completa against the screen counter. Context-menu actions go through menuDaLinha,
 * which needs the row already bound to a view holder in the list.
 */
package br.com.selteren.cpmtracking.dasa.operacoes;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.util.*;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;

/** Coleta de lotes (ponto de apoio 1101 da rota 11). */
@RunWith(RobolectricTestRunner.class)
public class ColetaLotesTest extends Coletor {

    /** Escolhe a ação no menu de contexto que o adapter monta para a linha. */
    static void menuDaLinha(Coleta coleta, int pos, int acao) {
        // A real menu filled by the row view's own createContextMenu makes the adapter build the
        // items, instead of the test inventing a MenuItem.
        ContextMenuBuilder menu = new ContextMenuBuilder(coleta);
        ((RecyclerView) coleta.findViewById(R.id.listaObjetos)).findViewHolderForAdapterPosition(pos).itemView.createContextMenu(menu);
        MenuItem item = menu.findItem(acao);
        // The order asserted equal to pos ties the chosen item to that row, so a menu built for
        // the wrong row fails here.
        assertEquals(pos, item.getOrder());
        coleta.onContextItemSelected(item);
        // Lets the main looper run the update or deletion and the list refresh before the caller
        // queries the database.
        idle();
    }

    @Test
    public void loteLidoPelaCameraComTemperaturaEFotoVaiAoFimDoPonto() throws Exception {
        // Takes the full path from the route list through TipoRotina, so the title checked next is
        // the one this path sets.
        Coleta coleta = material(tipoRotina(listaPontos(11), 1101), Coleta.class);
        assertEquals("Coleta de Lotes", coleta.getSupportActionBar().getTitle());

        // The read button starts the scanner for a result; captura answers it with a Code128 image
        // of "100001".
        clica(coleta, R.id.btnLeitura);
        captura(coleta, codigo("100001"));
        // Null keeps the scanned number, with temperature 4.5 and spinner position 3, which the
        // stored row shows as type 3, Refrigerado. The label field is then disabled, so a scanned
        // label cannot be edited.
        AlertDialog form = etiqueta(null, "4.5", 3, false);
        assertFalse(form.findViewById(R.id.editEtiqueta).isEnabled());
        // Confirming the form requests a photo, answered with the plain blue bitmap.
        captura(coleta, foto());

        List<String> obj = consulta("SELECT numObjeto, idSol, tipo, situacao, codLeitura, semEtiqueta, temperatura, "
                + "idTipoTemperatura, tipoTemperatura, temperaturaRecusada, operacaoMobileObjeto FROM objetos");
        // Column 10 is operacaoMobileObjeto, which the app generates, so it is read back and
        // reused in the expected row and in both photo queries.
        String op = obj.get(0).split("\\|")[10];
        assertEquals(List.of("100001|1101|2|10|1|0|4.5|3|Refrigerado|0|" + op), obj);
        List<String> completa = consulta("SELECT numObjeto, foto FROM foto_completa WHERE operacaoMobile = ?", op);
        List<String> partes = consulta("SELECT foto FROM foto WHERE operacaoMobile = ? AND numObjeto = '100001' "
                + "AND situacao = 1 ORDER BY parte", op);
        // More than one part shows the photo was split; the next assert requires foto_completa to
        // hold the parts with situacao 1 joined in parte order.
        assertTrue(partes.size() > 1);
        assertEquals(List.of("100001|" + String.join("", partes)), completa);
        assertEquals("1", texto(coleta, R.id.textQtdeRealizados));

        // o toque na linha mostra a foto da leitura
        ((RecyclerView) coleta.findViewById(R.id.listaObjetos)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The tap only opens the photo dialog once the looper has run the click handler.
        idle();
        AlertDialog fotoDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("100001", shadowOf(fotoDialog).getTitle().toString());
        assertNotNull(((ImageView) fotoDialog.findViewById(R.id.imgFoto)).getDrawable());

        clica(coleta, R.id.btnFinalizarColeta);
        Intent prox = shadowOf(coleta).getNextStartedActivity();
        assertEquals(FinalizarPonto.class.getName(), prox.getComponent().getClassName());
        assertEquals(1101, ((Ponto) prox.getSerializableExtra("ponto")).getIdSol());
    }

    @Test
    public void digitadoSemEtiquetaCongeladoEExcluido() throws Exception {
        // Shortcut that opens Coleta directly with the Ponto the route load stored for idSol 1101.
        Coleta coleta = abrePonto(11, 1101, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // Recusa true with a null temperature leaves the temperature fields untouched, giving
        // temperaturaRecusada 1 and an empty temperatura in the first expected row.
        etiqueta("100002", null, 0, true);
        captura(coleta, foto());
        shadowOf(coleta).clickMenuItem(R.id.actionColetaSemEtiqueta);
        AlertDialog form = etiqueta(null, "20", 1, false);
        assertEquals("SEM ETIQUETA", ((TextView) form.findViewById(R.id.editEtiqueta)).getText().toString());
        captura(coleta, foto());

        // The CASE replaces the generated number of the label-less object with SEM so the expected
        // list is fixed. Rows in _id order are the typed label (codLeitura 2, refused) and then
        // the label-less one at 20 degrees.
        assertEquals(List.of("100002|2|1|0||0", "SEM|0|0|1|20|0"), consulta("SELECT CASE semEtiqueta WHEN 1 THEN 'SEM' "
                + "ELSE numObjeto END, codLeitura, temperaturaRecusada, semEtiqueta, temperatura, ocorrMaterial FROM objetos ORDER BY _id"));
        String semEtiqueta = consulta("SELECT numObjeto FROM objetos WHERE semEtiqueta = 1").get(0);
        assertTrue(semEtiqueta.startsWith("9999"));

        // List position 1 is the label-less object, the one whose ocorrMaterial becomes 1.
        menuDaLinha(coleta, 1, R.id.actionCongelado);
        assertEquals("1", consulta("SELECT ocorrMaterial FROM objetos WHERE semEtiqueta = 1").get(0));
        // Deleting row 0 removes 100002 together with its foto and foto_completa rows, leaving
        // only the generated number in each table.
        menuDaLinha(coleta, 0, R.id.actionDeletar);
        assertEquals(List.of(semEtiqueta), consulta("SELECT numObjeto FROM objetos"));
        assertEquals(List.of(semEtiqueta), consulta("SELECT DISTINCT numObjeto FROM foto"));
        assertEquals(List.of(semEtiqueta), consulta("SELECT numObjeto FROM foto_completa"));
        assertEquals("1", texto(coleta, R.id.textQtdeRealizados));
    }

    @Test
    public void etiquetaInvalidaRepetidaOuSemTemperaturaNaoColeta() throws Exception {
        Coleta coleta = abrePonto(11, 1101, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // The hyphen fails the letters-and-digits rule. No capture screen is requested, so no
        // object or photo is started.
        etiqueta("10-01", "5", 1, false);
        assertEquals("Etiqueta inválida! A etiqueta deve ter apenas letras e números.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertNull(shadowOf(coleta).peekNextStartedActivity());

        // sem temperatura o formulário fica aberto
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // An empty temperature neither closes the form nor requests a photo; the same dialog is
        // answered again below with null, keeping the typed 100003.
        assertTrue(etiqueta("100003", "", 0, false).isShowing());
        assertEquals("Informe a temperatura e o tipo, ou marque a recusa.", ShadowToast.getTextOfLatestToast());
        etiqueta(null, "5", 1, false);
        captura(coleta, foto());

        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // A second read of 100003 is refused before any capture. Only the first row, with
        // temperature 5, stays in objetos.
        etiqueta("100003", "6", 1, false);
        assertEquals("Número já coletado. Tente novamente.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(coleta).peekNextStartedActivity());
        assertEquals(List.of("100003|5"), consulta("SELECT numObjeto, temperatura FROM objetos"));
    }
}
