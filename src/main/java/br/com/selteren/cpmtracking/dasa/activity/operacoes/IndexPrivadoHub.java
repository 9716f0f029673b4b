package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

/**
 * Coleta num hub. O hub não tem itens previstos e Coleta não lê caixas de hub, então caixas e
 * malotes são lidos aqui (IndexPrivado). O nome, o RG e a assinatura das caixas são tomados em
 * FinalizarCaixa, que no hub grava direto; os dos malotes, aqui.
 */
public class IndexPrivadoHub extends IndexPrivado {

    @Override
    protected void configurarCaixas(Button btnCaixas, Button btnAssinaturaCaixas) {
        btnCaixas.setText("Ler caixa");
        btnCaixas.setOnClickListener(v -> escolherLeitura(Global.ITEM_PRIVADO_CAIXA));
        btnAssinaturaCaixas.setVisibility(View.VISIBLE);
        btnAssinaturaCaixas.setOnClickListener(v -> startActivity(new Intent(this, FinalizarCaixa.class).putExtra("ponto", ponto)));
    }

    @Override
    protected int[] tiposLidos() {
        return new int[]{Global.ITEM_PRIVADO_CAIXA, Global.ITEM_PRIVADO_MALOTE};
    }
}
