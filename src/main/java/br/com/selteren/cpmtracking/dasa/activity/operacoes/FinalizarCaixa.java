/*
 * Collects a receiver's name, document number and drawn signature for a box-collection point, then
 * saves them onto the Ponto record. The Ponto arrives as a serializable intent extra and is
 * re-read from the database on every resume. On the first resume, points that are neither hub nor
 * private are wiped of earlier receiver data. The signature comes back from the Assinatura screen
 * as a file path, is held as Base64 in arquivo64, and survives re-creation through the
 * saved-instance bundle. Finishing validates the form and may ask for confirmation when not all
 * expected boxes are synced; it then stores the Ponto and splits the signature into ten
 * AssinaturaPonto rows that share one operacaoMobile key.
 */
package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaOcorrencias;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.AssinaturaPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.old.ConfirmaFinalizacaoPrivadoDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.io.File;

public class FinalizarCaixa extends BaseActivity {
    /**
     * Request code that ties the Assinatura screen's result back to onActivityResult.
     */
    private static final int ASSINATURA = 101;

    private Ponto ponto;

    private EditText editNome;
    private EditText editRg;
    private ImageView imgAssinatura;
    private TextView textOcorrencia;
    private Button btnAssinar;
    private Button btnExcluirAssinatura;
    private Button btnFinalizar;
    private Button btnOcorrencia;

    /**
     * Base64 text of the current signature. The empty string means no signature; acaoBtnFinalizar
     * tests for that, and it sets the finish button's state.
     */
    private String arquivo64 = "";

    private SharedUtils sp;

