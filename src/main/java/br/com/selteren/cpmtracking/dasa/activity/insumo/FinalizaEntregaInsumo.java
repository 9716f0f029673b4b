/*
 * Closes a supply delivery at a route point by collecting the receiver's name and RG, a signature,
 * a photo of the supplies and, in one case, the closing odometer. onCreate reads the movement and
 * request ids from SharedUtils and wires the buttons. onResume reloads the point from the database
 * and enables the photo buttons depending on whether a stored photo matches it. The signature is
 * held only in memory as base64, while the photo is saved as soon as it is taken. finalizarInsumos
 * validates on a worker thread, then writes the delivery, the point and the signature split into
 * parts.
 */
package br.com.selteren.cpmtracking.dasa.activity.insumo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinatura;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.io.File;

public class FinalizaEntregaInsumo extends BaseActivity {

    /**
     * Number of rows the signature base64 is split into when saved; each row records its own part
     * number and this total.
     */
    private static final int PARTES_FOTO = 10;
    /**
     * Request code for the signature screen; the camera uses REQUEST_TIRA_FOTO instead.
     */
    private static final int ASSINATURA = 101;

    private SharedUtils sp;
    private int idMov;
    private int idSol;
    private Ponto ponto;
    private ObjetoInsumo entregaInsumo;
    /**
     * Base64 of the captured signature, or empty when there is none; it reaches the database only
     * in finalizarInsumos.
     */
    private String arquivo64 = "";

