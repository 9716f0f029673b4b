/*
 * Sums four database counts, each taken with sincronizar 100, into an image total and a signature
 * total and writes them into a TextView. run() counts on a new background thread and posts both
 * sums to the main thread, where mostrar picks an empty or a filled text. No state is kept between
 * runs; each call starts a new thread.
 */
package br.com.selteren.cpmtracking.dasa.assistant.contadores;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;

/**
 * Mostra no texto da tela as imagens (fotos e folhas de rotina) e as assinaturas ainda não enviadas,
 * contadas como em ListaPontosPendentes; sem pendência o texto some. Conta fora da thread da tela.
 */
public class InfoImgPendentes {

    private final Activity mActivity;
    private final TextView mTexto;

    private InfoImgPendentes(Activity activity, TextView texto) {
        mActivity = activity;
        mTexto = texto;
    }

    public static InfoImgPendentes getInstance(Activity activity, TextView texto) {
        return new InfoImgPendentes(activity, texto);
    }

    /**
     * The application context is passed to the count queries; the Activity is used only to post
     * back to the main thread.
     */
    public void run() {
        Context context = mActivity.getApplicationContext();
        new Thread(() -> {
            // Photo parts and folha counts add up as images, e.g. 3 + 1 shows 4 imagem(ns).
            int imagens = FotoObjetoModel.countFotoObjetoBySincronizar(context, 100)
                    + FolhaRotinaPontoModel.countFolhaRotinaBySincronizarGroupBy(context, 100);
            // Point signatures and supply signatures add up to the signature total.
            int assinaturas = AssinaturaPontoModel.countAssinaturasBySincronizar(context, 100)
                    + FotoAssinaturaModel.countAssinaturasInsumosBySincronizar(context, 100);
            // Views may only be changed on the main thread, so the two totals are posted back
            // there.
            mActivity.runOnUiThread(() -> mostrar(imagens, assinaturas));
        }).start();
    }

    private void mostrar(int imagens, int assinaturas) {
        // Only a combined total of zero hides the text; one pending signature alone keeps it
        // visible.
        if (imagens + assinaturas == 0) {
            mTexto.setText("");
            mTexto.setVisibility(View.GONE);
        } else {
            mTexto.setText(String.format("Pendentes de envio: %s imagem(ns) e %s assinatura(s).", imagens, assinaturas));
            mTexto.setVisibility(View.VISIBLE);
        }
    }
}
