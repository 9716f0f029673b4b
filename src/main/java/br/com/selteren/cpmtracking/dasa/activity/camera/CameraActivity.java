/*
 * Takes a photo through the device's camera app. capturar creates a timestamped file under
 * getFilesDir()/fotos and exposes it through FileProvider. It grants the camera app read and write
 * access to that URI and starts ACTION_IMAGE_CAPTURE; being static, it is reused by
 * BarcodeScanner. The activity captures on creation and saves the target path across recreation.
 * It returns "arquivo" only when the capture succeeded and the file is non-empty; otherwise it
 * deletes the file and returns RESULT_CANCELED.
 */
package br.com.selteren.cpmtracking.dasa.activity.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;

/**
 * Tira uma foto pelo aplicativo de câmera do aparelho (ACTION_IMAGE_CAPTURE) num arquivo do app,
 * compartilhado pelo FileProvider. Devolve "arquivo" (caminho da foto) com RESULT_OK.
 */
public class CameraActivity extends BaseActivity {

    /**
     * getUriForFile throws IllegalArgumentException when no provider with this authority covers
     * the file.
     */
    public static final String AUTORIDADE = "br.com.selteren.cpmtracking.dasa.fileprovider";
    private static final int CAPTURA = 1;

    private File foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("titulo"));
        setSupportActionBar(toolbar);
        findViewById(R.id.btnTirarFoto).setOnClickListener(v -> foto = capturar(this, CAPTURA));

        if (savedInstanceState != null && savedInstanceState.getString("foto") != null)
            foto = new File(savedInstanceState.getString("foto"));
        else
            foto = capturar(this, CAPTURA);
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
        // length() > 0 rejects a success reported without a written photo; a file that does not
        // exist also has length 0.
        if (resultCode == RESULT_OK && foto != null && foto.length() > 0) {
            setResult(RESULT_OK, new Intent().putExtra("arquivo", foto.getAbsolutePath()));
        } else {
            if (foto != null)
                foto.delete();
            setResult(RESULT_CANCELED);
        }
        // The screen finishes after any capture result, so a failed capture is not retried here.
        finish();
    }

    /**
     * Abre o aplicativo de câmera para gravar num arquivo novo do app; devolve esse arquivo
     * (null se não há aplicativo de câmera).
     */
    public static File capturar(BaseActivity activity, int requestCode) {
        File pasta = new File(activity.getFilesDir(), "fotos");
        // The mkdirs result is ignored; it returns false when the folder already exists.
        pasta.mkdirs();
        File arquivo = new File(pasta, "foto_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, AUTORIDADE, arquivo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write to the app-private file behind the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
            return arquivo;
        } catch (ActivityNotFoundException e) {
            activity.msg("Nenhum aplicativo de câmera encontrado.", true);
            return null;
        }
    }
}
