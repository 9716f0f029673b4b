/*
 * Robolectric tests for three capture screens: the barcode reader, the photo screen and the
 * signature pad. Each test builds the activity with setup() and feeds it input. Input comes either
 * through CameraDoAparelho (a bitmap given as the camera reply, or a cancel) or through synthetic
 * touch events. The test then reads the result code, result extras, toasts or saved files back
 * through Robolectric shadows. CameraDoAparelho.prepara is called before each test, so every
 * camera reply in this class goes through it.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import br.com.selteren.cpmtracking.dasa.CameraDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapturaTest {

    @Before
    public void prepara() {
        CameraDoAparelho.prepara();
    }

    /**
     * Both extras are read by the screens: "titulo" is asserted as the action bar title, and
     * "origem" is expected to come back unchanged in the reader's result.
     */
    static Intent extras(Class<?> tela, String titulo, int origem) {
        return new Intent(RuntimeEnvironment.getApplication(), tela).putExtra("titulo", titulo).putExtra("origem", origem);
    }

    @Test
    public void leitorDecodificaEtiquetaFotografadaDePe() throws Exception {
        // The writer returns a matrix at least 600 wide and 200 high for "ABC123".
        BitMatrix m = new Code128Writer().encode("ABC123", BarcodeFormat.CODE_128, 600, 200);
        // Width and height are swapped and module (x, y) is written to pixel (y, x), so the image
        // is transposed and the bars run horizontally, like a label photographed upright. The
        // reader must therefore find a barcode that is not in the usual orientation.
        Bitmap foto = Bitmap.createBitmap(m.getHeight(), m.getWidth(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < m.getWidth(); x++)
            for (int y = 0; y < m.getHeight(); y++)
                foto.setPixel(y, x, m.get(x, y) ? Color.BLACK : Color.WHITE);
        BarcodeScanner act = Robolectric.buildActivity(BarcodeScanner.class, extras(BarcodeScanner.class, "AWB", 1)).setup().get();
        assertEquals("AWB", act.getSupportActionBar().getTitle());

        CameraDoAparelho.responder(act, foto);

        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("ABC123", shadowOf(act).getResultIntent().getStringExtra("scanResult"));
        assertEquals(1, shadowOf(act).getResultIntent().getIntExtra("origem", 0));
        // A successful scan must leave files/fotos empty. The directory must also exist, because
        // File.list returns null for a missing directory and the .length call would then throw.
        assertEquals(0, new File(act.getFilesDir(), "fotos").list().length);
    }

    @Test
    public void fotoSemCodigoMantemTelaParaNovaTentativa() throws Exception {
        // A flat grey image holds no barcode, so the reader must stay open and only show a toast.
        Bitmap foto = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.LTGRAY);
        BarcodeScanner act = Robolectric.buildActivity(BarcodeScanner.class, extras(BarcodeScanner.class, "Coleta", 1)).setup().get();

        CameraDoAparelho.responder(act, foto);

        assertFalse(act.isFinishing());
        assertEquals("Nenhum código de barras encontrado na foto. Tente novamente.", ShadowToast.getTextOfLatestToast());
        // A retry through btnLerCodigo must launch the system camera with ACTION_IMAGE_CAPTURE for
        // a result.
        act.findViewById(R.id.btnLerCodigo).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(act).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void cameraDevolveCaminhoDaFotoOuCancela() throws Exception {
        Bitmap foto = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        foto.eraseColor(Color.BLUE);
        CameraActivity act = Robolectric.buildActivity(CameraActivity.class, extras(CameraActivity.class, "Foto dos Insumos", 0)).setup().get();

        CameraDoAparelho.responder(act, foto);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String arquivo = shadowOf(act).getResultIntent().getStringExtra("arquivo");
        // The returned path must be the first file listed in files/fotos. Decoding that file must
        // give the 320-pixel width, so the photo itself was written and not just a path.
        assertEquals(new File(act.getFilesDir(), "fotos").listFiles()[0].getAbsolutePath(), arquivo);
        assertEquals(320, BitmapFactory.decodeFile(arquivo).getWidth());

        CameraActivity outra = Robolectric.buildActivity(CameraActivity.class, extras(CameraActivity.class, "Foto", 0)).setup().get();
        // A cancelled camera must end the screen with RESULT_CANCELED and no result intent at all.
        CameraDoAparelho.cancelar(outra);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(outra).getResultCode());
        assertNull(shadowOf(outra).getResultIntent());
    }

    /**
     * Sends a single gesture with the same downTime: down at (20,20), move to (120,80), then up at
     * (200,60), with event times 10 apart.
     */
    static void tracar(View quadro) {
        long t = SystemClock.uptimeMillis();
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 80, 0));
        quadro.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 60, 0));
    }

    @Test
    public void assinaturaGravaPngDoTraco() {
        Assinatura act = Robolectric.buildActivity(Assinatura.class).setup().get();
        tracar(act.findViewById(R.id.quadroAssinatura));
        act.findViewById(R.id.btnConfirmar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String caminho = shadowOf(act).getResultIntent().getStringExtra("arquivo");
        assertTrue(caminho.endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(caminho);
        // (120,80) is the move point of the stroke, so it must be inked. (20,200) lies far below
        // the whole stroke, so it must stay the white background.
        assertEquals(Color.BLACK, png.getPixel(120, 80));
        assertEquals(Color.WHITE, png.getPixel(20, 200));
    }

    @Test
    public void assinaturaVaziaOuLimpaNaoConfirma() {
        Assinatura act = Robolectric.buildActivity(Assinatura.class).setup().get();
        act.findViewById(R.id.btnConfirmar).performClick();
        assertEquals("Assine no quadro antes de confirmar.", ShadowToast.getTextOfLatestToast());

        tracar(act.findViewById(R.id.quadroAssinatura));
        act.findViewById(R.id.btnLimpar).performClick();
        // Resetting the toast shadow makes the next assertion depend only on a toast shown by this
        // click, not the earlier identical one.
        ShadowToast.reset();
        act.findViewById(R.id.btnConfirmar).performClick();
        assertEquals("Assine no quadro antes de confirmar.", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }
}
