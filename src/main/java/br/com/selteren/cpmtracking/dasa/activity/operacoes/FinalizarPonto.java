/*
 * Activity that closes one stop (a Ponto) of a route. It reloads the stop from PontoModel and, on
 * the first resume, clears any finishing data left on it. It shows or hides the odometer,
 * routine-sheet photo, AWB, name, RG and signature inputs according to the stop's type and the
 * saved operation type. A signature, a photo and a barcode come back from child activities through
 * onActivityResult. Concluir checks that location is on, shows a progress dialog and sends a
 * TP_PONTO_FINAL stop to acaoBtnFinalizarRota and any other stop to acaoBtnFinalizar, which may
 * hand off to finalizaPrivado. On success these write the ponto, can store the base64 images as
 * PARTES_FOTO rows each, and finish the activity.
 */
package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;


import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaOcorrencias;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.AssinaturaPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.FolhaRotinaPonto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.old.ConfirmaFinalizacaoPrivadoDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

public class FinalizarPonto extends BaseActivity {

    /**
     * Concluir is disabled while a validator runs and re-enabled when validation fails; for a
     * final stop, adding or removing the signature also toggles it.
     */
    private Button btnConcluir;
    private Button btnOcorrencia;
    private Button btnAssinar;
    private Button btnExcluirAssinatura;
    private Button btnFotoFolhaRotina;
    private Button btnExcluirFotoFolhaRotina;
    private ImageButton btnAwb;
    private EditText editNome;
    private EditText editRg;
    private EditText editOdometro;
    private EditText editAwb;
    private TextView textOcorrencia;
    private ImageView imgAssinatura;
    private ImageView imgFolhaRotina;
    private Ponto ponto;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * signature, photo and barcode results apart.
     */
    private static final int ASSINATURA = 101;
    private static final int TIRA_FOTO = 102;

    /**
     * Number of rows each base64 image is split into; it is also stored as the total part count on
     * every row.
     */
    private static final int PARTES_FOTO = 10;

    private static final int BARCODE = 140;
    /**
     * One-shot flag: only the first onResume of this instance clears the stop's finishing data, so
     * coming back from ListaOcorrencias or a picker keeps what was entered.
     */
    private boolean limparDadosPonto = true;
    /**
     * Read from the intent, defaulting to 0; when it is 1 the validators skip the "something
     * delivered" checks, and it is passed on to ListaOcorrencias.
     */
    private int semLeitura;

    private SharedUtils sp;

