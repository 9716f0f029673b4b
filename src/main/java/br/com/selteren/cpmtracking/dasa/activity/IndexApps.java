/*
 * Hub after login that either forwards to work already in progress or lets the courier pick an
 * operation. On each resume, conferirAtendimento checks in turn for an open movement, pending-box
 * stops, an open dedicated movement and an open dedicated journey, and opens the first that
 * applies. Only when none applies are the sync counters refreshed and the operation buttons shown
 * for the courier's allowed apps. goTo passes the courier and any dedicated records found to the
 * next screen and finishes this one. The finish-work button stops location updates and closes the
 * whole task.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.contadores.InfoImgPendentes;
import br.com.selteren.cpmtracking.dasa.assistant.contadores.InfoPontosPendentes;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity.IndexJornadaDedicada;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity.InicioRotaDedicada;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.IndexDomiciliar;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

public class IndexApps extends BaseActivity {

    private SharedUtils sp;
    private Button btnDasaApoio, btnDedicada, btnDomiciliar;
    private Entregador entregador;
    private JornadaDedicada jornadaDedicada = null;
    private MovimentacaoDedicada mov = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_apps);

        sp = new SharedUtils(getApplication());

        // Loaded once from the stored courier id; getPermissaoEntregador and every goTo use this
        // instance.
        entregador = EntregadorModel.getEntregadorById(getApplicationContext(), sp.getIdEntregador());

        inflateXml();
    }

    @Override
    protected void onResume() {
        super.onResume();
        conferirAtendimento();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // conferirAtendimento only ever makes buttons visible, so hiding them all here means each
        // resume shows just the buttons allowed at that moment.
        btnDasaApoio.setVisibility(View.GONE);
        btnDomiciliar.setVisibility(View.GONE);
        btnDedicada.setVisibility(View.GONE);
    }


    private void conferirAtendimento() {
        
        // An open movement comes first: it goes to Atividades only while the start-activities flag
        // is set and a route is chosen, and otherwise straight to ListaPontos.
        if (sp.getIdMov() > 0) {
            if (sp.getIniciarAtividades() && sp.getIdRota() > 0) {
                goTo(Atividades.class);
            } else {
                goTo(ListaPontos.class);
            }
        } else if (PontoModel.countPontosBySituacao(getApplicationContext(), sp.getIdMov(), Global.ST_PONTO_PENDENTE_CAIXA, false) > 0) {
            goTo(ListaPontosPendentes.class);
        } else if ((mov = MovimentacaoDedicadaModel.get(getApplicationContext())) != null) {
            goTo(InicioRotaDedicada.class);
        } else if ((jornadaDedicada = JornadaDedicadaModel.get(getApplicationContext())) != null) {
            goTo(IndexJornadaDedicada.class);
        } else {
            getPendenciasSync();
            getPermissaoEntregador();
        }
    }


    private void goTo(Class destino) {
        Intent it = new Intent(this, destino);
        it.putExtra("jornadaDedicada", jornadaDedicada);
        it.putExtra("entregador", entregador);
        it.putExtra("movDedicada", mov);
        startActivity(it);
        // Every navigation through here finishes this screen, so back from the target does not
        // return to it.
        finish();
    }

    private void acaoBtnDasaApoio() {
        btnDasaApoio.setEnabled(false);
        goTo(ListaRotas.class);
        btnDasaApoio.setEnabled(true);
    }


    private void acaoBtnDasaDedicada() {
        btnDedicada.setEnabled(false);
        goTo(IndexJornadaDedicada.class);
        btnDedicada.setEnabled(true);
    }


    private void acaoBtnFimTrabalho() {
        PerguntaDialog.newDialog(
                "Rotina Trabalho",
                "Deseja realmente finalizar a rotina de trabalho?",
                this::onFimRotinaTrabalho
        ).show(getSupportFragmentManager(), "rotina_trabalho_fragment");
    }

    private void onFimRotinaTrabalho() {
        // With no running location service the confirmation does nothing and the app stays open;
        // otherwise updates stop and every activity in the task is finished.
        if (Login.mService != null) {
            Login.mService.removeLocationUpdates();
            finishAffinity();
        }
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Selecione uma operação");
        setSupportActionBar(toolbar);

        TextView textNumCel = findViewById(R.id.textNumCel);
        textNumCel.setText(sp.getNumCel());
        btnDasaApoio = findViewById(R.id.btnDasaAopio);
        btnDasaApoio.setOnClickListener((v) -> acaoBtnDasaApoio());
        btnDomiciliar = findViewById(R.id.btnDomiciliar);
        btnDomiciliar.setOnClickListener((v) -> goTo(IndexDomiciliar.class));

        btnDedicada = findViewById(R.id.btnDedicada);
        btnDedicada.setOnClickListener((v) -> acaoBtnDasaDedicada());

        Button btnFimTrabalho = findViewById(R.id.btnFimTrabalho);
        btnFimTrabalho.setOnClickListener((v) -> acaoBtnFimTrabalho());
    }

    private void getPendenciasSync() {
        // Each counter gets this screen and the view it fills; run() is called on the instance
        // returned by getInstance.
        InfoImgPendentes.getInstance(IndexApps.this, findViewById(R.id.textFotosPendentes)).run();
        InfoPontosPendentes.getInstance(IndexApps.this, findViewById(R.id.btnPontosPendentes)).run();
    }

    private void getPermissaoEntregador() {

        // aplicativo is split on commas and each token is matched exactly. For example,
        // "aDasa,aDomiciliar" shows both buttons, unknown tokens are ignored, and a token with
        // surrounding spaces matches no case.
        for (String aplicativo : entregador.getAplicativo().split(",")) {
            switch (aplicativo) {
                case "aDasa":
                    btnDasaApoio.setVisibility(View.VISIBLE);
                    break;
                case "aDomiciliar":
                    btnDomiciliar.setVisibility(View.VISIBLE);
                    break;
            }
        }

        /* Caso a operacao dedicada esteja ativa o botao aparece */
        if (sp.getOperacaoDedicada() == 1) {
            btnDedicada.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ponto_pendente, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionPontosPendentes) {
            Intent it = new Intent(this, ListaPontosPendentes.class);
            // Opens the pending stops with operacao 1 and, unlike goTo, keeps this screen in the
            // back stack.
            it.putExtra("operacao", 1);
            startActivity(it);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