    private ImageView imgAssinatura;
    private ImageView imgFotoInsumo;
    private TextView textOdometroInicio;
    private LinearLayout layoutOdometro;
    private EditText editNome;
    private EditText editRg;
    private EditText editOdometro;
    private Button btnAssinar;
    private Button btnExcluirAssinatura;
    private Button btnFotoInsumo;
    private Button btnExcluirFotoInsumo;
    private Button btnFinalizar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finaliza_entrega_insumo);

        sp = new SharedUtils(getApplicationContext());
        idMov = sp.getIdMov();
        idSol = sp.getIdSol();

        permissao = new PermissaoUtils(this);

        instanciarCampos(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The point from the intent is used only for its id and is then re-read from the database,
        // so changes saved by the photo actions show up on return; entregaInsumo also starts fresh
        // on each resume.
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
        entregaInsumo = new ObjetoInsumo();

        // The odometer section appears only when getRotinaBiologico() is 0 and the point is of
        // type TP_PONTO_FINAL; finalizarInsumos repeats this same test to decide whether to
        // validate and save the odometer.
        if (sp.getRotinaBiologico() == 0 && ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
            layoutOdometro.setVisibility(View.VISIBLE);
            textOdometroInicio.setText("Odômetro Inicial: " + sp.getOdometroInicial());
        }

        // montando imagem do insumo
        if (!ponto.getOperacaoMobileInsumo().equals("")) {
            // A non-empty insumo operation key on the point links it to a stored full photo; when
            // one is found it is shown and only deletion is allowed, otherwise a new photo can be
            // taken.
            FotoCompleta f = FotoCompletaModel.getImagemByOperacaoMobile(getApplicationContext(), ponto.getOperacaoMobileInsumo());
            if (f != null && !f.equals("")) {
                imgFotoInsumo.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(f.getFoto()));
                btnFotoInsumo.setEnabled(false);
                btnExcluirFotoInsumo.setEnabled(true);
            }else {
                btnFotoInsumo.setEnabled(true);
                btnExcluirFotoInsumo.setEnabled(false);
            }
        }else {
            btnFotoInsumo.setEnabled(true);
            btnExcluirFotoInsumo.setEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The signature is kept across re-creation, for example while the signature or camera
        // screen is open.
        outState.putString("arquivo64", arquivo64);
    }

    /**
     * Runs from instanciarCampos once the buttons exist; with a null bundle nothing changes and
     * Finalizar stays disabled.
     */
    private void getInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null){
            String arquivo = savedInstanceState.getString("arquivo64");
            if (!arquivo.equals("")) {
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivo));
                arquivo64 = arquivo;
                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnFinalizar.setEnabled(true);
            } else{
                btnAssinar.setEnabled(true);
                btnExcluirAssinatura.setEnabled(false);
            }
        }
    }

    private void finalizarInsumos(){
        // Disabled to block a second submit while the thread runs; each failing branch below
        // re-enables it.
        btnFinalizar.setEnabled(false);
        openLoading(this, "Sincronizando dados, aguarde um momento.");

        new Thread(() -> {
           if (permissao.confereCamera()){
               // Every check runs before the result is used, so all empty or invalid fields get
               // their error at once.
               boolean validado = true;
               String nome = editNome.getText().toString();
               String odometro = "";

               if (nome.equals("")){
                   runOnUiThread(() -> editNome.setError("Campo obrigatório"));
                   validado = false;
               }

               if (sp.getRotinaBiologico() == 0 && ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
                   odometro = editOdometro.getText().toString().trim();
                   if (odometro.equals("")){
                       runOnUiThread(() -> editOdometro.setError("Campo Obrigatório"));
                       validado = false;
                   }else if (Integer.parseInt(odometro) < Integer.parseInt(sp.getOdometroInicial())) {
                       runOnUiThread(() -> editOdometro.setError("Odometro final não pode ser menor que odometro inicial"));
                       validado = false;
                   }
               }

               if (validado){
                   // The key is "3_", the current ddMMyyyyHHmmss timestamp and sp.getNumCel(); the
                   // delivery and every signature part carry the same key.
                   String operMobile = "3_"+ Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel();

                   entregaInsumo.setNomeRecebe(nome);
                   entregaInsumo.setRgRecebe(editRg.getText().toString());
                   entregaInsumo.setOperacaoMobile(operMobile);

                   ponto.setAssinaturaInsumo(arquivo64);

                   if (sp.getRotinaBiologico() == 0 && ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
                       ponto.setOdometroFinal(odometro);
                   }

                   // The delivery is matched by the point id and movement id, then the point is
                   // saved with the signature and, when required, the odometer.
                   ObjetoInsumoModel.atualizarEntregaByidPonto(getApplicationContext(), entregaInsumo, ponto.getIdPonto(), ponto.getIdMov());
                   PontoModel.atualizar(getApplicationContext(), ponto);

                   if (!arquivo64.equals("")){
                       // divide a assinatura em 10 partes; a ultima leva o resto da divisao
                       int tamParte = arquivo64.length() / PARTES_FOTO;
                       // With a length of 1005, tamParte is 100, parts 0 to 8 hold 100 characters
                       // each and part 9 holds characters 900 to 1004 (105). Below 10 characters
                       // tamParte is 0, so the first nine parts are empty and the last holds
                       // everything.
                       String[] strPartes = new String[PARTES_FOTO];

                       for (int i = 0; i < PARTES_FOTO; i++) {
                           if (i == 0) {
                               strPartes[i] = arquivo64.substring(0, tamParte);
                           } else {
                               strPartes[i] = arquivo64.substring(tamParte * i, i == PARTES_FOTO - 1 ? arquivo64.length() : ((i + 1) * tamParte));
                           }
                       }

                       // Each part becomes its own row with parte from 1 to 10, its length,
                       // situacao 1 and type ASSINATURA_INSUMO.
                       for (int i = 0; i < PARTES_FOTO; i++) {
                           FotoAssinatura a = new FotoAssinatura();
                           a.setIdPonto(ponto.getIdPonto());
                           a.setIdSol(ponto.getIdSol());
                           a.setIdMov(ponto.getIdMov());
                           a.setIdRotaPonto(ponto.getIdRotaPonto());
                           a.setParte(i + 1);
                           a.setPartes(PARTES_FOTO);
                           a.setTamanho(strPartes[i].length());
                           a.setAssinatura(strPartes[i]);
                           a.setOperacaoMobile(operMobile);
                           a.setSituacao(1);
                           a.setTipoAssinatura(Global.ASSINATURA_INSUMO);
                           FotoAssinaturaModel.inserir(getApplicationContext(), a);
                       }
                   }

                   // The screen closes only after every write above has finished.
                   runOnUiThread(() -> {
                       closeLoading();
                       finish();
                    });
               }else
                   runOnUiThread(() -> {
                       closeLoading();
                       btnFinalizar.setEnabled(true);
                    });
           } else
               runOnUiThread(() -> {
                   closeLoading();
                   btnFinalizar.setEnabled(true);
               });
        }).start();
    }

    private void excluirAssinatura(){
        // Only memory and buttons are reset, since the signature has not been written to the
        // database yet.
        imgAssinatura.setImageResource(R.mipmap.ic_launcher);
        arquivo64 = "";
        btnAssinar.setEnabled(true);
        btnExcluirAssinatura.setEnabled(false);
        btnFinalizar.setEnabled(false);
    }

    private void inserirAssinatura(){
        // The signature screen returns a file path, so storage permission is checked first;
        // without it nothing opens.
        if (permissao.confereArmazenamento()){
            startActivityForResult(new Intent(getApplicationContext(), Assinatura.class), ASSINATURA);
        }
    }

    private void inserirFotoInsumo(){
        if (permissao.confereCamera() && permissao.confereArmazenamento()){
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("titulo", "Foto dos Insumos");
            startActivityForResult(intent, REQUEST_TIRA_FOTO);
        }
    }

    private void excluirFotoInsumo(){
        imgFotoInsumo.setImageResource(R.mipmap.ic_launcher);
        // The full photo and its split rows are both deleted by the point's key, then the key is
        // cleared and the point saved, so onResume next time offers a new photo.
        FotoCompletaModel.deletarFotoByOperacaoMobile(getApplicationContext(), ponto.getOperacaoMobileInsumo());
        FotoObjetoModel.deletarByOperacaoMobile(getApplicationContext(), ponto.getOperacaoMobileInsumo());
        ponto.setOperacaoMobileInsumo("");
        PontoModel.atualizar(getApplicationContext(), ponto);
        btnFotoInsumo.setEnabled(true);
        btnExcluirFotoInsumo.setEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == ASSINATURA){
                // The returned file is read into base64 for preview and later saving, then
                // deleted.
                String caminho = data.getStringExtra("arquivo");
                arquivo64 = ImgUtils.converteImgToBase64(caminho);
                imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(arquivo64));
                if (caminho != null){
                    File f = new File(caminho);
                    f.delete();
                }
                btnAssinar.setEnabled(false);
                btnExcluirAssinatura.setEnabled(true);
                btnFinalizar.setEnabled(true);
            }

            if (requestCode == REQUEST_TIRA_FOTO){
                String caminho = data.getStringExtra("arquivo");
                // The photo key comes from idMov, idSol and FOTO_SOL_INSUMO. It is stored on the
                // point, and the image is saved both split into parts and whole as FotoCompleta,
                // which onResume reads for the preview. The temporary file is then removed.
                String operacaoMobile = FotoObjeto.operacaoMobileFoto(idMov, idSol, Global.FOTO_SOL_INSUMO);
                String encoder64 = ImgUtils.converteImgToBase64(caminho);
                imgFotoInsumo.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(encoder64));
                ponto.setOperacaoMobileInsumo(operacaoMobile);
                PontoModel.atualizar(getApplicationContext(), ponto);
                FotoObjetoModel.dividirFoto(getApplicationContext(), idMov, idSol, encoder64, Global.FOTO_SOL_INSUMO, operacaoMobile);
                FotoCompleta f = new FotoCompleta(idMov, idSol, "", encoder64, operacaoMobile, Global.FOTO_SOL_INSUMO);
                FotoCompletaModel.insere(getApplicationContext(), f);
                ImgUtils.deletarImagem(caminho);
                btnFotoInsumo.setEnabled(false);
                btnExcluirFotoInsumo.setEnabled(true);
            }
        }
    }

    /**
     * Finalizar starts disabled and is enabled only once a signature exists, either from the
     * signature screen or from restored state.
     */
    private void instanciarCampos(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Entregar Materiais");
        setSupportActionBar(toolbar);

        editNome = findViewById(R.id.editNome);
        editRg = findViewById(R.id.editRg);
        imgAssinatura = findViewById(R.id.imgAssinatura);
        imgFotoInsumo = findViewById(R.id.imgFotoInsumo);
        layoutOdometro = findViewById(R.id.layout_odometro);
        editOdometro = findViewById(R.id.editOdometro);
        textOdometroInicio = findViewById(R.id.textOdometroInicio);

        btnAssinar = findViewById(R.id.btnAssinar);
        btnAssinar.setOnClickListener(view -> inserirAssinatura());

        btnExcluirAssinatura = findViewById(R.id.btnExcluirAssinatura);
        btnExcluirAssinatura.setOnClickListener(view -> excluirAssinatura());

        btnFotoInsumo = findViewById(R.id.btnFotoInsumo);
        btnFotoInsumo.setOnClickListener(view -> inserirFotoInsumo());

        btnExcluirFotoInsumo = findViewById(R.id.btnExcluirFotoInsumo);
        btnExcluirFotoInsumo.setOnClickListener(view -> excluirFotoInsumo());

        btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setVisibility(View.VISIBLE);
        btnFinalizar.setEnabled(false);
        btnFinalizar.setOnClickListener(view -> finalizarInsumos());

        getInstanceState(savedInstanceState);
    }
}
