/*
 * Collects the receiver's name, optional RG and a drawn signature for one Ponto, then writes them
 * to local storage. On creation it deletes signature rows left for the point, builds the views and
 * restores a signature kept across recreation. A signature comes back from the Assinatura screen
 * as a file path; the file is turned into Base64 held in arquivo64, and the file is then deleted.
 * Finalizing runs on a worker thread: it updates the EtiquetadoraModel rows for the point's
 * idMov/idSol, then stores the Base64 as ten FotoAssinatura rows sharing one operacaoMobile key.
 * The finish button is enabled only while a signature is held.
 */
package br.com.selteren.cpmtracking.dasa.activity.etiquetadora;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinatura;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

public class FinalizaEntregaEtiquetadora extends BaseActivity {




    //variavel de controle
    private Ponto ponto;


    //auxiliary variable
    private String arquivo64 = "";


    //view variable
    private EditText editNome;
    /**
     * Read as typed, without trimming, and may be empty; only the name is validated.
     */
    private EditText editRg;
    private Button btnAssinar;
    private Button btnExcluirAssinatura;
    private Button btnFinalizar;
    /**
     * Shows the decoded signature preview; excluirAssinatura resets it to the launcher icon.
     */
    private ImageView imgAssinatura;

    /**
     * Supplies the phone number that goes into the operacaoMobile key.
     */
    private SharedUtils sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finaliza_entrega_etiquetadora);

        sp = new SharedUtils(getApplicationContext());

        // The point arrives as the serializable extra "ponto"; limparAssinatura and onResume read
        // its ids straight away, so the extra has to be present.
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

        permissao = new PermissaoUtils(this);

        // Touches only storage, so it can run before the views exist; it removes rows with
        // situacao 1 and tipo ASSINATURA_ETIQUETADORA, the same values finalizarEtiquetadora
        // writes.
        limparAssinatura();
        // Runs after setContentView, because it looks up the layout's views and ends by restoring
        // the saved signature onto them.
        instanciarCampos(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the point by _id every time the screen resumes, so finalizing uses the stored
        // row's ids rather than the copy from the intent.
        ponto = PontoModel.getPontoById(getApplicationContext() , ponto.get_id());
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the Base64 string is saved, because getInstanceState rebuilds both the preview
        // bitmap and the button states from it.
        outState.putString("arquivo64" , arquivo64);
    }


    /**
     * On first creation the bundle is null and the defaults set in instanciarCampos stand. A
     * non-empty saved string redraws the preview and switches the buttons to the signed state
     * (sign off, delete and finish on). An empty string leaves sign on and delete off, and finish
     * stays off.
     */
    private void getInstanceState(Bundle savedInstanceState){
        if (savedInstanceState != null){

            String img = savedInstanceState.getString("arquivo64");
            if (!img.equals("")){
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(img));
                arquivo64 = img;
                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnFinalizar.setEnabled(true);
            } else {
                btnAssinar.setEnabled(true);
                btnExcluirAssinatura.setEnabled(false);
            }
        }
    }


    private void instanciarCampos(Bundle savedInstanceState){
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Finalizar Etiquetadoras");
        setSupportActionBar(toolbar);

        editNome = findViewById(R.id.editNome);
        editRg = findViewById(R.id.editRg);

        imgAssinatura = findViewById(R.id.imgAssinatura);

        btnAssinar = findViewById(R.id.btnAssinar);
        btnAssinar.setOnClickListener(v -> inserirAssinatura());

        btnExcluirAssinatura = findViewById(R.id.btnExcluirAssinatura);
        // Nothing can be deleted until a signature exists.
        btnExcluirAssinatura.setEnabled(false);
        btnExcluirAssinatura.setOnClickListener(v -> excluirAssinatura());

        btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setVisibility(View.VISIBLE);
        // Stays disabled until onActivityResult or getInstanceState supplies a signature.
        btnFinalizar.setEnabled(false);
        btnFinalizar.setOnClickListener(v -> finalizarEtiquetadora());

        // Must come last, since it changes the buttons looked up above.
        getInstanceState(savedInstanceState);
    }


    private void finalizarEtiquetadora(){
        // Disabled at once so a second tap cannot start another thread; it is re-enabled only when
        // validation fails.
        btnFinalizar.setEnabled(false);
        openLoading(FinalizaEntregaEtiquetadora.this, "Sincronizando dados, não desligue o celular");

        new Thread(() -> {
            boolean salvar = true;
            String rgRecebe = editRg.getText().toString();
            // Trimmed, so a name of only spaces counts as empty and blocks saving.
            String nomeRecebe = editNome.getText().toString().trim();

            if (nomeRecebe.equals("")){
                // The worker thread posts every view change back to the UI thread.
                runOnUiThread(() -> editNome.setError("Campo obrigatório"));
                salvar = false;
                runOnUiThread(() -> btnFinalizar.setEnabled(true));
            }

            if (salvar){
                // Key layout is ddMMyyyyHHmmss digits, "_", the number from SharedUtils, and the
                // fixed suffix "_2". The same key goes on the update and on every signature part,
                // which ties them together.
                String operacaoMobile = Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel() + "_2";

                ContentValues dados = new ContentValues();
                dados.put("rgRecebe", rgRecebe);
                dados.put("nomeRecebe", nomeRecebe);
                dados.put("operacaoMobile", operacaoMobile);
                EtiquetadoraModel.atualizarByIdMovAndIdSol(getApplicationContext() , ponto.getIdMov(), ponto.getIdSol(), dados);



                //inserir assinatura
                if (!arquivo64.equals("")){
                    // The signature is always stored as exactly ten parts, whatever its length.
                    int numPartes = 10;
                    // Integer division: for a 1005-character string sizePart is 100, parts 1 to 9
                    // hold 100 characters each, and part 10 holds the last 105. Below ten
                    // characters sizePart is 0, so the first nine parts are empty and the last
                    // holds everything.
                    int sizePart = (arquivo64.length()/numPartes);
                    String[] img64Parts = new String[numPartes];

                    for (int i = 0; i < numPartes; i++) {
                        if (i == 0){
                            img64Parts[i] = arquivo64.substring(0, sizePart);
                        } else if (i == numPartes - 1){
                            // a ultima parte leva o resto da divisao
                            img64Parts[i] = arquivo64.substring(sizePart*i);
                        } else {
                            // Middle parts cover the range from sizePart*i up to, but not
                            // including, sizePart*(i+1).
                            img64Parts[i] = arquivo64.substring(sizePart*i, sizePart*(i+1));
                        }
                    }

                    // Each row carries parte numbered from 1, partes fixed at 10, and tamanho
                    // equal to its own piece length.
                    for (int i = 0; i < numPartes; i++) {
                        FotoAssinatura fotoAssinatura = new FotoAssinatura();
                        fotoAssinatura.setIdPonto(ponto.getIdPonto());
                        fotoAssinatura.setIdSol(ponto.getIdSol());
                        fotoAssinatura.setIdMov(ponto.getIdMov());
                        fotoAssinatura.setIdRotaPonto(ponto.getIdRotaPonto());
                        fotoAssinatura.setParte(i+1);
                        fotoAssinatura.setPartes(numPartes);
                        fotoAssinatura.setTamanho(img64Parts[i].length());
                        fotoAssinatura.setAssinatura(img64Parts[i]);
                        fotoAssinatura.setOperacaoMobile(operacaoMobile);
                        // Situacao 1 is the value limparAssinatura removes on the next open of
                        // this screen for the same point.
                        fotoAssinatura.setSituacao(1);
                        fotoAssinatura.setTipoAssinatura(Global.ASSINATURA_ETIQUETADORA);
                        FotoAssinaturaModel.inserir(getApplicationContext(), fotoAssinatura);
                    }
                }

                // The screen closes only after the update and every part insert have returned.
                runOnUiThread(() -> {
                    closeLoading();
                    finish();
                });
            } else {
                // Validation failed, so only the loading dialog closes and the screen stays open
                // for correction.
                runOnUiThread(() -> closeLoading());
            }
        }).start();
    }


    private void limparAssinatura(){
        // Matches on idMov, idSol, situacao 1 and the labeler signature type.
        FotoAssinaturaModel.deletarByIdMovAndIdSolANdSituacaoAndTipo(getApplicationContext() , ponto.getIdMov() , ponto.getIdSol(), 1, Global.ASSINATURA_ETIQUETADORA);
    }


    private void inserirAssinatura(){
        // The signature screen opens only when the storage permission check passes; its result is
        // handled in onActivityResult under REQUEST_ASSINATURA.
        if (permissao.confereArmazenamento()){
            startActivityForResult(new Intent(getApplicationContext() , Assinatura.class), REQUEST_ASSINATURA);
        }
    }


    private void excluirAssinatura(){
        imgAssinatura.setImageResource(R.mipmap.ic_launcher);
        // Clearing arquivo64 means finalizing stores no signature rows and a later recreation
        // restores none.
        arquivo64 = "";
        btnAssinar.setEnabled(true);
        btnExcluirAssinatura.setEnabled(false);
        btnFinalizar.setEnabled(false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored, so any earlier signature and its button state stay as
        // they were.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_ASSINATURA){
                String nomeArquivo = data.getStringExtra("arquivo");

                // The preview is decoded from the same Base64 that will be stored, so what is
                // shown matches what gets saved.
                arquivo64 = ImgUtils.converteImgToBase64(nomeArquivo);
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivo64));

                // After this, arquivo64 (and the saved instance state) hold the only copy of the
                // signature.
                ImgUtils.deletarImagem(nomeArquivo);

                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnFinalizar.setEnabled(true);
            }
        }
    }

}
