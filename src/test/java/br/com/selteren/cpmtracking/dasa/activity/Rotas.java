/*
 * Static steps shared by this package's route tests, built on Aparelho's calls: picking a route,
 * answering dialog fragments by tag, filling the start form, finishing activities, arriving at a
 * point, taking a photo through CameraActivity and reading the local database. Most steps wait
 * with espera until the screen is ready, then call idle, so queued work has run before the caller
 * asserts. confirmaInicio and chega end with fixo, so the GPS position the screen asked for after
 * the confirmation arrives then.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.database.sqlite.*;
import android.graphics.*;
import android.location.*;
import android.widget.*;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.robolectric.shadows.*;

import br.com.selteren.cpmtracking.dasa.*;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;
import br.com.selteren.cpmtracking.dasa.utils.*;

/** Passos das rotas e dos pontos, para os testes deste pacote. */
final class Rotas {

    /**
     * Tests compare sent and stored latitudes against this value; the longitude stays the literal
     * -46.6333 in both fixo and RotaTest.
     */
    static final double LAT = -23.5505;

    /** Um fixo do GPS para quem pediu atualizações. */
    static void fixo() {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(LAT);
        l.setLongitude(-46.6333);
        l.setTime(System.currentTimeMillis());
        // The fix goes through the shadow LocationManager, so only listeners that already asked
        // for updates receive it; idle then lets them run.
        shadowOf((LocationManager) app().getSystemService(LocationManager.class)).simulateLocation(l);
        idle();
    }

    static void escolhe(ListaRotas lista, int idRota) {
        ListView lv = lista.findViewById(R.id.listaRota);
        // Waits up to 15000 for a non-empty adapter, then taps every row whose idRota matches; if
        // none matches, nothing is tapped.
        espera(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 15000);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Rota) lv.getAdapter().getItem(i)).getIdRota() == idRota)
                tocaLinha(lv, i);
        idle();
    }

    static String nomeDa(Intent it) {
        // Needs an explicit intent: a null intent or one without a component throws
        // NullPointerException.
        return it.getComponent().getClassName();
    }

    /** Responde (AlertDialog.BUTTON_*) ao diálogo desta tag; devolve a sua mensagem. */
    static String responde(AppCompatActivity tela, String tag, int botao) {
        // The message is read before the button is clicked, since clicking dismisses the dialog.
        espera(() -> tela.getSupportFragmentManager().findFragmentByTag(tag) != null, 15000);
        AlertDialog d = (AlertDialog) ((DialogFragment) tela.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(botao).performClick();
        idle();
        return msg;
    }

    /** Odômetro e placa, confirmação do início e um fixo do GPS. */
    static void confirmaInicio(InicioRota inicio, String odometro, String placa) {
        digita(inicio, R.id.editOdometro, odometro);
        digita(inicio, R.id.editPlaca, placa);
        clica(inicio, R.id.btnEnviar);
        // Accepts the confirmation dialog that pergunta returns, then idle lets the start request
        // run before fixo sends the position.
        pergunta().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        fixo();
    }

    /** As atividades da rota concluídas (pendências aceitas); devolve a lista de pontos carregada. */
    static ListaPontos concluiAtividades(Atividades atividades) {
        // Waits for either the enabled button or an activity the screen already started on its
        // own; peek does not consume the intent, so proxima can still take it.
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled()
                || shadowOf(atividades).peekNextStartedActivity() != null, 15000);
        if (shadowOf(atividades).peekNextStartedActivity() == null) {
            clica(atividades, R.id.btnIniciarOperacao);
            // The msg_etiqueta_off dialog is only answered for operation type 1; for other types
            // only msg_fim_atividade follows.
            if (new SharedUtils(app()).getTipoOperacao() == 1)
                responde(atividades, "msg_etiqueta_off", AlertDialog.BUTTON_POSITIVE);
            responde(atividades, "msg_fim_atividade", AlertDialog.BUTTON_POSITIVE);
        }
        return roteiroCarregado(proxima(atividades, ListaPontos.class));
    }

    /** Toca o ponto, confirma a chegada com um fixo; devolve o IndexPonto. */
    static IndexPonto chega(ListaPontos lista, int posicao) {
        tocaLinha(((ListView) lista.findViewById(R.id.listaPontos)), posicao);
        responde(lista, "alert_chegada_local", AlertDialog.BUTTON_POSITIVE);
        fixo();
        return proxima(lista, IndexPonto.class);
    }

    /** Na tela de fotos aberta pela atual, uma foto pela câmera do aparelho. */
    static FotosActivity tiraFoto(Activity atual) throws Exception {
        FotosActivity fotos = proxima(atual, FotosActivity.class);
        clica(fotos, R.id.btnTirarFoto);
        // The same request intent opens CameraActivity and is handed back with the camera's
        // result, the way the result of startActivityForResult is matched.
        Intent pedido = shadowOf(fotos).getNextStartedActivityForResult().intent;
        CameraActivity camera = abre(CameraActivity.class, pedido);
        CameraDoAparelho.responder(camera, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(fotos).receiveResult(pedido, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();
        return fotos;
    }

    static String consulta(String sql) {
        // A new DataBase helper per call; the finally block closes it even when the query throws.
        // stringForQuery returns the first column of the first row and throws SQLiteDoneException
        // when there are no rows.
        SQLiteDatabase db = new DataBase(app()).getReadableDatabase();
        try {
            return DatabaseUtils.stringForQuery(db, sql, null);
        } finally {
            db.close();
        }
    }

    static void assertContem(String esperado, CharSequence texto) {
        // String.valueOf turns a null text into "null", so a null fails with the message instead
        // of a NullPointerException.
        assertTrue("'" + texto + "' sem '" + esperado + "'", String.valueOf(texto).contains(esperado));
    }
}
