/*
 * Downloads an APK from the "apkUrl" extra on a worker thread into getArquivo(), posts percentage
 * updates to the UI thread, and then hands the file to the package installer and closes the
 * screen. onCreate binds the progress views before it calls iniciar, because every later step
 * writes to them from runOnUiThread callbacks. iniciar, getArquivo and instalar can be overridden,
 * so a subclass can skip the download and still install from the same path the download writes to.
 */
package br.com.selteren.cpmtracking.dasa.download;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Atualização do app (Android 10+): baixa o APK do extra "apkUrl" para o armazenamento do app,
 * mostrando o progresso, e o entrega ao instalador de pacotes. Falha no download: a mensagem fica
 * na tela.
 */
public class DownloadActivity extends BaseActivity {

    /**
     * getUriForFile looks up the FileProvider by this authority, so it has to equal the one the
     * app declares.
     */
    private static final String AUTORIDADE = "br.com.selteren.cpmtracking.dasa.fileprovider";
    private static final String ERRO_DOWNLOAD = "Erro ao realizar download. Tente novamente.";

    private ProgressBar progressDownload;
    private TextView textDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Atualização");
        setSupportActionBar(toolbar);
        progressDownload = findViewById(R.id.progressDownload);
        textDownload = findViewById(R.id.textDownload);

        // A missing extra arrives here as null, and the base iniciar passes it on to baixar, where
        // new URL(null) fails and the error text is shown.
        iniciar(getIntent().getStringExtra("apkUrl"));
    }

    protected void iniciar(String apkUrl) {
        baixar(apkUrl);
    }

    /** Onde o APK é gravado. */
    protected File getArquivo() {
        return new File(getFilesDir(), Global.FILE_DOWNLOAD);
    }

    private void baixar(String apkUrl) {
        // Network access has to stay off the main thread; only the runOnUiThread blocks touch
        // views.
        new Thread(() -> {
            HttpURLConnection c = null;
            try {
                File arquivo = getArquivo();
                arquivo.getParentFile().mkdirs();
                c = (HttpURLConnection) new URL(apkUrl).openConnection();
                // The connection gets 15 s to connect and 60 s for each read; a longer stall
                // throws into the catch below.
                c.setConnectTimeout(15000);
                c.setReadTimeout(60000);
                // Any status other than 200 counts as an error, so an error page is never written
                // as the APK.
                if (c.getResponseCode() != HttpURLConnection.HTTP_OK)
                    throw new IOException("HTTP " + c.getResponseCode());

                // getContentLength gives -1 when the server sends no length; then every pct is -1
                // and mostrarProgresso ignores it.
                long total = c.getContentLength(), lidos = 0;
                int ultimo = -1;
                try (InputStream is = c.getInputStream(); FileOutputStream fos = new FileOutputStream(arquivo)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, n);
                        lidos += n;
                        // The division is done in long, so large files do not overflow: 4,000,000
                        // of 20,000,000 bytes gives 400,000,000 / 20,000,000 = 20.
                        int pct = total > 0 ? (int) (lidos * 100 / total) : -1;
                        // Posting only when the percentage changes keeps the UI updates to about
                        // 101, instead of one for every 8 KB read.
                        if (pct != ultimo) {
                            ultimo = pct;
                            runOnUiThread(() -> mostrarProgresso(pct));
                        }
                    }
                }
                // This runs after the try-with-resources has closed the file, so the installer
                // reads it complete.
                runOnUiThread(this::instalar);
            } catch (Exception e) {
                Log.e(TAG, "Download: " + e.getMessage());
                runOnUiThread(() -> {
                    progressDownload.setVisibility(View.GONE);
                    textDownload.setText(ERRO_DOWNLOAD);
                    msg(ERRO_DOWNLOAD, true);
                });
            } finally {
                // Disconnecting in finally covers success, HTTP errors and exceptions alike.
                if (c != null)
                    c.disconnect();
            }
        }).start();
    }

    private void mostrarProgresso(int pct) {
        if (pct < 0)
            return;
        progressDownload.setIndeterminate(false);
        progressDownload.setProgress(pct);
        textDownload.setText("Baixando nova versão... " + pct + "%");
    }

    /** Abre o instalador de pacotes com o APK baixado e fecha a tela. */
    protected void instalar() {
        File arquivo = getArquivo();
        // Antes do Android 7 o instalador só aceita file://; depois, só o URI do FileProvider.
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(this, AUTORIDADE, arquivo) : Uri.fromFile(arquivo);
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(uri, "application/vnd.android.package-archive");
        // This flag gives the installer read access to the content URI; finish then closes the
        // download screen behind it.
        it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(it);
        finish();
    }
}
