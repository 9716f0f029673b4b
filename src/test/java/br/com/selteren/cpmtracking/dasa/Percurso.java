package br.com.selteren.cpmtracking.dasa;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import br.com.selteren.cpmtracking.dasa.activity.Atividades;
import br.com.selteren.cpmtracking.dasa.activity.IndexPonto;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;

/**
 * Nos testes, o motorista na rota: encerra as atividades, chega a um ponto e inicia o atendimento;
 * responde às telas que a atual pede para resultado (câmera, assinatura, leitor).
 */
public final class Percurso {

    /** O diálogo de pergunta aberto (não o de progresso), ou null. */
    public static AlertDialog dialogo() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Espera o diálogo de pergunta e toca o botão (BUTTON_POSITIVE, BUTTON_NEGATIVE...). */
    public static void responde(int botao) {
        espera(() -> dialogo() != null, 10000);
        dialogo().getButton(botao).performClick();
        idle();
    }

    /** Espera que nenhum diálogo (de progresso ou de pergunta) esteja aberto. */
    public static void aguarda() {
        espera(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    public static void confirma() {
        responde(DialogInterface.BUTTON_POSITIVE);
    }

    /** Encerra as atividades confirmando os avisos; devolve a lista de pontos já carregada do servidor. */
    public static ListaPontos paraListaPontos(Atividades atividades) {
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 10000);
        clica(atividades, R.id.btnIniciarOperacao);
        while (shadowOf(atividades).peekNextStartedActivity() == null) {
            espera(() -> dialogo() != null || shadowOf(atividades).peekNextStartedActivity() != null, 10000);
            if (dialogo() != null)
                confirma();
        }
        ListaPontos lista = roteiroCarregado(proxima(atividades, ListaPontos.class));
        espera(() -> dialogo() == null, 15000);
        return lista;
    }

    /** Confirma a chegada ao ponto (6 s de GPS): o IndexPonto. */
    public static IndexPonto chega(ListaPontos lista, int idSol) {
        aguardaCarregar(lista);
        ListView lv = lista.findViewById(R.id.listaPontos);
        int pos = 0;
        while (((Ponto) lv.getAdapter().getItem(pos)).getIdSol() != idSol)
            pos++;
        tocaLinha(lv, pos);
        confirma();
        return proxima(lista, IndexPonto.class);
    }

    /** Chega ao ponto e inicia o atendimento: a tela que o IndexPonto abre. */
    public static <T extends Activity> T atende(ListaPontos lista, int idSol, Class<T> tela) {
        IndexPonto index = chega(lista, idSol);
        clica(index, R.id.btnIniciarAtendimento);
        confirma();
        return proxima(index, tela);
    }

    /** De volta a uma tela que ficou aberta atrás da atual (onPause, onResume). */
    public static void volta(Activity tela) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tela);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tela);
        idle();
    }

    /** A linha pos de uma lista (RecyclerView), depois de medida e posta na tela. */
    public static View linha(RecyclerView rv, int pos) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 720, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A tela que a atual pediu para resultado, aberta com o mesmo Intent. */
    public static <T extends Activity> T pedida(Activity atual, Class<T> tela) {
        espera(() -> shadowOf(atual).peekNextStartedActivityForResult() != null, 10000);
        android.content.Intent pedido = shadowOf(atual).getNextStartedActivityForResult().intent;
        shadowOf(atual).clearNextStartedActivities();
        return Robolectric.buildActivity(tela, pedido).setup().get();
    }

    /** Entrega à tela que pediu o resultado da tela pedida. */
    public static void devolve(Activity atual, Activity pedida) {
        shadowOf(atual).receiveResult(pedida.getIntent(), shadowOf(pedida).getResultCode(), shadowOf(pedida).getResultIntent());
        shadowOf(atual).clearNextStartedActivities();
        idle();
    }

    private static long segundoDaFoto;

    /**
     * A foto (de uma cor) pela CameraActivity que a tela abriu. As telas identificam cada foto pela
     * hora ao segundo; como na mão do motorista, duas fotos não saem no mesmo segundo.
     */
    public static void fotografa(Activity atual, int cor) throws Exception {
        while (System.currentTimeMillis() / 1000 == segundoDaFoto)
            Thread.sleep(20);
        segundoDaFoto = System.currentTimeMillis() / 1000;
        Bitmap foto = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        foto.eraseColor(cor);
        CameraActivity camera = pedida(atual, CameraActivity.class);
        CameraDoAparelho.responder(camera, foto);
        devolve(atual, camera);
    }

    /** Um traço no quadro da Assinatura que a tela abriu, confirmado. */
    public static void assina(Activity atual) {
        Assinatura assinatura = pedida(atual, Assinatura.class);
        View quadro = assinatura.findViewById(R.id.quadroAssinatura);
        long t = SystemClock.uptimeMillis();
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
        clica(assinatura, R.id.btnConfirmar);
        devolve(atual, assinatura);
    }

    /** A leitura, pelo BarcodeScanner que a tela abre no seu botão de leitura, da etiqueta do código. */
    public static void le(Activity atual, String codigo) throws Exception {
        clica(atual, R.id.btnLeitura);
        BarcodeScanner leitor = pedida(atual, BarcodeScanner.class);
        CameraDoAparelho.responder(leitor, etiqueta(codigo));
        devolve(atual, leitor);
    }

    /** Uma etiqueta Code 128 fotografada de pé, para o BarcodeScanner. */
    public static Bitmap etiqueta(String codigo) throws Exception {
        BitMatrix m = new Code128Writer().encode(codigo, BarcodeFormat.CODE_128, 600, 200);
        Bitmap foto = Bitmap.createBitmap(m.getHeight(), m.getWidth(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++)
                foto.setPixel(y, x, m.get(x, y) ? Color.BLACK : Color.WHITE);
        return foto;
    }
}
