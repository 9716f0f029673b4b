/*
 * Shows the start-of-operation tasks a courier still has to do, or goes straight to the stop list
 * when none apply. On each resume, initAtividades reads the flags kept in SharedUtils on a worker
 * thread. It decides which boxes apply: supplies when the supply routine is on, and label printers
 * and damaged-box photos only in support operation. It then posts their look to the UI thread.
 * Tapping a pending box opens its collection screen, and coming back resumes this screen and
 * refreshes the boxes. The finish button lists the tasks still open and asks for confirmation,
 * after which goToListaPontos marks every task done and leaves; the processando flag keeps the
 * checking and finishing passes from overlapping.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.etiquetadora.ColetaEtiquetadora;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotoCaixaDanificada;
import br.com.selteren.cpmtracking.dasa.activity.insumo.ColetaInsumo;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;

/**
 * Classe que verifica se o(a) usuário(a) precisa fazer alguma atividade no início de operação. <br>
 * As atividades são: <br>
 * 1°) Coletar amostras e/ou insumos <br>
 * 2°) Coletar as etiquetadoras <br>
 * 3°) Tirar fotos das caixas danificadas. <br>
 */


public class Atividades extends BaseActivity {

    /**
     * Read once in onCreate from the stored operation type, so it stays fixed while this screen
     * lives; it gates the printer and photo boxes and the offline-label prompt.
     */
    private boolean isOperacaoApoio = false;
    /**
     * processando is the busy flag shared by initAtividades and finalizarAtividades; each status
     * field is written on the worker thread just before the UI runnable that reads it is posted.
     */
    private boolean processando = false, statusInsumo = false, statusEtiquetadora = false, statusCaixaDanificada = false;
    /**
     * Set once the user confirms the offline-label stock dialog; from then on, finishing skips
     * that dialog for as long as this instance lives.
     */
    private boolean statusMsgEtiquetaOff = false;

    private SharedUtils sp;

