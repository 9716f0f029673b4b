/*
 * Photo screen configured by intent extras: limit, photo type, movement id, optional solicitation
 * id and header text. It lists the stored full photos matching those keys and lets the user add
 * more until the limit is reached; a long press deletes an item. Each camera result is split and
 * stored by FotoObjetoModel.dividirFoto, logged in FotosHist and kept whole as a FotoCompleta, all
 * under one operacaoMobile key. Everything is written as each photo arrives, so the finish button
 * only closes the screen.
 */
package br.com.selteren.cpmtracking.dasa.activity.fotos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHist;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.ListaFotosAdapter;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.ArrayList;
import java.util.List;

public class FotosActivity extends BaseActivity {


    //variavel de controle
    private int idMov = 0;
    /**
     * Zero means no solicitation, which picks the query without idSol.
     */
    private int idSol = 0;


    //auxiliary varible
    private List<FotoCompleta> fotos = new ArrayList<>();
    /**
     * Replaced by the "limiteFoto" extra, which itself defaults to 6.
     */
    private int limiteFoto = 6;
    private int tipoFoto = 0;
    private String infoFoto = "";


    //view variable
    private RecyclerView recyclerView;
    /**
     * Holds the same list object as fotos, so every change to fotos needs a matching notify call.
     */
    private RecyclerView.Adapter recyclerViewAdapter;
    private Button btnTirarFoto;
    /**
     * Shows the infoFoto text above the list.
     */
    private TextView textInfoFotos;


    //outras variaveis
    private SharedUtils sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotos);

        // Extras are read before inflateXml, which shows infoFoto, and before carregarLista, which
        // filters by these ids.
        limiteFoto = getIntent().getIntExtra("limiteFoto", 6);
        tipoFoto = getIntent().getIntExtra("tipoFoto", 0);
        idMov = getIntent().getIntExtra("idMov", 0);
        idSol = getIntent().getIntExtra("idSol", 0);
        infoFoto = getIntent().getStringExtra("infoFoto");
        // When the extra is missing, the header falls back to "Fotos".
        if (infoFoto == null) infoFoto = "Fotos";

        initToolbar();
        inflateXml();
        carregarLista();
    }


    private void carregarLista(){
        // A non-zero idSol adds the solicitation to the filter; otherwise only the movement and
        // type are matched.
        if (idSol != 0){
            fotos = FotoCompletaModel.listarFotosByTipo(getApplicationContext() , idMov, idSol , tipoFoto);
        } else {
            fotos = FotoCompletaModel.listarFotosByTipo(getApplicationContext() , idMov, tipoFoto);
        }


        //Conf RecyclerView
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this , RecyclerView.VERTICAL, true);
        // With reverseLayout true, item 0 sits at the bottom and newly appended photos appear at
        // the top.
        layoutManager.setStackFromEnd(true);
        recyclerViewAdapter = new ListaFotosAdapter(fotos, itemFoto -> onLongClickItem(itemFoto));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);

        registerForContextMenu(recyclerView);
        // Applies limiteFoto to the loaded count, so a screen that opens already full starts with
        // the camera disabled.
        confgBtnTirarFoto();
    }


    private void addItemLista(FotoCompleta item){
        fotos.add(item);
        recyclerViewAdapter.notifyItemInserted(fotos.size()-1);
        // The new item is always at the end of the list, so its index is size minus one.
        recyclerView.scrollToPosition(fotos.size()-1);
        confgBtnTirarFoto();
    }


    private void removeItemLista(int position){
        fotos.remove(position);
        recyclerViewAdapter.notifyItemRemoved(position);
        confgBtnTirarFoto();
    }


    private void onLongClickItem(FotoCompleta itemFoto){
        // Removes the history, split-part and whole-photo rows for the shared key before the list
        // entry itself.
        FotosHistModel.deletarByOperacaoMobile(FotosActivity.this , itemFoto.getOperacaoMobile());
        FotoObjetoModel.deletarByOperacaoMobile(FotosActivity.this , itemFoto.getOperacaoMobile());
        FotoCompletaModel.deletarFotoByOperacaoMobile(FotosActivity.this , itemFoto.getOperacaoMobile());
        // indexOf finds the entry through the object the adapter passed back, which is taken from
        // this same list.
        removeItemLista(fotos.indexOf(itemFoto));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_TIRA_FOTO){
                String nomeArquivo = data.getStringExtra("arquivo");
                // The key is built from idMov, idSol and tipoFoto and shared by every row for this
                // photo.
                String opMobile = FotoObjeto.operacaoMobileFoto(idMov, idSol, tipoFoto);

                String imgB64 = ImgUtils.converteImgToBase64(nomeArquivo);
                // Splitting and inserting the part rows happen inside dividirFoto.
                FotoObjetoModel.dividirFoto(FotosActivity.this, idMov, idSol, imgB64, tipoFoto, opMobile);

                FotosHistModel.inserir(FotosActivity.this , new FotosHist(idMov, idSol, tipoFoto, opMobile));

                // Whole copy with an empty third field; it is the object the list displays and the
                // row VerFoto looks up.
                FotoCompleta fotoCompleta = new FotoCompleta(idMov, idSol, "", imgB64, opMobile, tipoFoto);
                FotoCompletaModel.insere(FotosActivity.this, fotoCompleta);

                // The camera file is deleted only after every row built from it has been written.
                ImgUtils.deletarImagem(nomeArquivo);

                addItemLista(fotoCompleta);
            }
        }
    }


    private void initToolbar(){
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("Fotos");
        setSupportActionBar(toolbar);
    }


    private void inflateXml(){
        recyclerView = findViewById(R.id.listaFotos);

        textInfoFotos = findViewById(R.id.textInfoFotos);
        textInfoFotos.setText(infoFoto);

        btnTirarFoto = findViewById(R.id.btnTirarFoto);
        btnTirarFoto.setOnClickListener(view -> abrirCamera(FotosActivity.this, ""));

        Button btnFinalizar = findViewById(R.id.btnFinalizar);
        // Nothing is pending at this point, since each photo was stored on arrival.
        btnFinalizar.setOnClickListener(view -> finish());
    }


    private void confgBtnTirarFoto(){
        // With limiteFoto 6 and six photos the button is disabled; deleting one re-enables it.
        btnTirarFoto.setEnabled(fotos.size() < limiteFoto);
    }

}
