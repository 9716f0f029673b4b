package br.com.selteren.cpmtracking.dasa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.util.Map;

/** Nos testes, faz o papel do aplicativo de câmera do aparelho (ACTION_IMAGE_CAPTURE). */
public final class CameraDoAparelho {

    /**
     * Chamar no início de cada teste que usa a câmera: o FileProvider guarda numa estática a pasta
     * de arquivos do teste anterior (cada teste do Robolectric tem a sua).
     */
    public static void prepara() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Grava a imagem (JPEG) onde EXTRA_OUTPUT aponta e devolve RESULT_OK à tela que pediu a foto. */
    public static void responder(Activity act, Bitmap imagem) throws Exception {
        ShadowActivity.IntentForResult pedido = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pedido.intent.getAction());
        Uri uri = pedido.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = act.getContentResolver().openOutputStream(uri)) {
            imagem.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        shadowOf(act).receiveResult(pedido.intent, Activity.RESULT_OK, null);
    }

    /** O usuário volta do aplicativo de câmera sem tirar a foto. */
    public static void cancelar(Activity act) {
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
    }
}
