package br.com.selteren.cpmtracking.dasa.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Imagens em Base64: arquivo -> JPEG reduzido em Base64, Base64 -> Bitmap, e a divisão em partes
 * que os jobs enviam uma a uma.
 */
public class ImgUtils {

    public static final int PARTES = 10;
    private static final int LADO_MAXIMO = 1024;

    /** A imagem do arquivo reduzida (em potências de 2) até o maior lado caber em ladoMaximo, ou null. */
    public static Bitmap abreReduzida(String caminho, int ladoMaximo) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(caminho, opt);
        opt.inSampleSize = 1;
        while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > ladoMaximo)
            opt.inSampleSize *= 2;
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(caminho, opt);
    }

    public static String converteImgToBase64(String caminho) {
        Bitmap bm = abreReduzida(caminho, LADO_MAXIMO);
        if (bm == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(caminho.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap converteImgBase64ToBitmap(String base64) {
        if (base64 == null || base64.equals(""))
            return null;
        byte[] b = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * Para a tela cheia (VerFoto). As fotos já são guardadas reduzidas a LADO_MAXIMO, então cabem
     * inteiras na tela.
     */
    public static Bitmap converteImgBase64ToBitmapFullScreen(String base64) {
        return converteImgBase64ToBitmap(base64);
    }

    /**
     * Divide o texto em PARTES pedaços; o último leva o resto. Um texto mais curto que PARTES vai
     * inteiro num pedaço só, e um vazio não dá pedaço.
     */
    public static String[] dividirImagens(String base64) {
        if (base64 == null || base64.equals(""))
            return new String[0];
        if (base64.length() < PARTES)
            return new String[]{base64};
        int parte = base64.length() / PARTES;
        String[] partes = new String[PARTES];
        for (int i = 0; i < PARTES; i++)
            partes[i] = base64.substring(parte * i, i == PARTES - 1 ? base64.length() : parte * (i + 1));
        return partes;
    }

    public static void deletarImagem(String caminho) {
        if (caminho != null) {
            File f = new File(caminho);
            if (f.exists())
                f.delete();
        }
    }
}