    /**
     * Base64 of the signature image; the empty string means "no signature" and is what every check
     * compares against. It survives recreation through onSaveInstanceState.
     */
    private String arquivo64 = "";
    /**
     * Base64 of the routine-sheet photo, with the same empty-string convention and the same
     * saved-state handling as arquivo64.
     */
    private String arquivoFotoRotina64 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_ponto);
        // The serialized Ponto is used only for its id; the row is read again so the screen works
        // on what is stored in the database, not on the caller's copy.
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
        semLeitura = getIntent().getIntExtra("semLeitura", 0);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(FinalizarPonto.this);
        // Only a value of 1 is written to the shared preferences, so opening the screen with 0
        // does not overwrite a stored flag.
        if (semLeitura == 1) {
            sp.setSemLeitura(semLeitura);
        }
        // Order matters: inflateLayout fills the view fields that the listeners and the state
        // restore use, and the restore runs last so a saved image replaces the folhaRotina that
        // inflateLayout preloads.
        inflateLayout();
        getBotoesLayout();
        getSaveIntanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that an occurrence chosen in ListaOcorrencias, which works
        // from the database, shows up here.
        ponto = PontoModel.getPontoById(this, ponto.get_id());
        // On the first resume this text is set and then overwritten by limparDadosPonto, which
        // clears idOcorrencia and writes the "none registered" text.
        if (ponto.getIdOcorrencia() > 0) {
            textOcorrencia.setText(ponto.getOcorrencia());
        }
        limparDadosPonto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both strings are saved even when empty; getSaveIntanceState treats the empty string as
        // "nothing to restore".
        outState.putString("arquivo64", arquivo64);
        outState.putString("arquivoFotoRotina64", arquivoFotoRotina64);
    }

    /**
     * Acts only when the activity is recreated. A restored signature also enables Concluir, and
     * restored images keep limparDadosPonto from wiping the signature on the next resume, because
     * that step only runs when arquivo64 is empty.
     */
    private void getSaveIntanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final String arquivo64 = savedInstanceState.getString("arquivo64");
            // Without a restored signature only the signature buttons are reset; Concluir keeps
            // its current state.
            if (!arquivo64.equals("")) {
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivo64));
                this.arquivo64 = arquivo64;
                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnConcluir.setEnabled(true);
            } else {
                btnAssinar.setEnabled(true);
                btnExcluirAssinatura.setEnabled(false);
            }
            final String arquivoFotoRotina64 = savedInstanceState.getString("arquivoFotoRotina64");
            // The photo is restored the same way; when no photo was saved, the take-photo button
            // is re-enabled and the delete button disabled.
            if (!arquivoFotoRotina64.equals("")) {
                imgFolhaRotina.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivoFotoRotina64));
                this.arquivoFotoRotina64 = arquivoFotoRotina64;
                btnFotoFolhaRotina.setEnabled(false);
                btnExcluirFotoFolhaRotina.setEnabled(true);
            } else {
                btnFotoFolhaRotina.setEnabled(true);
                btnExcluirFotoFolhaRotina.setEnabled(false);
            }
        }
    }

    /**
     * Resets the stop to an unfinished state once per activity instance, then saves it and reads
     * it back so later steps use the stored values.
     */
    private void limparDadosPonto() {
        if (limparDadosPonto) {
            limparDadosPonto = false;
            // The stored signature rows are deleted through the stop's current operacaoMobile, so
            // this must run before that field is blanked below. A signature already in memory, for
            // example after a restore, is left alone.
            if (arquivo64.equals("")) {
                AssinaturaPontoModel.deletarByOperacaoMobile(getApplicationContext(), ponto.getOperacaoMobile());
                acaoBtnExcluirAssinatura();
            }
            // Routine-photo rows are removed by idRotaPonto only when the routine-sheet feature is
            // on.
            if (sp.getFolhaRotina() == 1) {
                FolhaRotinaPontoModel.deletarByIdRotaPonto(getApplicationContext(), ponto.getIdRotaPonto());
            }
            // The name, document, occurrence, end time, end position, odometer and AWB are
            // blanked, so a stop that was finished before is entered again from scratch.
            ponto.setNome("");
            ponto.setRg("");
            ponto.setOperacaoMobile("");
            ponto.setOperacaoMobileMalote("");
            ponto.setIdOcorrencia(0);
            ponto.setOcorrencia("");
            ponto.setHorarioFim("");
            ponto.setLatitudeFim("");
            ponto.setLongitudeFim("");
            ponto.setOdometroFinal("");
            ponto.setAwb("");
            PontoModel.atualizar(getApplicationContext(), ponto);
            ponto = PontoModel.getPontoById(this, ponto.get_id());
            textOcorrencia.setText("Nenhuma ocorrência registrada");
        }
    }

    /**
     * Binds the views and decides what is visible. Final stops look at the operation type in
     * shared preferences; other stops look at the stop's own tipoOperacao.
     */
    private void inflateLayout() {
        setSupportActionBar(findViewById(R.id.toolbar));
        final TextView textNome = findViewById(R.id.textNome);
        final TextView textRg = findViewById(R.id.textRg);
        final TextView textOdometro = findViewById(R.id.textOdometro);
        final TextView textOdometroInicio = findViewById(R.id.textOdometroInicio);
        final TextView textAwb = findViewById(R.id.textAwb);
        editNome = findViewById(R.id.editNome);
        editRg = findViewById(R.id.editRg);
        editOdometro = findViewById(R.id.editOdometro);
        editAwb = findViewById(R.id.editAwb);
        textOcorrencia = findViewById(R.id.textOcorrencia);
        btnOcorrencia = findViewById(R.id.btnOcorrencia);
        btnAssinar = findViewById(R.id.btnAssinar);
        btnExcluirAssinatura = findViewById(R.id.btnExcluirAssinatura);
        btnAwb = findViewById(R.id.btnAwb);
        imgAssinatura = findViewById(R.id.imgAssinatura);
        btnFotoFolhaRotina = findViewById(R.id.btnFotoFolhaRotina);
        btnExcluirFotoFolhaRotina = findViewById(R.id.btnExcluirFotoFolhaRotina);
        btnConcluir = findViewById(R.id.btnConcluir);
        imgFolhaRotina = findViewById(R.id.imgFolhaRotina);
        // Only entrega 1 with coleta 0 gives "Concluir entrega"; a stop with both flags set, or
        // neither, is labelled as a collection.
        btnConcluir.setText(ponto.getEntrega() == 1 && ponto.getColeta() == 0 ? "Concluir entrega" : "Concluir coleta");
        // On a final stop the odometer field is always shown. The routine-photo controls appear
        // only for TP_OPE_APOIO or TP_OPE_PUBLICO with the folhaRotina flag at 1, the same
        // conditions acaoBtnFinalizarRota uses to require the photo.
        if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
            if (sp.getTipoOperacao() == Global.TP_OPE_APOIO || sp.getTipoOperacao() == Global.TP_OPE_PUBLICO) {
                editOdometro.setVisibility(View.VISIBLE);
                textOdometro.setVisibility(View.VISIBLE);
                if (sp.getFolhaRotina() == 1) {
                    btnFotoFolhaRotina.setVisibility(View.VISIBLE);
                    btnExcluirFotoFolhaRotina.setVisibility(View.VISIBLE);
                    imgFolhaRotina.setVisibility(View.VISIBLE);
                    // A photo already written to the ponto by onActivityResult is preloaded, so
                    // reopening the screen does not ask for it again.
                    if (!ponto.getFolhaRotina().equals("")) {
                        arquivoFotoRotina64 = ponto.getFolhaRotina();
                        imgFolhaRotina.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivoFotoRotina64));
                        btnFotoFolhaRotina.setEnabled(false);
                        btnExcluirFotoFolhaRotina.setEnabled(true);
                    }
                } else {
                    btnFotoFolhaRotina.setVisibility(View.GONE);
                    btnExcluirFotoFolhaRotina.setVisibility(View.GONE);
                    imgFolhaRotina.setVisibility(View.GONE);
                }
            } else {
                editOdometro.setVisibility(View.VISIBLE);
                textOdometro.setVisibility(View.VISIBLE);
                btnFotoFolhaRotina.setVisibility(View.GONE);
                btnExcluirFotoFolhaRotina.setVisibility(View.GONE);
                imgFolhaRotina.setVisibility(View.GONE);

            }
            // The initial odometer shown here is the same preference value that
            // acaoBtnFinalizarRota compares against.
            textOdometroInicio.setVisibility(View.VISIBLE);
            textOdometroInicio.setText("Odômetro Inicial: " + sp.getOdometroInicial());
        } else {
            editOdometro.setVisibility(View.GONE);
            textOdometro.setVisibility(View.GONE);
            btnFotoFolhaRotina.setVisibility(View.GONE);
            btnExcluirFotoFolhaRotina.setVisibility(View.GONE);
            imgFolhaRotina.setVisibility(View.GONE);
            textOdometroInicio.setVisibility(View.GONE);
            // Collections without delivery for tipoOperacao 2 or 4 hide name, RG and signature;
            // finalizaPrivado asks for and stores them only for a delivery.
            if ((ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO || ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO_HUB) && ponto.getColeta() == 1 && ponto.getEntrega() == 0) {
                textNome.setVisibility(View.GONE);
                textRg.setVisibility(View.GONE);
                editNome.setVisibility(View.GONE);
                editRg.setVisibility(View.GONE);
                btnAssinar.setVisibility(View.GONE);
                btnExcluirAssinatura.setVisibility(View.GONE);
                imgAssinatura.setVisibility(View.GONE);
            }
        }
        // The AWB text, field and scan button appear only when the stop's tipoLocal is
        // TP_LOCAL_AEROPORTO, and the validators read the AWB only in that case.
        if (ponto.getTipoLocal() == Global.TP_LOCAL_AEROPORTO) {
            textAwb.setVisibility(View.VISIBLE);
            editAwb.setVisibility(View.VISIBLE);
            btnAwb.setVisibility(View.VISIBLE);
        } else {
            textAwb.setVisibility(View.GONE);
            editAwb.setVisibility(View.GONE);
            btnAwb.setVisibility(View.GONE);
        }
    }

    private void getBotoesLayout() {
        btnOcorrencia.setOnClickListener(view -> acaoBtnOcorrencia());
        btnAssinar.setOnClickListener(view -> acaoBtnAssinar());
        btnExcluirAssinatura.setOnClickListener(view -> acaoBtnExcluirAssinatura());
        btnAwb.setOnClickListener(view -> acaoBtnAwb());
        btnFotoFolhaRotina.setOnClickListener(view -> acaoBtnFotoFolhaRotina());
        btnExcluirFotoFolhaRotina.setOnClickListener(view -> acaoBtnExcluirFotoFolhaRotina());
        btnConcluir.setOnClickListener(view -> {
            // The GPS check comes before the progress dialog, so this early return leaves no
            // dialog open.
            if (!Utils.isLocationEnabled(getApplicationContext())) {
                msg("O GPS está desligado!");
                return;
            }
            // The dialog is closed by the validators on failure; on success the activity finishes
            // with it still showing.
            progressDialog(this, "Salvando Dados.");

            if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
                acaoBtnFinalizarRota();
            } else {
                acaoBtnFinalizar();
            }
        });
    }


    /**
     * Needs storage permission; without it the method returns and the check is left to prompt. The
     * drawn image comes back under ASSINATURA.
     */
    private void acaoBtnAssinar() {
        if (!permissao.confereArmazenamento()) {
            return;
        }
        startActivityForResult(new Intent(FinalizarPonto.this, Assinatura.class), ASSINATURA);
    }

    /**
     * Also called from limparDadosPonto. The image falls back to the launcher icon. Concluir is
     * disabled only on a final stop, matching onActivityResult, which enables it only there.
     */
    private void acaoBtnExcluirAssinatura() {
        imgAssinatura.setImageResource(R.mipmap.ic_launcher);
        arquivo64 = "";
        btnAssinar.setEnabled(true);
        btnExcluirAssinatura.setEnabled(false);
        if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL)
            btnConcluir.setEnabled(false);
    }

    /**
     * Started without a result; the chosen occurrence is read back from the database in onResume.
     */
    private void acaoBtnOcorrencia() {
        startActivity(new Intent(FinalizarPonto.this, ListaOcorrencias.class)
                .putExtra("ponto", ponto)
                .putExtra("origem", 2)
                .putExtra("tipo", 2)
                .putExtra("semLeitura", semLeitura)
        );
    }

    /**
     * Needs both camera and storage permission. The "origem" extra of 1 is checked again in
     * onActivityResult before the scan is written to editAwb.
     */
    private void acaoBtnAwb() {
        if (!permissao.confereCamera()) {
            return;
        }
        if (!permissao.confereArmazenamento()) {
            return;
        }

        final Intent intent = new Intent(this, BarcodeScanner.class);
        intent.putExtra("origem", 1);
        intent.putExtra("titulo", "AWB");
        startActivityForResult(intent, BARCODE);
    }

    /**
     * Needs camera and storage permission; the picture comes back under TIRA_FOTO.
     */
    private void acaoBtnFotoFolhaRotina() {

        if (!permissao.confereCamera()) {
            return;
        }
        if (!permissao.confereArmazenamento()) {
            return;
        }

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("titulo", "Folha de Rotina");
        startActivityForResult(intent, TIRA_FOTO);
    }

    /**
     * Only the in-memory string and the buttons change; the stored ponto keeps its folhaRotina
     * until acaoBtnFinalizarRota writes arquivoFotoRotina64 over it.
     */
    private void acaoBtnExcluirFotoFolhaRotina() {
        imgFolhaRotina.setImageResource(R.drawable.icone_camera);
        arquivoFotoRotina64 = "";
        btnFotoFolhaRotina.setEnabled(true);
        btnExcluirFotoFolhaRotina.setEnabled(false);
    }

    private void acaoBtnFinalizar() {
        // Disabled first so repeated taps cannot start a second save; each failure path turns it
        // back on.
        btnConcluir.setEnabled(false);
        // Operation types other than TP_OPE_PRIVADO and TP_OPE_PRIVADO_HUB are validated here;
        // those two go to the else branch.
        if (ponto.getTipoOperacao() != Global.TP_OPE_PRIVADO && ponto.getTipoOperacao() != Global.TP_OPE_PRIVADO_HUB) {
            boolean validaFinaliza = true;
            // A collection passes with at least one object of type COLETA in situation ST_COLETA,
            // or with an occurrence recorded.
            if (ponto.getColeta() == 1) {
                int obj = ObjetoModel.countObjetoByPontoTipoSituacao(getApplicationContext(), ponto, Global.COLETA, Global.ST_COLETA);
                if (obj == 0 && ponto.getIdOcorrencia() == 0) {
                    validaFinaliza = false;
                    msg("Nenhum objeto coletado. É necessário registrar uma ocorrência.");
                }
            } else if (semLeitura == 0) {
                int objetosEntregues = ObjetoModel.countObjetoByPontoAndSituacao(getApplicationContext(), ponto, Global.ST_ENTREGA);
                if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
                    final int resultadoSemLeitura = ObjetoModel.countObjetoSemEtiquetaByIdMov(getApplicationContext(), ponto.getIdMov());
                    if (objetosEntregues == 0 && resultadoSemLeitura == 0 && ponto.getIdOcorrencia() == 0) {
                        validaFinaliza = false;
                        msg("Nenhum objeto entregue. É necessário registrar uma ocorrência.");
                    }
                } else {
                    if (objetosEntregues == 0 && ponto.getIdOcorrencia() == 0) {
                        validaFinaliza = false;
                        msg("Nenhum objeto entregue. É necessário registrar uma ocorrência.");
                    }
                }

            }

            // No check returns early, so every missing item is reported at once; validaFinaliza
            // can only go from true to false.
            if (arquivo64.equals("")) {
                validaFinaliza = false;
                msg("Assinatura Obrigatório.");
            }
            if (editNome.getText().toString().equals("")) {
                validaFinaliza = false;
                editNome.setError("Campo obrigatório");
            }

            if (validaFinaliza) {
                // The end time formatted as ddMMyyyyHHmmss, joined to the phone number from the
                // preferences, becomes operacaoMobile. That value links the ponto to its signature
                // rows, and limparDadosPonto later deletes rows by it.
                String horaFim = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
                String operacaoMobile = horaFim + "_" + sp.getNumCel();
                ponto.setNome(editNome.getText().toString());
                ponto.setRg(editRg.getText().toString());
                ponto.setHorarioFim(horaFim);
                ponto.setAssinatura(arquivo64);
                ponto.setDtPosicaoCacheInicio("");
                ponto.setDtPosicaoCacheFim("");
                ponto.setOperacaoMobile(operacaoMobile);
                if (ponto.getTipoLocal() == Global.TP_LOCAL_AEROPORTO) {
                    ponto.setAwb(editAwb.getText().toString());
                }


                // Always true at this point, because an empty signature already failed validation
                // above.
                if (!arquivo64.equals("")) {
                    final String assinatura64 = ponto.getAssinatura();
                    final int TAMANHO_BASE_64 = assinatura64.length();
                    // Integer division: each part is PARTE characters and part i covers [PARTE*i,
                    // PARTE*(i+1)); the last part also takes the remainder. For example, a
                    // 1005-character string gives PARTE 100, so part 3 holds characters 300 to 399
                    // and part 9 holds 900 to 1004.
                    final int PARTE = TAMANHO_BASE_64 / PARTES_FOTO;

                    // Part 0 starts at character 0, and the last index (PARTES_FOTO - 1) runs to
                    // the end of the string, so no characters are lost when the length is not a
                    // multiple of ten.
                    String[] assinaturaPartes = new String[PARTES_FOTO];
                    for (int i = 0; i < PARTES_FOTO; i++) {
                        if (i == 0) {
                            assinaturaPartes[i] = assinatura64.substring(0, PARTE);
                        } else if (i > 0 && i <= 9) {
                            assinaturaPartes[i] = assinatura64.substring(PARTE * i, i == PARTES_FOTO - 1 ? assinatura64.length() : PARTE * (i + 1));
                        }
                    }

                    // One row per part, numbered 1 to PARTES_FOTO, with its own length and the
                    // shared operacaoMobile. With 1005 characters, parts 1 to 9 get tamanho 100
                    // and part 10 gets 105.
                    for (int i = 0; i < PARTES_FOTO; i++) {
                        AssinaturaPonto assinaturaPonto = new AssinaturaPonto();
                        assinaturaPonto.setIdMov(ponto.getIdMov());
                        assinaturaPonto.setIdPonto(ponto.get_id());
                        assinaturaPonto.setIdSol(ponto.getIdSol());
                        assinaturaPonto.setIdRotaPonto(ponto.getIdRotaPonto());
                        assinaturaPonto.setParte(i + 1);
                        assinaturaPonto.setPartes(PARTES_FOTO);
                        assinaturaPonto.setTamanho(assinaturaPartes[i].length());
                        assinaturaPonto.setAssinatura(assinaturaPartes[i]);
                        assinaturaPonto.setOperacaoMobile(ponto.getOperacaoMobile());
                        assinaturaPonto.setSituacao(1);

                        AssinaturaPontoModel.inserir(getApplicationContext(), assinaturaPonto);
                    }
                }
                // The ponto is written after all its signature rows; finish then closes the screen
                // without closing the progress dialog.
                PontoModel.atualizar(FinalizarPonto.this, ponto);
                finish();
            } else {
                closeProgressDialog();
                btnConcluir.setEnabled(true);
            }
        } else {
            if (ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO) {
                if (ponto.getColeta() == 1) {
                    // Expected caixa plus malote items are compared with those counted in
                    // ST_COLETA. For example, 3 boxes and 2 pouches expected with 5 collected goes
                    // straight on, while 4 collected opens the confirmation dialog instead.
                    if (ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ITEM_PRIVADO_CAIXA, 0) + ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ITEM_PRIVADO_MALOTE, 0) == ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA, 0, false) + ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_MALOTE, 0, false)) {
                        finalizaPrivado();
                    } else {
                        // The progress dialog is closed before the confirmation dialog appears,
                        // and Concluir stays disabled here.
                        closeProgressDialog();
                        //Alerta
                        new ConfirmaFinalizacaoPrivadoDialogFragment().show(getSupportFragmentManager(), "Confirmar Finalização");
                    }
                } else {

                    // A private delivery skips the item comparison.
                    finalizaPrivado();
                }
            } else if (ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO_HUB) {
                // A TP_OPE_PRIVADO_HUB stop always goes to finalizaPrivado, collection or
                // delivery.
                finalizaPrivado();
            }
        }
    }

    /**
     * Validates and finishes a ponto whose tipoOperacao is 2 or 4. A delivery without semLeitura
     * needs something delivered or an occurrence. A name and a signature are required, and the
     * ponto fields and signature parts written, only when entrega is 1; otherwise the row is saved
     * unchanged. On failure it closes the progress dialog and re-enables Concluir.
     */
    public void finalizaPrivado() {
        boolean validaFinaliza = true;

        // Unlike acaoBtnFinalizar, this count filters only by situation ST_COLETA and not by the
        // COLETA object type.
        if (ponto.getColeta() == 1) {
            int obj = ObjetoModel.countObjetoByPontoAndSituacao(getApplicationContext(), ponto, Global.ST_COLETA);
            if (obj == 0) {
                if (ponto.getIdOcorrencia() == 0) {
                    validaFinaliza = false;
                    msg("Nenhum objeto coletado. É necessário registrar uma ocorrência.");
                }
            }
        } else if (semLeitura == 0) {
            int obj = ObjetoModel.countObjetoByPontoAndSituacao(getApplicationContext(), ponto, Global.ST_ENTREGA);
            if (obj == 0) {
                if (ponto.getIdOcorrencia() == 0) {
                    validaFinaliza = false;
                    msg("Nenhum objeto entregue. É necessário registrar uma ocorrência.");
                }
            }
        }

        if (ponto.getEntrega() == 1 && (arquivo64 == null || arquivo64.equals(""))) {
            validaFinaliza = false;
            msg("Assinatura Obrigatório.");
        }

        if (ponto.getEntrega() == 1 && editNome.getText().toString().equals("")) {
            validaFinaliza = false;
            editNome.setError("Campo obrigatório");
        }


        if (validaFinaliza) {
            // The time and operacaoMobile are computed on every successful pass but used only in
            // the delivery branch below.
            String horaFim = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            String operacaoMobile = horaFim + "_" + sp.getNumCel();

            if (ponto.getEntrega() == 1) {
                ponto.setNome(editNome.getText().toString());
                ponto.setRg(editRg.getText().toString());
                ponto.setHorarioFim(horaFim);
                ponto.setAssinatura(arquivo64);
                ponto.setDtPosicaoCacheInicio("");
                ponto.setDtPosicaoCacheFim("");
                ponto.setOperacaoMobile(operacaoMobile);
                if (ponto.getTipoLocal() == Global.TP_LOCAL_AEROPORTO) {
                    ponto.setAwb(editAwb.getText().toString());
                }
            }


            // The signature is split and stored the same way as in acaoBtnFinalizar: ten rows tied
            // to the stop's operacaoMobile.
            if (ponto.getEntrega() == 1) {
                if (!arquivo64.equals("")) {
                    final String assinatura64 = ponto.getAssinatura();
                    final int TAMANHO_BASE_64 = assinatura64.length();
                    final int PARTE = TAMANHO_BASE_64 / PARTES_FOTO;

                    String[] assinaturaPartes = new String[PARTES_FOTO];
                    for (int i = 0; i < PARTES_FOTO; i++) {
                        if (i == 0) {
                            assinaturaPartes[i] = assinatura64.substring(0, PARTE);
                        } else if (i > 0 && i <= 9) {
                            assinaturaPartes[i] = assinatura64.substring(PARTE * i, i == PARTES_FOTO - 1 ? assinatura64.length() : PARTE * (i + 1));
                        }
                    }

                    for (int i = 0; i < PARTES_FOTO; i++) {
                        AssinaturaPonto assinaturaPonto = new AssinaturaPonto();
                        assinaturaPonto.setIdMov(ponto.getIdMov());
                        assinaturaPonto.setIdPonto(ponto.get_id());
                        assinaturaPonto.setIdSol(ponto.getIdSol());
                        assinaturaPonto.setIdRotaPonto(ponto.getIdRotaPonto());
                        assinaturaPonto.setParte(i + 1);
                        assinaturaPonto.setPartes(PARTES_FOTO);
                        assinaturaPonto.setTamanho(assinaturaPartes[i].length());
                        assinaturaPonto.setAssinatura(assinaturaPartes[i]);
                        assinaturaPonto.setOperacaoMobile(ponto.getOperacaoMobile());
                        assinaturaPonto.setSituacao(1);

                        AssinaturaPontoModel.inserir(getApplicationContext(), assinaturaPonto);
                    }
                }
            }


            // Reached for collections too, where only the already blanked stop is written before
            // the screen closes.
            PontoModel.atualizar(getApplicationContext(), ponto);
            finish();
        } else {
            closeProgressDialog();
            btnConcluir.setEnabled(true);
        }
    }

    /**
     * Validates and closes a final stop. It requires the final odometer, the name and the
     * signature, the routine photo when that feature applies, and a delivery or an occurrence. It
     * then stores the ponto, the signature parts and the photo parts.
     */
    private void acaoBtnFinalizarRota() {
        btnConcluir.setEnabled(false);
        boolean validaFinaliza = true;
        // Trimmed copies are used only for the checks; the saved name and odometer below read the
        // untrimmed field text.
        final String odometro = editOdometro.getText().toString().trim();
        final String nome = editNome.getText().toString().trim();


        if(odometro.trim().equals("")) {
            validaFinaliza = false;
            editOdometro.setError("Campo Obrigatório");
        }else{
            // Both values are parsed as int, and the final value may equal but not be below the
            // initial one: with an initial 12000, 11990 fails and 12000 passes.
            if (Integer.parseInt(odometro) < Integer.parseInt(sp.getOdometroInicial())) {
                validaFinaliza = false;
                editOdometro.setError("Odometro final não pode ser menor que odometro inicial");
            }
        }

        if (nome.trim().equals("")) {
            validaFinaliza = false;
            editNome.setError("Campo Obrigatório");
        }

        if (arquivo64 == null || arquivo64.equals("")) {
            validaFinaliza = false;
            msg("Assinatura Obrigatório.");
        }

        // The photo is required under the same conditions that made its controls visible in
        // inflateLayout.
        if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL && sp.getFolhaRotina() == 1) {
            if (sp.getTipoOperacao() == Global.TP_OPE_APOIO || sp.getTipoOperacao() == Global.TP_OPE_PUBLICO) {
                if (arquivoFotoRotina64.equals("")) {
                    validaFinaliza = false;
                    msg("Não é possível finalizar. Folha de rotina obrigatória");
                }
            }
        }

        // With semLeitura 0 the stop passes with any delivered object, any object without a label
        // on the same idMov, or an occurrence.
        if (semLeitura == 0) {
            final int objetosEntregues = ObjetoModel.countObjetoByPontoAndSituacao(getApplicationContext(), ponto, Global.ST_ENTREGA);
            final int resultadoSemLeitura = ObjetoModel.countObjetoSemEtiquetaByIdMov(getApplicationContext(), ponto.getIdMov());

            if (resultadoSemLeitura == 0 && objetosEntregues == 0 && ponto.getIdOcorrencia() == 0) {
                validaFinaliza = false;
                msg("Nenhum objeto entregue. É necessário registrar uma ocorrência.");
            }
        }

        if (validaFinaliza) {
            String horaFim = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            String operacaoMobile = horaFim + "_" + sp.getNumCel();

            ponto.setNome(editNome.getText().toString());
            ponto.setRg(editRg.getText().toString());
            ponto.setOdometroFinal(editOdometro.getText().toString());
            ponto.setHorarioFim(horaFim);
            ponto.setAssinatura(arquivo64);
            // The ponto takes the current photo string, which is empty if the user deleted the
            // photo after taking it.
            ponto.setFolhaRotina(arquivoFotoRotina64);
            ponto.setDtPosicaoCacheInicio("");
            ponto.setDtPosicaoCacheFim("");
            ponto.setOperacaoMobile(operacaoMobile);
            if (ponto.getTipoLocal() == Global.TP_LOCAL_AEROPORTO) {
                ponto.setAwb(editAwb.getText().toString());
            }

            if (!arquivo64.equals("")) {
                final String assinatura64 = ponto.getAssinatura();
                final int TAMANHO_BASE_64 = assinatura64.length();
                final int PARTE = TAMANHO_BASE_64 / PARTES_FOTO;

                String[] assinaturaPartes = new String[PARTES_FOTO];
                for (int i = 0; i < PARTES_FOTO; i++) {
                    if (i == 0) {
                        assinaturaPartes[i] = assinatura64.substring(0, PARTE);
                    } else if (i > 0 && i <= 9) {
                        assinaturaPartes[i] = assinatura64.substring(PARTE * i, i == PARTES_FOTO - 1 ? assinatura64.length() : PARTE * (i + 1));
                    }
                }

                for (int i = 0; i < PARTES_FOTO; i++) {
                    AssinaturaPonto assinaturaPonto = new AssinaturaPonto();
                    assinaturaPonto.setIdMov(ponto.getIdMov());
                    assinaturaPonto.setIdPonto(ponto.get_id());
                    assinaturaPonto.setIdSol(ponto.getIdSol());
                    assinaturaPonto.setIdRotaPonto(ponto.getIdRotaPonto());
                    assinaturaPonto.setParte(i + 1);
                    assinaturaPonto.setPartes(PARTES_FOTO);
                    assinaturaPonto.setTamanho(assinaturaPartes[i].length());
                    assinaturaPonto.setAssinatura(assinaturaPartes[i]);
                    // Uses the local operacaoMobile, the same value just set on the ponto, so the
                    // signature rows, the photo rows and the ponto share one key.
                    assinaturaPonto.setOperacaoMobile(operacaoMobile);
                    assinaturaPonto.setSituacao(1);

                    AssinaturaPontoModel.inserir(getApplicationContext(), assinaturaPonto);
                }
            }
            // The photo is split exactly like the signature, into ten FolhaRotinaPonto rows, but
            // these rows get no situacao.
            if (!arquivoFotoRotina64.equals("")) {
                final String foto64 = ponto.getFolhaRotina();
                final int TAMANHO_BASE_64 = foto64.length();
                final int PARTE = TAMANHO_BASE_64 / PARTES_FOTO;

                String[] arquivoPartes = new String[PARTES_FOTO];
                for (int i = 0; i < PARTES_FOTO; i++) {
                    if (i == 0) {
                        arquivoPartes[i] = foto64.substring(0, PARTE);
                    } else if (i > 0 && i <= 9) {
                        arquivoPartes[i] = foto64.substring(PARTE * i, i == PARTES_FOTO - 1 ? foto64.length() : PARTE * (i + 1));
                    }
                }

                for (int i = 0; i < PARTES_FOTO; i++) {
                    FolhaRotinaPonto imagens = new FolhaRotinaPonto();
                    imagens.setIdMov(ponto.getIdMov());
                    imagens.setIdPonto(ponto.get_id());
                    imagens.setIdSol(ponto.getIdSol());
                    imagens.setIdRotaPonto(ponto.getIdRotaPonto());
                    imagens.setParte(i + 1);
                    imagens.setPartes(PARTES_FOTO);
                    imagens.setTamanho(arquivoPartes[i].length());
                    imagens.setImagem(arquivoPartes[i]);
                    imagens.setOperacaoMobile(operacaoMobile);

                    FolhaRotinaPontoModel.inserir(getApplicationContext(), imagens);
                }
            }

            PontoModel.atualizar(FinalizarPonto.this, ponto);
            // Runs only on this final-stop path, after the ponto row has been written.
            ObjetoModel.atualizarObjetoSemEtiquetaEntrega(getApplicationContext(), ponto);
            finish();
        } else {
            closeProgressDialog();
            btnConcluir.setEnabled(true);
        }
    }

    /**
     * Closes the screen without saving anything.
     */
    public void cancelaPrivado() {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored, so a cancelled picker leaves the current
        // state as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == ASSINATURA) {
                // The child returns a file path. Its image is converted to base64, shown, and the
                // file is deleted, so only the string is kept.
                final String arquivo = data.getStringExtra("arquivo");
                arquivo64 = ImgUtils.converteImgToBase64(arquivo);
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivo64));
                ImgUtils.deletarImagem(arquivo);
                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                // Concluir is enabled only on a final stop; other stops keep their current button
                // state.
                if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL)
                    btnConcluir.setEnabled(true);
            } else if (requestCode == TIRA_FOTO) {
                final String arquivo = data.getStringExtra("arquivo");
                arquivoFotoRotina64 = ImgUtils.converteImgToBase64(arquivo);
                imgFolhaRotina.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivoFotoRotina64));
                // Unlike the signature, the photo is written to the ponto row at once, which lets
                // inflateLayout preload it if the screen is opened again.
                ponto.setFolhaRotina(arquivoFotoRotina64);
                PontoModel.atualizar(getApplicationContext(), ponto);
                ImgUtils.deletarImagem(arquivo);
                btnFotoFolhaRotina.setEnabled(false);
                btnExcluirFotoFolhaRotina.setEnabled(true);
            } else if (requestCode == BARCODE) {
                // The scan is accepted only when it is non-null and carries origem 1, the value
                // acaoBtnAwb sends.
                int origem = data.getIntExtra("origem", 0);
                String scanResult = data.getStringExtra("scanResult");
                if (scanResult != null) {
                    if (origem == 1) {
                        editAwb.setText(scanResult);
                    }
                }
            }
        }
    }
}