    /**
     * True until the first clearing pass in onResume has run. It is set false either there or when
     * state is restored, so each screen instance clears the point at most once.
     */
    private boolean limparDadosPonto = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_caixa);

        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);

        // The intent copy drives inflateLayout; onResume then replaces it with the database copy
        // looked up by its id.
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

        inflateLayout();
        getBotoesLayout();

        // Runs after the views exist, since restoring the signature writes into imgAssinatura and
        // the buttons.
        getSaveIntanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading by id picks up changes saved while another screen was on top. The occurrence
        // label is filled only for mixed-box points that have an occurrence.
        ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
        if (ponto.isMistaCaixa() && ponto.getIdOcorrencia() > 0) {
            textOcorrencia.setText(ponto.getOcorrencia());
        }

        // Runs after the reload so the clearing acts on the stored values.
        limparDadosPonto();
    }

    /**
     * If the point is neither a hub nor private, its data is cleared once when this activity opens.
     */
    private void limparDadosPonto() {
        if (limparDadosPonto) {

            limparDadosPonto = false;

            // A re-created screen skips this (getSaveIntanceState clears the flag), so a signature
            // restored from saved state is kept. The delete uses the current operacaoMobile, which
            // must be read before it is blanked below.
            if (!ponto.isHub() && !ponto.isPrivado()) {
                AssinaturaPontoModel.deletarByOperacaoMobile(getApplicationContext(), ponto.getOperacaoMobile());
                // Also resets the in-memory signature and the buttons, so the screen matches the
                // wiped record.
                acaoBtnExcluirAssinatura();

                ponto.setNome("");
                ponto.setRg("");
                ponto.setAssinatura("");
                ponto.setOperacaoMobile("");
                ponto.setIdOcorrencia(0);
                ponto.setOcorrencia("");
                textOcorrencia.setText("");
                PontoModel.atualizar(getApplicationContext(), ponto);
                // Reloads so that later saves in finalizar start from the cleared row.
                ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
            }

        }
    }

    private void inflateLayout() {
        setSupportActionBar(findViewById(R.id.toolbar));
        editNome = findViewById(R.id.editNome);
        editRg = findViewById(R.id.editRg);

        btnAssinar = findViewById(R.id.btnAssinar);
        btnExcluirAssinatura = findViewById(R.id.btnExcluirAssinatura);
        btnFinalizar = findViewById(R.id.btnFinalizar);
        imgAssinatura = findViewById(R.id.imgAssinatura);

        textOcorrencia = findViewById(R.id.textOcorrencia);
        btnOcorrencia = findViewById(R.id.btnOcorrencia);

        // Only mixed-box points get the occurrence controls made visible here.
        if (ponto.isMistaCaixa()) {
            textOcorrencia.setVisibility(View.VISIBLE);
            btnOcorrencia.setVisibility(View.VISIBLE);
        }

        btnFinalizar.setVisibility(View.VISIBLE);
        // Finishing stays disabled until a signature exists; onActivityResult and the state
        // restore are what enable it.
        btnFinalizar.setEnabled(false);
    }

    /**
     * Restore layout in case of data already provided by user.
     */
    private void getSaveIntanceState(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            // The point was already cleared by the first instance of this screen.
            limparDadosPonto = false;
            String assinaturaSalva = savedInstanceState.getString("arquivo64");

            // A non-empty saved signature rebuilds the image and puts the three buttons into the
            // signed state.
            if (!assinaturaSalva.equals("")) {
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(assinaturaSalva));
                arquivo64 = assinaturaSalva;
                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnFinalizar.setEnabled(true);
            } else {
                btnAssinar.setEnabled(true);
                btnExcluirAssinatura.setEnabled(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the signature is saved here; getSaveIntanceState reads it back under the same key.
        outState.putString("arquivo64", arquivo64);
    }

    private void getBotoesLayout() {
        btnAssinar.setOnClickListener(view -> acaoBtnAssinar());

        btnExcluirAssinatura.setOnClickListener(view -> acaoBtnExcluirAssinatura());

        btnFinalizar.setOnClickListener(view -> acaoBtnFinalizar());

        btnOcorrencia.setOnClickListener(view -> acaoBtnOcorrencia());
    }


    /**
     * Action open activity to Ocorrence.
     */
    private void acaoBtnOcorrencia() {
        // Hands the current Ponto to ListaOcorrencias together with the origem and tipo values
        // passed as they stand.
        startActivity(new Intent(this, ListaOcorrencias.class)
                .putExtra("ponto", ponto)
                .putExtra("origem", 2)
                .putExtra("tipo", 2));
    }

    /**
     * Action to open activity Assinatura
     */
    private void acaoBtnAssinar() {
        // Opens the signature screen only when confereArmazenamento returns true.
        if (permissao.confereArmazenamento()) {
            startActivityForResult(new Intent(this, Assinatura.class), ASSINATURA);
        }
    }

    /**
     * Action to delete signature.
     */
    private void acaoBtnExcluirAssinatura() {
        // Clearing touches only memory and views; it does not remove stored AssinaturaPonto rows.
        imgAssinatura.setImageResource(R.mipmap.ic_launcher);
        arquivo64 = "";
        btnAssinar.setEnabled(true);
        btnExcluirAssinatura.setEnabled(false);
        btnFinalizar.setEnabled(false);
    }

    /**
     * Action to Finish Point.
     */
    private void acaoBtnFinalizar() {

        // GPS must be on before any validation runs; the button is not disabled on this early
        // return.
        if (!Utils.isLocationEnabled(getApplicationContext())) {
            msg("O GPS está desligado!");
            return;
        }

        if (permissao.confereLocalizacao()) {
            // Disabled at once to block a second tap while finishing. Invalid input re-enables it
            // below, and cancelaFinalizacao re-enables it from outside.
            btnFinalizar.setEnabled(false);

            boolean valido = true;

            if (editNome.getText().toString().equals("")) {
                valido = false;
                editNome.setError("Campo obrigatório");
            }

            if (arquivo64.equals("")) {
                valido = false;
                msg("Assinatura Obrigatório.");
            }

            if (valido) {
                if (ponto.isPrivado() || ponto.isMistaCaixa()) {
                    // Compares the boxes already synced with all boxes expected for collection at
                    // this point. For example, 3 of 5 synced opens the confirmation dialog, while
                    // 5 of 5 finishes at once.
                    long caixasSincronizadas = ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.OBJETO_SINCRONIZADO, Global.ITEM_PRIVADO_CAIXA, 0, true);
                    long caixasPrevistasTotal = ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA, 0, false);

                    if (caixasSincronizadas == caixasPrevistasTotal) {
                        finalizar();
                    } else {
                        new ConfirmaFinalizacaoPrivadoDialogFragment(Global.ITEM_PRIVADO_CAIXA).show(getSupportFragmentManager(), "Confirmar Finalização");
                    }
                } else {
                    finalizar();
                }
            } else {
                btnFinalizar.setEnabled(true);
            }
        }
    }

    /**
     * Action to save data from user in Point.
     */
    public void finalizar() {

        progressDialog(this, "Sincronizando dados.");

        // Key shared by the Ponto and all ten signature parts. It joins the current time in the
        // ddMMyyyyHHmmss pattern with the phone number from SharedUtils, separated by an
        // underscore.
        String operacaoMobile = Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel();

        ponto.setNome(editNome.getText().toString());
        ponto.setRg(editRg.getText().toString());
        ponto.setAssinatura(arquivo64);
        ponto.setOperacaoMobile(operacaoMobile);
        PontoModel.atualizar(this, ponto);

        if (!arquivo64.equals("")) {
            //region criar assinatura ponto

            String assinatura = ponto.getAssinatura();

            // Splits the Base64 text into ten slices. For example, 1005 characters gives tamanho
            // 100: slices one to nine hold 100 characters each, and the tenth runs from 900 to
            // 1005, holding 105. With fewer than ten characters, tamanho is 0 and only the last
            // slice holds text.
            int partes = 10;
            int tamanho = assinatura.length() / partes;
            int inicio = 0;
            int fim = 0;
            String assinaturas[] = new String[partes];
            for (int j = 0; j < partes; j++) {
                if (j == 0) {
                    inicio = 0;
                    fim = tamanho;
                    assinaturas[j] = assinatura.substring(inicio, fim);
                } else if (j > 0 && j <= (partes - 1)) {
                    inicio = tamanho * j;
                    // the last part takes the remainder of the division
                    fim = (j == partes - 1) ? assinatura.length() : tamanho * (j + 1);
                    assinaturas[j] = assinatura.substring(inicio, fim);
                }
            }

            // Each slice becomes a row carrying its 1-based position, the part count and its own
            // length, so the parts can be put back together in order.
            for (int i = 0; i < assinaturas.length; i++) {
                AssinaturaPonto ap = new AssinaturaPonto();
                ap.setIdMov(ponto.getIdMov());
                ap.setIdPonto(ponto.get_id());
                ap.setIdSol(ponto.getIdSol());
                ap.setIdRotaPonto(ponto.getIdRotaPonto());
                ap.setParte(i + 1);
                ap.setPartes(partes);
                ap.setTamanho(assinaturas[i].length());
                ap.setAssinatura(assinaturas[i]);
                ap.setOperacaoMobile(operacaoMobile);
                ap.setSituacao(1);
                AssinaturaPontoModel.inserir(getApplicationContext(), ap);
            }

            //endregion
        }

        closeProgressDialog();
        // Closing returns to the previous screen without passing back a result.
        finish();
    }

    /**
     * Re-enables the finish button that acaoBtnFinalizar disabled; it is public so it can be
     * called from outside this activity.
     */
    public void cancelaFinalizacao() {
        btnFinalizar.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ASSINATURA) {
            if (resultCode == RESULT_OK) {
                // The Assinatura screen returns a file path. The image is converted to Base64 and
                // the file deleted, so afterwards only arquivo64 holds the signature.
                String arq = data.getStringExtra("arquivo");
                arquivo64 = ImgUtils.converteImgToBase64(arq);
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivo64));
                if (arq != null) {
                    File path = new File(arq);
                    path.delete();
                }

                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnFinalizar.setEnabled(true);
            }
        }
    }

}
