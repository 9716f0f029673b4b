/*
 * Shows the details of one stop, read from the "ponto" intent extra, and sends the driver from it
 * either into service or into an occurrence report. onCreate fills the views and then wires the
 * two buttons, and onResume relabels the start button once the stop has a service start time.
 * Starting service either asks for confirmation and records the start through PontoModel, or, if
 * already started, goes straight to the screen chosen by the operation type in SharedUtils. The
 * occurrence button counts the stop's pending items on a background thread and opens the
 * occurrence list only when none exist. The confirma/nega methods stamp the start time, save the
 * stop and hand it to a collection or finishing screen.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.ColetaCaixa;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarInsumo;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

public class IndexPonto extends BaseActivity {

    private Button btnIniciarAtendimento, btnOcorrencia;
    private SharedUtils sp;
    /**
     * Must be present in the intent: inflateLayout, onResume and every action dereference it
     * without a null check.
     */
    private Ponto ponto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_ponto);

        // Kept for iniciarProcesso, which reads the operation type from it rather than from the
        // stop.
        sp = new SharedUtils(getApplicationContext());
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

        // Order matters: inflateLayout assigns both buttons, so attaching listeners first would
        // dereference null fields.
        inflateLayout();
        getBotoesLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again each time the screen returns; an empty start time means
        // service has not begun, and any other value switches the label.
        if (!ponto.getHorarioInicioAtendimento().equals("")) {
            btnIniciarAtendimento.setText("Continuar atendimento");
        }
    }

    private void inflateLayout() {
        setSupportActionBar(findViewById(R.id.my_toolbar));

        TextView text = findViewById(R.id.textRota2);
        text.setText(new SharedUtils(getApplicationContext()).getRota());

        TextView textNome2 = findViewById(R.id.textNome2);
        textNome2.setText(ponto.getPonto());

        TextView textEndereco2 = findViewById(R.id.textEndereco2);
        textEndereco2.setText(ponto.getEndereco());

        TextView textBairro2 = findViewById(R.id.textBairro2);
        textBairro2.setText(ponto.getBairro());

        TextView textCidade2 = findViewById(R.id.textCidade2);
        textCidade2.setText(ponto.getCidade());

        TextView textContato2 = findViewById(R.id.textContato2);
        textContato2.setText(ponto.getContato());

        TextView textTipo2 = findViewById(R.id.textTipo2);
        textTipo2.setText(ponto.getTipo());

        TextView textChegada2 = findViewById(R.id.textChegada2);
        // The arrival time is stored as a raw string and reformatted for display by
        // Utils.formatDataBySubstring.
        textChegada2.setText(Utils.formatDataBySubstring(ponto.getHorarioChegada()));

        TextView textJanela2 = findViewById(R.id.textJanela2);
        // Both "" and "0" count as no window; for example, a start of "0" hides the label and the
        // value, while a start of "08:00" and an end of "10:00" shows "08:00 - 10:00".
        if (!ponto.getJanelaInicio().equals("") && !ponto.getJanelaInicio().equals("0")) {
            textJanela2.setText(ponto.getJanelaInicio() + " - " + ponto.getJanelaFim());
        } else {
            TextView janela = findViewById(R.id.textJanela);
            janela.setVisibility(View.GONE);
            textJanela2.setVisibility(View.GONE);
        }

        TextView textComplemento2 = findViewById(R.id.textComplemento2);
        // Same rule as the window: "" or "0" hides both the complement label and its value.
        if (!ponto.getComplemento().equals("") && !ponto.getComplemento().equals("0")) {
            textComplemento2.setText(ponto.getComplemento());
        } else {
            TextView complemento = findViewById(R.id.textComplemento);
            complemento.setVisibility(View.GONE);
            textComplemento2.setVisibility(View.GONE);
        }

        // The dZero label is visible by default and is hidden only when the flag is 0.
        if (ponto.getdZero() == 0) {
            TextView dZero = findViewById(R.id.textDZero);
            dZero.setVisibility(View.GONE);
        }

        btnIniciarAtendimento = findViewById(R.id.btnIniciarAtendimento);
        btnOcorrencia = findViewById(R.id.btnOcorrencia);

        // Final stops never offer an occurrence; the explicit VISIBLE branch keeps the button
        // shown for every other stop type.
        if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
            btnOcorrencia.setVisibility(View.GONE);
        } else {
            btnOcorrencia.setVisibility(View.VISIBLE);
        }
    }

    private void getBotoesLayout() {
        btnIniciarAtendimento.setOnClickListener(view -> acaoBtnIniciarAtendimento());
        btnOcorrencia.setOnClickListener(view -> acaoBtnOcorrencia());
    }

    private void acaoBtnIniciarAtendimento() {
        // Not started yet: the confirmation dialog calls inicioAtendimento on confirm. Already
        // started: the dialog is skipped and the flow resumes directly.
        if (ponto.getHorarioInicioAtendimento().equals("")) {
            PerguntaDialog.newDialog("Iniciar Atendimento", "Confirma início do atendimento?",
                    this::inicioAtendimento).show(getSupportFragmentManager(), "alert_pergunta");
        } else {
            iniciarProcesso();
        }
    }

    private void acaoBtnOcorrencia() {
        btnOcorrencia.setEnabled(false);
        // The three database counts run off the main thread; every view change is posted back with
        // runOnUiThread.
        new Thread(() -> {
            final int countObjetoDoPonto = ObjetoModel.countObjetoDoPonto(this.getApplicationContext(), ponto);
            final int countInsumos = ObjetoInsumoModel.countInsumosBySituacaoAndIdSolAndIdMov(this.getApplicationContext(), Global.INSUMO_ENTREGA, ponto.getIdSol(), ponto.getIdMov());
            final int countEtiquetadora = EtiquetadoraModel.countByIdMovAndIdSolAndSituacao(this.getApplicationContext(), ponto.getIdMov(), ponto.getIdSol(), Global.ETIQUETADORA_ENTREGA);
            // Any pending object, supply in delivery status or labeler in delivery status blocks
            // the occurrence; for example, counts of 0, 1 and 0 show the message instead.
            if (countObjetoDoPonto == 0 && countInsumos == 0 && countEtiquetadora == 0) {
                runOnUiThread(() -> {
                    Intent intent = new Intent(this, ListaOcorrencias.class);
                    intent.putExtra("ponto", ponto);
                    intent.putExtra("origem", 1);
                    intent.putExtra("tipo", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                });
            } else {
                runOnUiThread(() -> msg("Este ponto está em atendimento, impossível prosseguir com a ocorrência!", true));
            }
            // Posted after either branch, so the button is usable again after the blocking
            // message.
            runOnUiThread(() -> btnOcorrencia.setEnabled(true));
        }).start();
    }

    public void inicioAtendimento() {
        // Persists the in-service status and the current time ("ddMMyyyyHHmmss") by the stop's id
        // before moving on.
        PontoModel.iniciarAtendimento(getApplicationContext(), ponto.get_id(), Global.ST_PONTO_EM_ATENDIMENTO, Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
        iniciarProcesso();
    }

    public void iniciarProcesso() {
        Intent intent;
        // Supply routes go to FinalizarInsumo without flags; any other type goes to TipoRotina and
        // clears the activities above it.
        if (sp.getTipoOperacao() == Global.TP_OPE_INSUMO) {
            intent = new Intent(this, FinalizarInsumo.class);
            intent.putExtra("ponto", ponto);
        } else {
            intent = new Intent(this, TipoRotina.class);
            intent.putExtra("ponto", ponto);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        finish();
    }

    public void confirmaColetaCaixa() {
        // Marks the stop as support, sets the modified flag and stamps the start time, then saves
        // the whole object before launching, so ColetaCaixa receives the updated copy.
        ponto.setTipoOperacao(Global.TP_OPE_APOIO);
        ponto.setPrivadoModificado(1);
        ponto.setHorarioInicioAtendimento(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));

        PontoModel.atualizar(getApplicationContext(), ponto);
        startActivity(new Intent(this, ColetaCaixa.class).putExtra("ponto", ponto));
        finish();
    }

    public void negaColetaCaixa() {
        // Only the start time is stamped; the operation type stays as it was before the stop is
        // saved and finished.
        ponto.setHorarioInicioAtendimento(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));

        PontoModel.atualizar(getApplicationContext(), ponto);
        startActivity(new Intent(this, FinalizarPonto.class).putExtra("ponto", ponto)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public void confirmaColetaApoio() {
        // Same changes as confirmaColetaCaixa, but continues to Coleta and clears the activities
        // above it.
        ponto.setTipoOperacao(Global.TP_OPE_APOIO);
        ponto.setPrivadoModificado(1);

        ponto.setHorarioInicioAtendimento(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));

        PontoModel.atualizar(this, ponto);
        startActivity(new Intent(this, Coleta.class).putExtra("ponto", ponto)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    public void negaColetaApoio() {
        // Same as negaColetaCaixa; the stop is saved with only its start time changed and goes to
        // FinalizarPonto.
        ponto.setHorarioInicioAtendimento(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));

        PontoModel.atualizar(this, ponto);
        startActivity(new Intent(this, FinalizarPonto.class).putExtra("ponto", ponto)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

}
