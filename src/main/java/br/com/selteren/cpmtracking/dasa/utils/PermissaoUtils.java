/*
 * Checks and requests the storage, camera and location permissions for one Activity. Each confere*
 * returns true when the permission is granted; otherwise it launches the system request and
 * returns false. That lets the && chain in permissaoCascata stop at the first missing permission.
 * The Activity must hand its permission results to onPermissao. On a grant, onPermissao reruns the
 * chain to reach the next permission; on a denial, it shows a dialog that leads to the app's
 * settings.
 */
package br.com.selteren.cpmtracking.dasa.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Confere e pede as permissões do aplicativo. Cada confere* devolve true quando a permissão já
 * existe; senão pede a permissão e devolve false. permissaoCascata pede uma por vez: a resposta
 * (onPermissao) segue para a próxima.
 */
public class PermissaoUtils {

    /**
     * These request codes tell onPermissao which permission a result belongs to; results with any
     * other code are ignored.
     */
    public static final int REQUEST_ARMAZENAMENTO = 201;
    public static final int REQUEST_CAMERA = 202;
    public static final int REQUEST_LOCALIZACAO = 203;

    private final Activity activity;

    public PermissaoUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The order is storage, camera, location. For example, if storage is granted and camera is
     * missing, CAMERA is requested and false is returned, so location is not checked until the
     * camera result arrives.
     */
    public boolean permissaoCascata() {
        return confereArmazenamento() && confereCamera() && confereLocalizacao();
    }

    /**
     * Checks the same three permissions without requesting any of them.
     */
    public boolean getFimRegressivo() {
        return temArmazenamento() && tem(Manifest.permission.CAMERA) && tem(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public boolean confereArmazenamento() {
        return temArmazenamento() || pedir(Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_ARMAZENAMENTO);
    }

    public boolean confereCamera() {
        return tem(Manifest.permission.CAMERA) || pedir(Manifest.permission.CAMERA, REQUEST_CAMERA);
    }

    public boolean confereLocalizacao() {
        return tem(Manifest.permission.ACCESS_FINE_LOCATION) || pedir(Manifest.permission.ACCESS_FINE_LOCATION, REQUEST_LOCALIZACAO);
    }

    public void onPermissao(int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_ARMAZENAMENTO && requestCode != REQUEST_CAMERA && requestCode != REQUEST_LOCALIZACAO)
            return;
        // Only the first result is read, since pedir asks for a single permission per request; an
        // empty array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissaoCascata();
        } else {
            // Location and camera are matched explicitly; the storage code falls through to
            // "Armazenamento".
            dialogPermission(requestCode == REQUEST_CAMERA ? "Câmera" : requestCode == REQUEST_LOCALIZACAO ? "Localização" : "Armazenamento");
        }
    }

    public void dialogPermission(String nomePermissao) {
        new AlertDialog.Builder(activity)
                .setTitle("Permissão necessária")
                .setMessage("O aplicativo precisa da permissão de " + nomePermissao + " para funcionar. Habilite-a nas configurações do aparelho.")
                .setPositiveButton("Configurações", (d, w) -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .setNegativeButton("Fechar", null)
                .show();
    }

    /** Do Android 10 em diante os arquivos do aplicativo dispensam a permissão de armazenamento. */
    private boolean temArmazenamento() {
        // From API 29 (Q) on, storage counts as granted without asking.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || tem(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private boolean tem(String permissao) {
        return ContextCompat.checkSelfPermission(activity, permissao) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean pedir(String permissao, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permissao}, requestCode);
        // Always false, so it can close the || in each confere*; the real answer arrives later
        // through onPermissao.
        return false;
    }
}
