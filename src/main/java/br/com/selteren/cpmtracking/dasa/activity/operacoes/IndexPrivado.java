package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.ConfereEtiqueta;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Coleta num ponto privado. As caixas são coletadas em Coleta, que fecha em FinalizarCaixa (nome,
 * RG e assinatura do ponto). Os malotes (tipoItemPrivado 2) são lidos aqui: um malote previsto
 * passa à situacao 10; um não previsto, confirmado, entra como linha nova (numObjeto "-1",
 * naoPrevisto 1). O recebedor dos malotes assina aqui: nomeMalote, rgMalote, assinaturaMalote e
 * operacaoMobileMalote do ponto, com a assinatura em partes (AssinaturaPonto) pela mesma chave.
 * Volta a TipoRotina, que confere tudo e finaliza o ponto.
 */
public class IndexPrivado extends BaseActivity {

    protected Ponto ponto;
    private SharedUtils sp;
    private TextView textCaixas, textMalotes;
    private ListView listaItens;
    private EditText editNomeMalote, editRgMalote;
    private ImageView imgAssinaturaMalote;
    private String assinaturaMalote64 = "";
    private final List<Objeto> itens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_privado);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(ponto.getPonto());
        setSupportActionBar(toolbar);
        textCaixas = findViewById(R.id.textCaixas);
        textMalotes = findViewById(R.id.textMalotes);
        listaItens = findViewById(R.id.listaItens);
        editNomeMalote = findViewById(R.id.editNomeMalote);
        editRgMalote = findViewById(R.id.editRgMalote);
        imgAssinaturaMalote = findViewById(R.id.imgAssinaturaMalote);

        configurarCaixas(findViewById(R.id.btnCaixas), findViewById(R.id.btnAssinaturaCaixas));
        findViewById(R.id.btnLerMalote).setOnClickListener(v -> escolherLeitura(Global.ITEM_PRIVADO_MALOTE));
        findViewById(R.id.btnAssinarMalote).setOnClickListener(v -> {
            if (permissao.confereArmazenamento())
                startActivityForResult(new Intent(this, Assinatura.class), REQUEST_ASSINATURA);
        });
        findViewById(R.id.btnSalvarMalote).setOnClickListener(v -> salvarMalote());
        findViewById(R.id.btnConcluir).setOnClickListener(v -> finish());
        listaItens.setOnItemLongClickListener((parent, view, position, id) -> {
            Objeto item = itens.get(position);
            PerguntaDialog.newDialog("Excluir", "Deseja excluir o " + descricao(item) + "?", () -> excluir(item))
                    .show(getSupportFragmentManager(), "alert_excluir");
            return true;
        });

        editNomeMalote.setText(ponto.getNomeMalote());
        editRgMalote.setText(ponto.getRgMalote());
        assinaturaMalote64 = savedInstanceState != null ? savedInstanceState.getString("assinaturaMalote64", "") : ponto.getAssinaturaMalote();
        if (!assinaturaMalote64.equals(""))
            imgAssinaturaMalote.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(assinaturaMalote64));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coleta e FinalizarCaixa gravam no ponto enquanto esta tela espera.
        ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
        carregar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("assinaturaMalote64", assinaturaMalote64);
    }

    /**
     * No ponto privado as caixas são coletadas em Coleta (com foto, itens previstos e não previstos).
     */
    protected void configurarCaixas(Button btnCaixas, Button btnAssinaturaCaixas) {
        btnCaixas.setOnClickListener(v -> startActivity(new Intent(this, Coleta.class).putExtra("ponto", ponto)));
    }

    /**
     * Os tipos de item (tipoItemPrivado) lidos nesta tela e listados abaixo.
     */
    protected int[] tiposLidos() {
        return new int[]{Global.ITEM_PRIVADO_MALOTE};
    }

    private void carregar() {
        Context ctx = getApplicationContext();
        textCaixas.setText("Caixas coletadas: " + ObjetoModel.countCaixasByPontoAndTipoItemPrivado(ctx, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA)
                + "\nAssinatura das caixas: " + (ponto.getAssinatura().equals("") ? "pendente" : ponto.getNome()));
        int malotes = ObjetoModel.countCaixasByPontoAndTipoItemPrivado(ctx, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_MALOTE);
        textMalotes.setText("Malotes coletados: " + malotes + (ponto.isPrivado()
                ? " de " + ObjetoModel.countItensPrevisto(ctx, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_MALOTE, 0, true) + " previstos" : "")
                + "\nAssinatura dos malotes: " + (ponto.getAssinaturaMalote().equals("") ? "pendente" : ponto.getNomeMalote()));

        itens.clear();
        for (int tipo : tiposLidos())
            itens.addAll(ObjetoModel.listaCaixasByPontoSituacaoTipoItemPrivado(ctx, ponto, Global.ST_COLETA, tipo));
        List<String> linhas = new ArrayList<>();
        for (Objeto item : itens)
            linhas.add(descricao(item));
        listaItens.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
    }

    private static String descricao(Objeto item) {
        return (item.getTipoItemPrivado() == Global.ITEM_PRIVADO_MALOTE ? "malote " : "caixa ") + item.getNumCaixa();
    }

    /**
     * Leitura pela câmera (origem = tipoItemPrivado, que volta no resultado) ou digitada.
     */
    protected void escolherLeitura(int tipoItem) {
        String nome = tipoItem == Global.ITEM_PRIVADO_MALOTE ? "Malote" : "Caixa";
        PerguntaDialog.newDialog("Método de leitura", "Qual será a forma de leitura do código de barras?", "Manual", "Código de Barras",
                () -> FormEtiquetaDialog.newDialog(nome, "", true, true,
                        bundle -> registraItem(bundle.getString("etiqueta", ""), 2, tipoItem))
                        .show(getSupportFragmentManager(), "dialog_etiqueta"),
                () -> {
                    if (permissao.confereCamera() && permissao.confereArmazenamento())
                        abrirCodBarras(this, tipoItem, nome);
                })
                .show(getSupportFragmentManager(), "dialog_pergunta");
    }

    /**
     * O código é o numCaixa do item. codLeitura 1 é lido e 2 digitado, como na coleta.
     */
    public void registraItem(String codigo, int codLeitura, int tipoItem) {
        if (!ConfereEtiqueta.run(codigo)) {
            erroDialog();
            return;
        }
        Context ctx = getApplicationContext();
        List<Objeto> previstos = ObjetoModel.listaObjetosByNumCaixaTipoRotaPontoSituacaoTipoItemPrivado(ctx,
                ponto.getIdMov(), codigo, 2, ponto.getIdSol(), Global.ST_CADASTRO_INICIAL, ponto.getTipoOperacao(), tipoItem);
        Objeto existente = ObjetoModel.getObjetoByNumCaixa(ctx, codigo, ponto.getIdMov());

        if (previstos.size() > 0) {
            String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            String operacaoMobile = Objeto.createOperacaoMobile(ponto.getIdSol(), codigo, sp.getNumCel(), dataLeitura);
            for (Objeto objeto : previstos) {
                objeto.setDtLeitura(dataLeitura);
                objeto.setSituacao(Global.ST_COLETA);
                objeto.setOperacaoMobileObjeto(operacaoMobile);
                objeto.setTipoOperacao(ponto.getTipoOperacao());
                objeto.setCodLeitura(codLeitura);
                ObjetoModel.atualizar(ctx, objeto);
            }
            registrado(previstos.get(0));
        } else if (existente != null) {
            msg(existente.getSituacao() == Global.ST_CADASTRO_INICIAL
                    ? "Este código está previsto como " + descricao(existente) + "."
                    : "Este código já foi coletado.");
        } else if (ponto.isHub()) {
            // O hub não tem itens previstos.
            inserirNaoPrevisto(codigo, codLeitura, tipoItem);
        } else {
            PerguntaDialog.newDialog("Coletar Malote!",
                    "O malote <b>" + codigo + "</b> não está previsto para este ponto. Confirma a coleta?",
                    () -> inserirNaoPrevisto(codigo, codLeitura, tipoItem))
                    .show(getSupportFragmentManager(), "confirma_malote");
        }
    }

    private void inserirNaoPrevisto(String codigo, int codLeitura, int tipoItem) {
        String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        Objeto objeto = new Objeto();
        objeto.setNumObjeto(Global.KEY_FAKE);
        objeto.setNumCaixa(codigo);
        objeto.setIdMov(ponto.getIdMov());
        objeto.setIdSol(ponto.getIdSol());
        objeto.setIdPonto(ponto.getIdPonto());
        objeto.setIdRotaPonto(ponto.getIdRotaPonto());
        objeto.setDtLeitura(dataLeitura);
        objeto.setTipo(2);
        objeto.setSituacao(Global.ST_COLETA);
        objeto.setOperacaoMobileObjeto(Objeto.createOperacaoMobile(ponto.getIdSol(), codigo, sp.getNumCel(), dataLeitura));
        objeto.setTipoOperacao(ponto.getTipoOperacao());
        objeto.setSemEtiqueta(0);
        objeto.setCodLeitura(codLeitura);
        objeto.setTipoItemPrivado(tipoItem);
        objeto.setNaoPrevisto(1);
        ObjetoModel.inserir(getApplicationContext(), objeto);
        registrado(objeto);
    }

    private void registrado(Objeto item) {
        // Como na Coleta, uma leitura desfaz a ocorrência registrada antes.
        ponto.limparOcorrencias(getApplicationContext());
        msg("Coletado: " + descricao(item));
        carregar();
    }

    /**
     * Linhas não previstas são apagadas; as previstas voltam à situacao 0.
     */
    private void excluir(Objeto item) {
        Context ctx = getApplicationContext();
        for (Objeto objeto : ObjetoModel.listaObjetosByNumCaixaTipoRotaPontoSituacao(ctx, ponto.getIdMov(),
                item.getNumCaixa(), 2, ponto.getIdSol(), Global.ST_COLETA, ponto.getTipoOperacao())) {
            if (objeto.getNaoPrevisto() == 1) {
                ObjetoModel.deletarObjeto(ctx, objeto);
            } else {
                objeto.setDtLeitura("");
                objeto.setSituacao(Global.ST_CADASTRO_INICIAL);
                objeto.setOperacaoMobileObjeto("");
                ObjetoModel.atualizar(ctx, objeto);
            }
        }
        msg("Excluído: " + descricao(item));
        carregar();
    }

    private void salvarMalote() {
        Context ctx = getApplicationContext();
        String nome = editNomeMalote.getText().toString().trim();
        if (ObjetoModel.countCaixasByPontoAndTipoItemPrivado(ctx, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_MALOTE) == 0) {
            msg("Nenhum malote coletado.");
            return;
        }
        if (nome.equals("")) {
            editNomeMalote.setError("Campo obrigatório");
            return;
        }
        if (assinaturaMalote64.equals("")) {
            msg("Assinatura Obrigatório.");
            return;
        }
        // A assinatura anterior dos malotes sai antes da nova.
        if (!ponto.getOperacaoMobileMalote().equals(""))
            AssinaturaPontoModel.deletarByOperacaoMobile(ctx, ponto.getOperacaoMobileMalote());
        // O sufixo separa a chave dos malotes da chave das caixas (FinalizarCaixa) no mesmo segundo.
        String operacaoMobile = Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel() + "_" + Global.ITEM_PRIVADO_MALOTE;
        ContentValues values = new ContentValues();
        values.put("nomeMalote", nome);
        values.put("rgMalote", editRgMalote.getText().toString().trim());
        values.put("assinaturaMalote", assinaturaMalote64);
        values.put("operacaoMobileMalote", operacaoMobile);
        PontoModel.atualizarByContentValues(ctx, ponto.get_id(), values);
        AssinaturaPontoModel.dividirAssinatura(ctx, ponto.get_id(), ponto.getIdMov(), ponto.getIdSol(), ponto.getIdRotaPonto(),
                assinaturaMalote64, operacaoMobile);
        ponto = PontoModel.getPontoById(ctx, ponto.get_id());
        msg("Assinatura dos malotes salva.");
        carregar();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null)
            return;
        if (requestCode == REQUEST_BARCODE) {
            int origem = data.getIntExtra("origem", 0);
            if (origem == Global.ITEM_PRIVADO_CAIXA || origem == Global.ITEM_PRIVADO_MALOTE)
                registraItem(data.getStringExtra("scanResult"), 1, origem);
        } else if (requestCode == REQUEST_ASSINATURA) {
            String arquivo = data.getStringExtra("arquivo");
            assinaturaMalote64 = ImgUtils.converteImgToBase64(arquivo);
            imgAssinaturaMalote.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(assinaturaMalote64));
            ImgUtils.deletarImagem(arquivo);
        }
    }
}
