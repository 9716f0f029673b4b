package br.com.selteren.cpmtracking.dasa.operacoes;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.*;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import br.com.selteren.cpmtracking.dasa.CameraDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.*;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

/** Coleta de material nos testes: o caminho até o ponto, o leitor, a câmera, os diálogos e o banco. */
abstract class Coletor {

    private static Dialog respondido;

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /** Rota iniciada (atividades encerradas) e roteiro carregado na lista de pontos. */
    static ListaPontos listaPontos(int idRota) {
        Activity atv = iniciaRota(logaJoao(), idRota);
        espera(() -> shadowOf(atv).peekNextStartedActivity() != null || atv.findViewById(R.id.btnIniciarOperacao).isEnabled(), 10000);
        if (shadowOf(atv).peekNextStartedActivity() == null) {
            clica(atv, R.id.btnIniciarOperacao);
            sim(); // etiquetas off-line conferidas (apoio)
            sim();
        }
        return roteiroCarregado(proxima(atv, ListaPontos.class));
    }

    static Ponto ponto(int idSol) {
        return PontoModel.getPontoByIdIdMovAndIdSol(app(), new SharedUtils(app()).getIdMov(), idSol);
    }

    /** Da lista: chegada ao ponto e início do atendimento. */
    static TipoRotina tipoRotina(ListaPontos lista, int idSol) {
        ListView lv = lista.findViewById(R.id.listaPontos);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Ponto) lv.getAdapter().getItem(i)).getIdSol() == idSol)
                tocaLinha(lv, i);
        sim();
        IndexPonto ip = proxima(lista, IndexPonto.class);
        clica(ip, R.id.btnIniciarAtendimento);
        sim();
        return proxima(ip, TipoRotina.class);
    }

    /** O botão de material do TipoRotina e a tela que ele abre. */
    static <T extends Activity> T material(TipoRotina tr, Class<T> tela) {
        clica(tr, R.id.btnMaterialBiologico);
        T t = proxima(tr, tela);
        limpa();
        return t;
    }

    /** Atalho: a tela a que o app leva o ponto, aberta com o ponto que o roteiro gravou. */
    static <T extends Activity> T abrePonto(int idRota, int idSol, Class<T> tela) {
        listaPontos(idRota);
        limpa();
        return abre(tela, new Intent(app(), tela).putExtra("ponto", ponto(idSol)));
    }

    /** Esquece as telas já abertas (a fila do Robolectric é do app inteiro). */
    static void limpa() {
        shadowOf(app()).clearNextStartedActivities();
    }

    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** Clica o botão positivo do último diálogo aberto ainda não respondido. */
    static void sim() {
        idle();
        espera(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != respondido
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing(), 20000);
        respondido = ShadowDialog.getLatestDialog();
        ((AlertDialog) respondido).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Preenche e confirma o FormEtiquetaDialog: etiqueta (null: a que veio), temperatura e tipo, ou recusa. */
    static AlertDialog etiqueta(String etiqueta, String temperatura, int tipo, boolean recusa) {
        idle();
        AlertDialog d = pergunta();
        if (etiqueta != null)
            ((EditText) d.findViewById(R.id.editEtiqueta)).setText(etiqueta);
        if (recusa)
            d.findViewById(R.id.checkRecusaTemperatura).performClick();
        if (temperatura != null) {
            ((EditText) d.findViewById(R.id.editTemperatura)).setText(temperatura);
            ((Spinner) d.findViewById(R.id.spinnerTipoTemperatura)).setSelection(tipo);
        }
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return d;
    }

    static Bitmap codigo(String texto) throws Exception {
        BitMatrix m = new Code128Writer().encode(texto, BarcodeFormat.CODE_128, 600, 200);
        Bitmap foto = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++)
                foto.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return foto;
    }

    static Bitmap foto() {
        Bitmap foto = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.BLUE);
        return foto;
    }

    /** A tela pediu o leitor, a câmera ou a assinatura do app: roda-a e devolve o resultado à tela. */
    static void captura(Activity tela, Bitmap imagem) throws Exception {
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        Activity cap = abre(Class.forName(pedido.intent.getComponent().getClassName()).asSubclass(Activity.class), pedido.intent);
        if (imagem != null)
            CameraDoAparelho.responder(cap, imagem);
        else {
            View quadro = cap.findViewById(R.id.quadroAssinatura);
            long t = SystemClock.uptimeMillis();
            quadro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
            quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 120, 80, 0));
            clica(cap, R.id.btnConfirmar);
        }
        limpa();
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
        idle();
    }

    /** Linhas do banco do app, colunas separadas por "|". */
    static List<String> consulta(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++)
            a[i] = String.valueOf(args[i]);
        List<String> r = new ArrayList<>();
        try (DataBase db = new DataBase(app()); Cursor c = db.getReadableDatabase().rawQuery(sql, a)) {
            while (c.moveToNext()) {
                StringBuilder s = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++)
                    s.append(i > 0 ? "|" : "").append(c.getString(i));
                r.add(s.toString());
            }
        }
        return r;
    }
}
