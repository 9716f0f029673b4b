/*
 * Lists the points PontoModel returns for redo under the current movement id. After a yes/no
 * dialog, the tapped point's situacao becomes 1 and it is saved. The movement's points are then
 * recounted into the total kept in SharedUtils, and the screen closes. An empty list shows a
 * message in place of rows.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.PontoAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.List;

/**
 * Pontos já finalizados da rota que podem ser refeitos: as cópias ocultas de PontosUtils.refazerPonto.
 * Refazer libera a cópia (situacao 1), que volta à lista de pontos para um novo atendimento.
 */
public class RefazerPonto extends BaseActivity {

    private SharedUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refazer_ponto);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Refazer ponto");
        setSupportActionBar(toolbar);
        sp = new SharedUtils(getApplicationContext());

        // The list is loaded once; refazer always finishes the screen, so it never needs reloading
        // here.
        List<Ponto> pontos = PontoModel.listarPontosRefazer(getApplicationContext(), sp.getIdMov());
        ListView lv = findViewById(R.id.listaPontos);
        lv.setAdapter(new PontoAdapter(this, pontos));
        // The same list backs the adapter and the click handler, so the clicked position maps
        // straight to its Ponto.
        lv.setOnItemClickListener((parent, view, position, id) -> confirmar(pontos.get(position)));
        if (pontos.isEmpty()) {
            TextView textInfo = findViewById(R.id.textInfo);
            textInfo.setText("Nenhum ponto finalizado para refazer.");
            textInfo.setVisibility(View.VISIBLE);
        }
    }

    private void confirmar(Ponto ponto) {
        PerguntaDialog.newDialog("Refazer ponto", "Deseja refazer o ponto <b>" + ponto.getPonto() + "</b>?",
                () -> refazer(ponto)).show(getSupportFragmentManager(), "refazer_ponto");
    }

    private void refazer(Ponto ponto) {
        ponto.setSituacao(1);
        PontoModel.atualizar(getApplicationContext(), ponto);
        // The total is recounted from the database after the update, so the stored value matches
        // what PontoModel now counts for the movement.
        sp.setQtdeTotal(PontoModel.countPontos(getApplicationContext(), sp.getIdMov()));
        msg("Ponto liberado para novo atendimento.");
        finish();
    }
}