    private TextView infoInsumos, infoEtiquetadora, infoCaixaDanificada;
    private ConstraintLayout boxInsumo, boxEtiquetadora, boxCaixaDanificada;
    private Button btnIniciarOperacao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atividades);

        sp = new SharedUtils(getApplicationContext());
        // Must be set before onResume runs, since the setStatus methods and finalizarAtividades
        // branch on it.
        isOperacaoApoio = (sp.getTipoOperacao() == Global.TP_OPE_APOIO);

        // Listeners are attached here, before onResume; setOnClickListener makes a view clickable,
        // so the later setClickable(false) on finished boxes has to follow it, which the lifecycle
        // order ensures.
        initXml();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a collection screen re-reads the stored flags
        // and greys out a box that is now finished.
        initAtividades();
    }

    private void initAtividades() {
        // A call made while a pass is running is ignored, not queued.
        if (!processando) {
            processando = true;
            openLoading(this, "Verificado atividades, aguarde um momento!");
            // Stays disabled until the boxes reflect the stored state, so finishing cannot start
            // from stale status.
            btnIniciarOperacao.setEnabled(false);

            Thread thread = new Thread(() -> {

                // SharedUtils reads and box decisions run off the UI thread; every view change is
                // posted back with runOnUiThread.
                if (confereAtividades()) {
                    setStatusInsumos();
                    setStatusEtiquetadora();
                    setStatusCaixaDanificada();

                    runOnUiThread(() -> {
                        closeLoading();
                        btnIniciarOperacao.setEnabled(true);
                    });

                } else {
                    runOnUiThread(() -> {
                        closeLoading();
                        // Nothing applies here (no supply routine and not a support operation), so
                        // this screen is skipped and finished.
                        goToListaPontos();
                    });
                }

                // Cleared on the worker thread after the UI runnables are posted, not inside them.
                processando = false;

            });

            thread.start();
        }
    }

    private void finalizarAtividades() {
        if (!processando) {
            processando = true;
            openLoading(this, "Finalizando atividades, aguarde um momento!");
            btnIniciarOperacao.setEnabled(false);

            Thread thread = new Thread(() -> {
                // In support operation the first press only shows the offline-label dialog; its
                // confirm sets statusMsgEtiquetaOff and calls this method again, which then takes
                // this branch. Other operations come here at once.
                if (statusMsgEtiquetaOff || !isOperacaoApoio) {
                    int size = 0;
                    String pendencias = "";

                    // Each open task adds one to size and one HTML line. Example: a support
                    // operation with the supply routine on, supplies not collected, printers
                    // collected and photos not taken gives size 2 and pendencias "<br>→
                    // Insumos<br>→ Caixa Danificada".
                    if (sp.isRotinaInsumo() && !sp.getColetaMaterialInsumo()) {
                        size++;
                        pendencias += "<br>→ Insumos";
                    }

                    if (isOperacaoApoio && !sp.getEtiquetadoras()) {
                        size++;
                        pendencias += "<br>→ Etiquetadoras";
                    }

                    if (isOperacaoApoio && !sp.getFotoCaixaDanificada()) {
                        size++;
                        pendencias += "<br>→ Caixa Danificada";
                    }

                    String msg;

                    // With size 0 only a plain confirmation is asked; either way, confirming leads
                    // to goToListaPontos.
                    if (size > 0) {
                        msg = "Existem (" + size + ") atividades não atendidas.<br>" +
                                pendencias +
                                "<br><br>Deseja realmente finalizar o atendimento?";
                    } else {
                        msg = "Deseja realmente finalizar as suas atividades?";
                    }

                    String finalMsg = msg;
                    runOnUiThread(() -> {
                        // Cleared before the dialog opens, so the re-entry from the offline-label
                        // dialog's confirm is not blocked by the guard.
                        processando = false;
                        btnIniciarOperacao.setEnabled(true);
                        closeLoading();
                        showMensagemFim(finalMsg);
                    });
                } else {
                    runOnUiThread(() -> {
                        processando = false;
                        btnIniciarOperacao.setEnabled(true);
                        closeLoading();
                        // The dialog's cancel action is null, so declining leaves the user on this
                        // screen with the button enabled.
                        showMensagem();
                    });
                }
            });

            thread.start();
        }
    }


    /**
     * Conferir se precisa fazer alguma atividade
     */
    private boolean confereAtividades() {

        // Counts the two reasons to stay here: the supply routine and support operation. For
        // example, a non-support operation without the supply routine gives size 0 and returns
        // false.
        int size = 0;

        if (sp.isRotinaInsumo()) {
            size++;
        }
        if (isOperacaoApoio) {
            size++;
        }
        return size > 0;
    }


    private void setStatusInsumos() {

        // Without the supply routine the box is hidden. Otherwise a finished box is made
        // unclickable and unfocusable and gets the disabled background, while a pending one stays
        // tappable with the active background.
        if (!sp.isRotinaInsumo()) {
            runOnUiThread(() -> boxInsumo.setVisibility(View.GONE));
        } else {
            statusInsumo = sp.getColetaMaterialInsumo();
            runOnUiThread(() -> {
                boxInsumo.setVisibility(View.VISIBLE);
                boxInsumo.setClickable(!statusInsumo);
                boxInsumo.setFocusable(!statusInsumo);
                boxInsumo.setBackground((statusInsumo) ? getBoxDesativado() : getBoxAtivado());
                infoInsumos.setText(StringXmlUtils.getHtml((statusInsumo) ? "Operação de coleta <b>finalizada</b>" : "Colete todos os insumos e/ou amostras patológicas"));
            });
        }
    }


    private void setStatusEtiquetadora() {
        // Same pattern as the supplies box, but shown only in support operation and driven by the
        // stored printer-collection flag.
        if (!isOperacaoApoio) {
            runOnUiThread(() -> boxEtiquetadora.setVisibility(View.GONE));
        } else {
            statusEtiquetadora = sp.getEtiquetadoras();
            runOnUiThread(() -> {
                boxEtiquetadora.setVisibility(View.VISIBLE);
                boxEtiquetadora.setClickable(!statusEtiquetadora);
                boxEtiquetadora.setFocusable(!statusEtiquetadora);
                boxEtiquetadora.setBackground((statusEtiquetadora) ? getBoxDesativado() : getBoxAtivado());
                infoEtiquetadora.setText(StringXmlUtils.getHtml((statusEtiquetadora) ? "Operação de coleta <b>finalizada</b>" : "Colete todas as etiquetadoras"));
            });
        }
    }


    private void setStatusCaixaDanificada() {
        // Also support-only; driven by the stored damaged-box photo flag.
        if (!isOperacaoApoio) {
            runOnUiThread(() -> boxCaixaDanificada.setVisibility(View.GONE));
        } else {
            statusCaixaDanificada = sp.getFotoCaixaDanificada();
            runOnUiThread(() -> {
                boxCaixaDanificada.setVisibility(View.VISIBLE);
                boxCaixaDanificada.setClickable(!statusCaixaDanificada);
                boxCaixaDanificada.setFocusable(!statusCaixaDanificada);
                boxCaixaDanificada.setBackground((statusCaixaDanificada) ? getBoxDesativado() : getBoxAtivado());
                infoCaixaDanificada.setText(StringXmlUtils.getHtml((statusCaixaDanificada) ? "Fotos <b>finalizadas</b>" : "Tirar fotos das caixas danificadas"));
            });
        }
    }


    private void goToColetaInsumos() {
        Intent intent = new Intent(Atividades.this, ColetaInsumo.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the task instead
        // of stacking a new one; this screen is not finished, so returning lands in its onResume.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private void goToColetaEtiquetadora() {
        Intent intent = new Intent(Atividades.this, ColetaEtiquetadora.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private void goToFotoCaixaDanificada() {
        Intent intent = new Intent(Atividades.this, FotoCaixaDanificada.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    private void goToListaPontos() {

        // Clearing the start flag keeps IndexApps from routing back here; all three done flags are
        // set to true whether or not each task was done.
        sp.setIniciarAtividades(false);
        sp.setColetaMaterialInsumo(true);
        sp.setEtiquetadora(true);
        sp.setFotoCaixaDanificada(true);

        Intent intent = new Intent(getApplicationContext(), ListaPontos.class);
        intent.putExtra("inicioRota", true);
        // This screen finishes right after, so back from ListaPontos does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();

    }


    private void showMensagem() {

        PerguntaDialog.newDialog("Etiquetas Off-line", "Por favor verifique o estoque de etiqueta off-line", "Conferido", "Cancelar",
                                 () -> {
                                     // Confirming records the check and restarts
                                     // finalizarAtividades, which now builds the pending list.
                                     statusMsgEtiquetaOff = true;
                                     finalizarAtividades();
                                 }, null)
                      .show(getSupportFragmentManager(), "msg_etiqueta_off");
    }


    private void showMensagemFim(String msg) {
        // Only a confirm action is given, and it runs goToListaPontos.
        PerguntaDialog.newDialog("Finalizar Atividades!", msg, this::goToListaPontos)
                      .show(getSupportFragmentManager(), "msg_fim_atividade");


    }


    private void initXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Atividades");
        setSupportActionBar(toolbar);

        /* Componente insumo */
        infoInsumos = findViewById(R.id.infoInsumos);
        boxInsumo = findViewById(R.id.boxInsumo);
        boxInsumo.setOnClickListener((v) -> goToColetaInsumos());

        /* Componente etiquetadora */
        infoEtiquetadora = findViewById(R.id.infoEtiquetadora);
        boxEtiquetadora = findViewById(R.id.boxEtiquetadora);
        boxEtiquetadora.setOnClickListener((v) -> goToColetaEtiquetadora());

        /* Componente caixa danificada */
        infoCaixaDanificada = findViewById(R.id.infoCaixaDanificada);
        boxCaixaDanificada = findViewById(R.id.boxCaixaDanificada);
        boxCaixaDanificada.setOnClickListener((v) -> goToFotoCaixaDanificada());

        /* Botao de fim de atividades */
        btnIniciarOperacao = findViewById(R.id.btnIniciarOperacao);
        // This is the button that initAtividades and finalizarAtividades disable while their
        // worker runs.
        btnIniciarOperacao.setOnClickListener((v) -> finalizarAtividades());

    }

    private Drawable getBoxAtivado() {
        return getResources().getDrawable(R.drawable.box_button_principal);
    }

    private Drawable getBoxDesativado() {
        return getResources().getDrawable(R.drawable.box_button_principal_desativado);
    }

}
