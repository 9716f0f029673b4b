/*
 * Screen that moves a dedicated-operation shift through its states. onCreate takes the shift and
 * the courier from the Intent extras and falls back to the stored shift. atualizarTela then shows
 * either the start button or the route and finish buttons. Starting a shift saves a new
 * JornadaDedicada locally. Starting the route passes the shift and the courier to
 * InicioRotaDedicada and closes this screen. Finishing fills the closing data, sends it with
 * SyncDedicadaFimJornada and returns to IndexApps only when the status is 1.
 */
package br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.api.SyncDedicadaFimJornada;
import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * A jornada da operação dedicada: inicia (guarda uma JornadaDedicada), leva ao início da rota
 * dedicada e finaliza a jornada no servidor (SyncDedicadaFimJornada), com a posição do GPS ou a
 * do cache.
 */
public class IndexJornadaDedicada extends BaseActivityGps {

    private SharedUtils sp;
    /**
     * Null means no shift has been started; atualizarTela decides every button's visibility from
     * this field.
     */
    private JornadaDedicada jornada;
    /**
     * Null when the Intent carries no courier; the name and id stored in SharedUtils are used
     * instead.
     */
    private Entregador entregador;

    private TextView textJornada;
    private Button btnIniciarJornada, btnIniciarRota, btnFinalizarJornada;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_jornada_dedicada);

        sp = new SharedUtils(getApplicationContext());

        // This extra key is shared with InicioRotaDedicada, which sends the shift back here under
        // the same name.
        jornada = (JornadaDedicada) getIntent().getSerializableExtra("jornadaDedicada");
        // If the stored shift is also null, the screen shows the not-started state.
        if (jornada == null)
            jornada = JornadaDedicadaModel.get(getApplicationContext());
        entregador = (Entregador) getIntent().getSerializableExtra("entregador");

        inflateXml();
        atualizarTela();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startLocation from BaseActivityGps runs on every resume, not only on creation;
        // finalizarJornada reads the inherited latitude and longitude fields.
        startLocation();
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Jornada Dedicada");
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.textRota)).setText(sp.getRotaDedicada());
        ((TextView) findViewById(R.id.textEntregador)).setText(getNomeEntregador());
        textJornada = findViewById(R.id.textJornada);

        btnIniciarJornada = findViewById(R.id.btnIniciarJornada);
        btnIniciarJornada.setOnClickListener(v -> acaoBtnIniciarJornada());
        btnIniciarRota = findViewById(R.id.btnIniciarRota);
        btnIniciarRota.setOnClickListener(v -> acaoBtnIniciarRota());
        btnFinalizarJornada = findViewById(R.id.btnFinalizarJornada);
        // Finishing runs only after the user confirms in PerguntaDialog; the tag names the dialog
        // fragment.
        btnFinalizarJornada.setOnClickListener(v -> PerguntaDialog.newDialog("Jornada Dedicada",
                "Deseja realmente finalizar a jornada dedicada?",
                this::finalizarJornada).show(getSupportFragmentManager(), "fim_jornada"));
    }

    private void atualizarTela() {
        boolean iniciada = jornada != null;
        // operacaoMobile começa com a data e hora do início (ddMMyyyyHHmmss)
        textJornada.setText(iniciada ? "Jornada iniciada em " + Utils.formatDataBySubstring(jornada.getOperacaoMobile().split("_")[0])
                : "Jornada não iniciada.");
        // Only one state is visible at a time: the start button when there is no shift, otherwise
        // the route and finish buttons.
        btnIniciarJornada.setVisibility(iniciada ? View.GONE : View.VISIBLE);
        btnIniciarRota.setVisibility(iniciada ? View.VISIBLE : View.GONE);
        btnFinalizarJornada.setVisibility(iniciada ? View.VISIBLE : View.GONE);
    }

    private void acaoBtnIniciarJornada() {
        JornadaDedicada nova = new JornadaDedicada();
        nova.setIdBase(sp.getIdBase());
        nova.setIdCelular(sp.getIdCel());
        // The key has the same shape as the fleet form's: the start time and the phone number
        // joined by an underscore; atualizarTela parses the first part back.
        nova.setOperacaoMobile(Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel());
        // The shift is saved before jornada is assigned, so the stored shift and the one on screen
        // are the same object.
        JornadaDedicadaModel.insere(getApplicationContext(), nova);

        jornada = nova;
        msg("Jornada dedicada iniciada.");
        atualizarTela();
    }

    private void acaoBtnIniciarRota() {
        Intent it = new Intent(this, InicioRotaDedicada.class);
        it.putExtra("jornadaDedicada", jornada);
        it.putExtra("entregador", entregador);
        startActivity(it);
        // This screen closes here; when the user goes back, InicioRotaDedicada opens a new
        // instance with the stored shift.
        finish();
    }

    private void finalizarJornada() {
        // Reachable only when a shift exists, because the finish button is hidden while jornada is
        // null.
        jornada.setIdEntregadorFim(entregador != null ? entregador.get_id() : sp.getIdEntregador());
        jornada.setEntregadorFim(getNomeEntregador());
        // Sem um fixo nesta tela, vale a última posição do cache
        boolean fixo = !latitude.equals("") && !longitude.equals("");
        jornada.setLatFim(fixo ? latitude : sp.getLatCache());
        jornada.setLonFim(fixo ? longitude : sp.getLonCache());
        // The closing fields are set on the in-memory object and passed to the sync; nothing in
        // this method writes them to the local store.
        jornada.setDataFim(Utils.getDataHoraAtual());

        new SyncDedicadaFimJornada(getApplicationContext(), jornada, new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                progressDialog(IndexJornadaDedicada.this, bundle.getString("mensagem"));
            }

            @Override
            public void onFinish(Bundle bundle) {
                closeProgressDialog();
                // The outcome is handled inside runOnUiThread, so the messages and the navigation
                // run on the main thread.
                runOnUiThread(() -> {
                    // Status 1 means success. A missing status defaults to 0 and counts as a
                    // failure, which keeps the user on this screen to try again.
                    if (bundle.getInt("status", 0) == 1) {
                        msg("Jornada dedicada finalizada.");
                        startActivity(new Intent(IndexJornadaDedicada.this, IndexApps.class));
                        finish();
                    } else {
                        msg(bundle.getString("mensagem", "Erro ao finalizar jornada dedicada!"), true);
                    }
                });
            }
        }).run();
    }

    private String getNomeEntregador() {
        // The courier from the Intent takes priority over the stored name, matching the id chosen
        // in finalizarJornada.
        return entregador != null ? entregador.getNome() : sp.getNomeEntregador();
    }
}
