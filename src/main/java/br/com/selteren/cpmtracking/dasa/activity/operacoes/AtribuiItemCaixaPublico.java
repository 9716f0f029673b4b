package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.db.bean.CaixaPublico;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.caixaPublico.CaixaPublicoModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.PontosUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the lots of a public-box collection point (left in situation 3 by TipoRotina) into one of
 * the route's public boxes, picked from the list or by its label, and then finishes the point as
 * TipoRotina finishes any other: redo copy, photos and signatures released, situation 5,
 * sincronizar 100 and the sending jobs. A point with no loose lot is finished at once.
 */
public class AtribuiItemCaixaPublico extends BaseActivity {

    private Ponto ponto;
    private List<Objeto> lotes;
    private List<CaixaPublico> caixas;
    private Button btnLeitura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atribui_item_caixa_publico);
        permissao = new PermissaoUtils(this);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

        Context ctx = getApplicationContext();
        // Lots read at the point that are in no box yet (the ones ColetaCaixa read are).
        lotes = ObjetoModel.listaObjetosComEtiquetaByIdSolSemCaixa(ctx, ponto.getIdSol(), ponto.getIdMov());
        caixas = CaixaPublicoModel.listaByIdMov(ctx, ponto.getIdMov());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Caixa do Público");
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.textInfo)).setText(StringXmlUtils.getHtml(
                ponto.getPonto() + "<br><b>Lotes: " + lotes.size() + "</b><br>Selecione ou leia a caixa em que os lotes foram colocados."));

        List<String> linhas = new ArrayList<>();
        for (CaixaPublico caixa : caixas)
            linhas.add(caixa.getNumCaixa() + (caixa.getTipoTemperatura().equals("") ? "" : " (" + caixa.getTipoTemperatura() + ")"));
        ListView listaCaixas = findViewById(R.id.listaCaixas);
        listaCaixas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
        listaCaixas.setOnItemClickListener((parent, view, position, id) -> confirmarCaixa(caixas.get(position)));

        btnLeitura = findViewById(R.id.btnLeitura);
        btnLeitura.setOnClickListener(view -> {
            btnLeitura.setEnabled(false);
            if (permissao.confereCamera() && permissao.confereArmazenamento())
                abrirCodBarras(this, 1, "Caixa do Público");
            else
                btnLeitura.setEnabled(true);
        });

        if (lotes.isEmpty()) {
            msg("Nenhum lote para colocar em caixa. Ponto finalizado.");
            finalizarPonto();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnLeitura.setEnabled(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_BARCODE) {
            btnLeitura.setEnabled(true);
            if (data.getIntExtra("origem", 0) != 1)
                return;
            String numCaixa = data.getStringExtra("scanResult");
            for (CaixaPublico caixa : caixas) {
                if (caixa.getNumCaixa().equals(numCaixa)) {
                    confirmarCaixa(caixa);
                    return;
                }
            }
            msg("Caixa " + numCaixa + " não registrada nas Caixas do Público.", true);
        }
    }

    private void confirmarCaixa(CaixaPublico caixa) {
        PerguntaDialog.newDialog("Caixa do Público",
                        String.format("Confirma os %s lote(s) do ponto na caixa <b>%s</b>?", lotes.size(), caixa.getNumCaixa()),
                        () -> atribuir(caixa))
                .show(getSupportFragmentManager(), "confirma_caixa");
    }

    private void atribuir(CaixaPublico caixa) {
        Context ctx = getApplicationContext();
        for (Objeto lote : lotes) {
            lote.setNumCaixa(caixa.getNumCaixa());
            lote.setTipoTemperaturaCaixa(caixa.getTipoTemperatura());
            ObjetoModel.atualizar(ctx, lote);
        }
        // The box is no longer empty.
        ObjetoModel.deletarObjetoVazioByNumCaixa(ctx, ponto.getIdMov(), caixa.getNumCaixa());
        caixa.setUltimoPontoAtendido(ponto.getOrdemExecucao());
        CaixaPublicoModel.atualizar(ctx, caixa);
        msg("Lotes colocados na caixa " + caixa.getNumCaixa() + ".");
        finalizarPonto();
    }

    /**
     * What TipoRotina's FinalizaTask does for a finished point that is not the final one.
     */
    private void finalizarPonto() {
        Context ctx = getApplicationContext();
        if (PontoModel.getPontoByIdSol(ctx, ponto.getIdSol() * -1) == null && ponto.getTipoPonto() != 9 && ponto.getRefeito() == 0) {
            PontosUtils.refazerPonto(ctx, ponto);
        }

        FotoObjetoModel.atualizarFotosParaTransmitir(ctx, ponto, 1, 2);
        AssinaturaPontoModel.atualizarAssinaturaParaTransmitir(ctx, ponto, 1, 2);
        FotoAssinaturaModel.permitirSincronia(ctx, ponto.getIdSol());
        FolhaRotinaPontoModel.permitirSincronia(ctx, ponto.getIdSol());

        ponto.setSituacao(5);
        ponto.setSincronizar(100);
        PontoModel.atualizar(ctx, ponto);

        ServiceUtils.verificarJobsBiologico(ctx);
        finish();
    }
}
