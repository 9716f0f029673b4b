/*
 * Takes and manages up to six damaged-box photos for the movement id held in SharedUtils. Each
 * camera result is converted to Base64 and split by ImgUtils.dividirImagens into FotoObjeto rows.
 * It is also logged in FotosHist and kept whole as a FotoCompleta, all under one operacaoMobile
 * key. The list shows the FotoCompleta rows, and a long press deletes from all three stores by
 * that key. Finishing with photos marks the movement's pending damaged-box photos, sets the shared
 * flag and calls ServiceUtils.verificarJobsBiologico; finishing with none hands off to
 * FotoCaixaDanificadaInfo.
 */
package br.com.selteren.cpmtracking.dasa.activity.fotos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHist;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.ListaFotosAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;

public class FotoCaixaDanificada extends BaseActivity {


    //variavel de controle
    private int idMov = 0;


    //auxiliary varible
    private List<FotoCompleta> fotos = new ArrayList<>();


    //view variable
    private RecyclerView recyclerView;
    /**
     * Holds the same list object as fotos, so every change to fotos needs a matching notify call.
     */
    private RecyclerView.Adapter recyclerViewAdapter;
    private Button btnTirarFoto;


    private SharedUtils sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_caixa_danificada);

        sp = new SharedUtils(getApplicationContext());
        // Read once at creation; every row this screen writes uses this value.
        idMov = sp.getIdMov();

        initToolbar();
        // Must run before carregarLista, which configures the RecyclerView and button found here.
        inflateXml();
        carregarLista();
    }


    private void carregarLista(){
        // Unlike the inserts, this query takes no idMov, only the context.
        fotos = FotoCompletaModel.listarCaixaDanificada(getApplicationContext());

        //Conf RecyclerView
        recyclerView.setHasFixedSize(true);
        // reverseLayout true draws item 0 at the bottom, so the newest item, appended last,
        // appears at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this , RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerViewAdapter = new ListaFotosAdapter(fotos, itemLista -> onLongClickItem(itemLista));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);

        registerForContextMenu(recyclerView);
        // Applies the six-photo limit to whatever was loaded from storage.
        confgBtnTirarFoto();
    }


    private void addItemLista(FotoCompleta item){
        fotos.add(item);
        // The new item is always at the end of the list, so its index is size minus one.
        recyclerViewAdapter.notifyItemInserted(fotos.size()-1);
        recyclerView.scrollToPosition(fotos.size()-1);
        confgBtnTirarFoto();
    }


    private void removeItemLista(int position){
        fotos.remove(position);
        recyclerViewAdapter.notifyItemRemoved(position);
        // Re-enables the camera button once the count drops below the limit.
        confgBtnTirarFoto();
    }


    private void onLongClickItem(FotoCompleta itemFoto){
        // Removes the history, split-part and whole-photo rows for the shared key before the list
        // entry itself.
        FotosHistModel.deletarByOperacaoMobile(FotoCaixaDanificada.this , itemFoto.getOperacaoMobile());
        FotoObjetoModel.deletarByOperacaoMobile(FotoCaixaDanificada.this , itemFoto.getOperacaoMobile());
        FotoCompletaModel.deletarFotoByOperacaoMobile(FotoCaixaDanificada.this , itemFoto.getOperacaoMobile());
        // indexOf finds the entry through the object the adapter passed back, which is taken from
        // this same list.
        removeItemLista(fotos.indexOf(itemFoto));
    }


    private void onBtnFinalizar(){
        // Marks the movement's pending damaged-box rows before the flag is set and jobs are
        // checked.
        FotoObjetoModel.atualizarCaixaDanificadaPendente(FotoCaixaDanificada.this, idMov);
        sp.setFotoCaixaDanificada(true);
        ServiceUtils.verificarJobsBiologico(getApplicationContext());
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_TIRA_FOTO){
                String nomeArquivo = data.getStringExtra("arquivo");
                // One key per photo, derived from idMov, shared by its parts, history entry and
                // full copy.
                String opMobile = FotoObjeto.operacaoMobileMov(idMov);

                String imgB64 = ImgUtils.converteImgToBase64(nomeArquivo);
                // The number of parts is decided by dividirImagens; each row gets its 1-based
                // index, the total count and its own piece length.
                String[] imgs64 = ImgUtils.dividirImagens(imgB64);
                int tamanho = imgs64.length;

                for (int i = 0; i < tamanho; i++) {
                    FotoObjeto fotoObjeto = new FotoObjeto();
                    fotoObjeto.setIdMov(idMov);
                    fotoObjeto.setTipoFoto(Global.FOTO_CAIXA_DANIFICADA);
                    fotoObjeto.setFoto(imgs64[i]);
                    fotoObjeto.setParte(i + 1);
                    fotoObjeto.setPartes(tamanho);
                    fotoObjeto.setTamanho(imgs64[i].length());
                    // New parts start in the ST_FOTO_EM_ANALISE state.
                    fotoObjeto.setSituacao(Global.ST_FOTO_EM_ANALISE);
                    fotoObjeto.setOperacaoMobile(opMobile);
                    FotoObjetoModel.inserir(getApplicationContext(), fotoObjeto);
                }

                FotosHistModel.inserir(getApplicationContext() , new FotosHist(idMov, Global.FOTO_CAIXA_DANIFICADA, opMobile));

                // Keeps the whole Base64 with idSol 0 for the list; VerFoto loads it back by
                // operacaoMobile.
                FotoCompleta fotoCompleta = new FotoCompleta(idMov, 0, "", imgB64, opMobile, Global.FOTO_CAIXA_DANIFICADA);
                FotoCompletaModel.insere(getApplicationContext(), fotoCompleta);

                // The camera file is removed only after every row built from it has been written.
                ImgUtils.deletarImagem(nomeArquivo);

                addItemLista(fotoCompleta);
            }
        }
    }


    private void inflateXml(){
        recyclerView = findViewById(R.id.listaFotos);

        btnTirarFoto = findViewById(R.id.btnTirarFoto);
        // The captured photo is handled in onActivityResult under REQUEST_TIRA_FOTO.
        btnTirarFoto.setOnClickListener(view -> abrirCamera(FotoCaixaDanificada.this, "Caixa Danificada"));

        Button btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setOnClickListener(view -> {
            // Sem fotos não há o que liberar: FotoCaixaDanificadaInfo confirma e marca a atividade.
            if (fotos.isEmpty()) {
                // The info screen takes over, and this screen closes without calling
                // onBtnFinalizar.
                startActivity(new Intent(this, FotoCaixaDanificadaInfo.class));
                finish();
            } else
                PerguntaDialog.newDialog("Atenção!", "Deseja finalizar as fotos de caixas danificadas?<br><br>Não será mais possível tirar outras fotos.", () -> onBtnFinalizar()).show(getSupportFragmentManager(), "alert_caixa_danificada");
        });
    }


    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Foto Caixas Danificadas");
        setSupportActionBar(toolbar);
    }


    private void confgBtnTirarFoto(){
        // The limit is fixed at six here, unlike FotosActivity, where it comes from an extra.
        btnTirarFoto.setEnabled(fotos.size() < 6);
    }

}
