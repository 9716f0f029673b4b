/*
 * Reads a barcode from a photo. onCreate launches the camera app through CameraActivity.capturar
 * and keeps the target File. onSaveInstanceState saves that path so a recreated screen does not
 * launch a second capture. When the capture result arrives, the photo is decoded with zxing from a
 * reduced copy and the file is deleted. A cancelled capture finishes with RESULT_CANCELED. A
 * decoded text finishes with "scanResult" and echoes the caller's "origem", which defaults to 0.
 */
package br.com.selteren.cpmtracking.dasa.activity.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;

/**
 * Lê um código de barras numa foto tirada pelo aplicativo de câmera (zxing). Devolve "scanResult"
 * e repete "origem" com RESULT_OK; uma foto sem código deixa a tela aberta para tentar de novo.
 */
public class BarcodeScanner extends BaseActivity {

    /**
     * Request code for the capture; onActivityResult ignores results carrying any other code.
     */
    private static final int CAPTURA = 1;
    /**
     * Size limit passed to ImgUtils.abreReduzida. The decoder copies w*h ints, so a 2048 by 1536
     * image needs 3,145,728 ints, about 12 MB.
     */
    private static final int LADO_MAXIMO = 2048;

    private File foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("titulo"));
        setSupportActionBar(toolbar);
        // Lets the user retry after a failed decode; the new capture's file replaces foto.
        findViewById(R.id.btnLerCodigo).setOnClickListener(v -> foto = CameraActivity.capturar(this, CAPTURA));

        // Restoring the saved path, instead of capturing again, avoids a second camera launch when
        // the screen is recreated while the camera app is in front.
        if (savedInstanceState != null && savedInstanceState.getString("foto") != null)
            foto = new File(savedInstanceState.getString("foto"));
        else
            foto = CameraActivity.capturar(this, CAPTURA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (foto != null)
            outState.putString("foto", foto.getAbsolutePath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURA)
            return;
        if (resultCode != RESULT_OK) {
            if (foto != null)
                foto.delete();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // foto is null when capturar found no camera app; that case is reported as no code found.
        String codigo = foto == null ? null : decodificar(foto.getAbsolutePath());
        if (foto != null)
            foto.delete();
        if (codigo == null) {
            msg("Nenhum código de barras encontrado na foto. Tente novamente.", true);
            // No result is set, so the screen stays open for another try with the button.
            return;
        }
        Intent resultado = new Intent();
        resultado.putExtra("scanResult", codigo);
        // Echoing origem lets the caller route the code; ColetaEtiquetadora accepts only origem 1.
        resultado.putExtra("origem", getIntent().getIntExtra("origem", 0));
        setResult(RESULT_OK, resultado);
        finish();
    }

    /** O texto do código de barras da imagem, ou null. */
    private static String decodificar(String caminho) {
        Bitmap bm = ImgUtils.abreReduzida(caminho, LADO_MAXIMO);
        if (bm == null)
            return null;
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // The bitmap is recycled once its pixels are copied, because zxing reads only the int
        // array.
        bm.recycle();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // TRY_HARDER também lê o código girado 90° (etiqueta fotografada com o aparelho de pé)
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
