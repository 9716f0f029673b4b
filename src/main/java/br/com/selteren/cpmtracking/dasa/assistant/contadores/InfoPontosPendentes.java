/*
 * Counts pending points with PontoModel and shows or hides a button to match. run() queries on a
 * new thread and posts the count to the main thread. There, mostrar sets the label and click
 * listener only when the count is above zero. Nothing is cached, so each call runs the query
 * again.
 */
package br.com.selteren.cpmtracking.dasa.assistant.contadores;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import br.com.selteren.cpmtracking.dasa.activity.ListaPontosPendentes;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;

/**
 * Mostra o botão de pontos finalizados ainda não enviados, com a quantidade, e o esconde quando não
 * há nenhum; o clique abre ListaPontosPendentes. Conta fora da thread da tela.
 */
public class InfoPontosPendentes {

    private final Activity mActivity;
    private final Button mBotao;

    private InfoPontosPendentes(Activity activity, Button botao) {
        mActivity = activity;
        mBotao = botao;
    }

    public static InfoPontosPendentes getInstance(Activity activity, Button botao) {
        return new InfoPontosPendentes(activity, botao);
    }

    /**
     * The application context goes to the query; the Activity is kept only to post to the UI and
     * start the list screen.
     */
    public void run() {
        Context context = mActivity.getApplicationContext();
        new Thread(() -> {
            // The filter arguments are passed as they stand to the model's query.
            int pontos = PontoModel.countPontosBySituacaoSincronizar(context, -1, 5, 100);
            // The button may only be touched on the main thread, hence the post.
            mActivity.runOnUiThread(() -> mostrar(pontos));
        }).start();
    }

    private void mostrar(int pontos) {
        // With zero points the listener and text from an earlier run are left unchanged; only
        // visibility changes.
        if (pontos == 0) {
            mBotao.setVisibility(View.GONE);
            return;
        }
        mBotao.setText(String.format("Pontos pendentes de envio: %s", pontos));
        mBotao.setVisibility(View.VISIBLE);
        // The listener is set again on each non-zero run and replaces the previous one; the list
        // opens with operacao 1.
        mBotao.setOnClickListener(v -> mActivity.startActivity(
                new Intent(mActivity, ListaPontosPendentes.class).putExtra("operacao", 1)));
    }
}
