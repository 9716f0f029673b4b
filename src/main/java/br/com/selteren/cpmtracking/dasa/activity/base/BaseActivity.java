/*
 * Base of the screens here. It wraps toasts, two progress dialogs, error alerts, and the launching
 * of BarcodeScanner and CameraActivity. Each UI helper posts its work through runOnUiThread, so
 * listeners on other threads can call it. Each dialog field is closed before being replaced, and
 * both are dismissed in onDestroy. The permissao helper is shared with subclasses and receives the
 * permission results forwarded by onRequestPermissionsResult.
 */
package br.com.selteren.cpmtracking.dasa.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * Base das telas: mensagens, diálogos de progresso e de carregamento (seguros fora da thread
 * principal), leitura de código de barras, câmera e o repasse das respostas de permissão.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request codes shared with subclasses; scan results come back under REQUEST_BARCODE.
     */
    public static final int REQUEST_BARCODE = 100;
    public static final int REQUEST_ASSINATURA = 101;
    public static final int REQUEST_TIRA_FOTO = 102;
    public static final int REQUEST_TIRA_FOTO_SEM_ETIQUETA = 103;

    /**
     * Log tag of the concrete subclass, e.g. "ColetaEtiquetadora".
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Set by a subclass or lazily by abrirCamera; while it is null, permission results are not
     * forwarded.
     */
    protected PermissaoUtils permissao;
    protected ProgressDialog dialog;
    private ProgressDialog loading;

    public void msg(String texto) {
        msg(texto, false);
    }

    public void msg(String texto, boolean longo) {
        runOnUiThread(() -> Toast.makeText(getApplicationContext(), texto, longo ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }

    public void progressDialog(Context context, String texto) {
        runOnUiThread(() -> {
            // isFinishing is checked inside the posted block, because the screen may start closing
            // between the call and the moment the block runs.
            if (isFinishing())
                return;
            // Closing first keeps a single progress dialog, so a second call replaces it rather
            // than stacking another.
            closeDialog(dialog);
            // Indeterminate and not cancelable, so only closeProgressDialog or onDestroy removes
            // it.
            dialog = ProgressDialog.show(context, "Aguarde", texto, true, false);
        });
    }

    public void closeProgressDialog() {
        runOnUiThread(() -> {
            closeDialog(dialog);
            dialog = null;
        });
    }

    public void openLoading(Activity activity, String texto) {
        runOnUiThread(() -> {
            if (isFinishing())
                return;
            closeDialog(loading);
            // Works like progressDialog, but with no title and its own field, so both dialogs can
            // be open at once and closed separately.
            loading = ProgressDialog.show(activity, null, texto, true, false);
        });
    }

    public void closeLoading() {
        runOnUiThread(() -> {
            closeDialog(loading);
            loading = null;
        });
    }

    private void closeDialog(ProgressDialog d) {
        if (d != null && d.isShowing())
            d.dismiss();
    }

    public void confereInternet() {
        if (!Utils.isOnline(this))
            msg("Sem conexão com a internet.", true);
    }

    public void showErro(String texto) {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle("Erro")
                .setMessage(texto)
                .setPositiveButton("OK", null)
                .show());
    }

    public void erroDialog() {
        showErro("Etiqueta inválida! A etiqueta deve ter apenas letras e números.");
    }

    /**
     * origem travels through BarcodeScanner and comes back in the result, letting one screen tell
     * several scan buttons apart.
     */
    public void abrirCodBarras(Activity activity, int origem, String titulo) {
        Intent intent = new Intent(activity, BarcodeScanner.class);
        intent.putExtra("origem", origem);
        intent.putExtra("titulo", titulo);
        // Started from the passed activity, so that activity's onActivityResult receives
        // REQUEST_BARCODE.
        activity.startActivityForResult(intent, REQUEST_BARCODE);
    }

    public void abrirCamera(Activity activity, String titulo) {
        if (permissao == null)
            permissao = new PermissaoUtils(activity);
        // If either check returns false, nothing is launched by this call.
        if (permissao.confereCamera() && permissao.confereArmazenamento()) {
            Intent intent = new Intent(activity, CameraActivity.class);
            intent.putExtra("titulo", titulo);
            activity.startActivityForResult(intent, REQUEST_TIRA_FOTO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissao != null)
            permissao.onPermissao(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so none stays attached to the closing
        // activity's window.
        closeDialog(dialog);
        closeDialog(loading);
        super.onDestroy();
    }
}
