package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.ConfereEtiqueta;
import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.caixa.CaixaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FotoCaixaColetaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.DeviceUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a box that was not expected at the point (Coleta opens it after the box photo,
 * with "ponto" and "caixa"). Each item read becomes an objetos row in the box, unexpected like the
 * box, under the box's operacaoMobile, so Coleta's deletion of the box removes it too. Each change
 * sets SharedUtils' inseriuItensNaCaixa, so Coleta rebinds its box row on return.
 */
public class ColetaCaixaItens extends BaseActivity {

    private SharedUtils sp;
    private Ponto ponto;
    private Caixa caixa;
    private List<Objeto> itens = new ArrayList<>();
    private Button btnLeitura;
    private TextView textQtdeItens;
    private ListView listaItens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_caixa_itens);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        caixa = (Caixa) getIntent().getSerializableExtra("caixa");

        // The box joins the boxes read on the route (the caixa table) once.
        if (CaixaModel.getByNumCaixa(getApplicationContext(), caixa.getIdMov(), caixa.getNumCaixa()) == null)
            CaixaModel.inserir(getApplicationContext(), caixa);

        inflateLayout();
        inputDeviceLeitorDeCodigos();
        carregaLista();
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnLeitura.setEnabled(true);
    }

    private void inflateLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Itens da Caixa: " + caixa.getNumCaixa());
        setSupportActionBar(toolbar);

        textQtdeItens = findViewById(R.id.textQtdeItens);
        listaItens = findViewById(R.id.listaItens);
        btnLeitura = findViewById(R.id.btnLeitura);

        btnLeitura.setOnClickListener(view -> {
            btnLeitura.setEnabled(false);
            if (permissao.confereCamera() && permissao.confereArmazenamento())
                abrirCodBarras(this, 1, "Itens da Caixa");
            else
                btnLeitura.setEnabled(true);
        });
        findViewById(R.id.btnFotoCaixa).setOnClickListener(view -> {
            Bundle args = new Bundle();
            args.putSerializable("caixa", caixa);
            FotoCaixaColetaDialog dialog = new FotoCaixaColetaDialog();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "foto_caixa");
        });
        findViewById(R.id.btnConcluir).setOnClickListener(view -> finish());

        listaItens.setOnItemLongClickListener((parent, view, position, id) -> {
            Objeto item = itens.get(position);
            PerguntaDialog.newDialog("Excluir Item!",
                            "Excluir o item <b>" + item.getNumObjeto() + "</b> da caixa?",
                            () -> deletarItem(item))
                    .show(getSupportFragmentManager(), "excluir_item");
            return true;
        });
    }

    private void inputDeviceLeitorDeCodigos() {
        final EditText etCodBarras = findViewById(R.id.editCodBarras);
        if (DeviceUtils.getDevice(etCodBarras, btnLeitura)) {
            etCodBarras.setOnEditorActionListener((editText, actionId, event) -> {
                String etiqueta = editText.getText().toString().trim();
                editText.setText("");
                editText.requestFocus();
                if (DeviceUtils.confereDeviceConnected(actionId, event, this)) {
                    registraItem(etiqueta, 1);
                    return true;
                }
                return false;
            });
        }
        DeviceUtils.hideKeyboard(this);
    }

    private void registraItem(String numObjeto, int codLeitura) {
        if (!ConfereEtiqueta.run(numObjeto)) {
            erroDialog();
            return;
        }
        Context ctx = getApplicationContext();
        if (ObjetoModel.getObjetoByNumObjeto(ctx, numObjeto, caixa.getIdMov()) != null) {
            msg("Número já coletado. Tente novamente.");
            return;
        }

        Objeto item = new Objeto();
        item.setIdMov(caixa.getIdMov());
        item.setIdSol(caixa.getIdSol());
        item.setIdPonto(caixa.getIdPonto());
        item.setIdRotaPonto(caixa.getIdRotaPonto());
        item.setNumObjeto(numObjeto);
        item.setNumCaixa(caixa.getNumCaixa());
        item.setDtLeitura(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
        item.setTipo(2);
        item.setSituacao(10);
        item.setOperacaoMobileObjeto(caixa.getOperacaoMobileCaixa());
        item.setTipoOperacao(caixa.getTipoOperacao());
        item.setSemEtiqueta(0);
        item.setCodLeitura(codLeitura);
        item.setTipoItemPrivado(caixa.getTipoItemPrivado());
        item.setNaoPrevisto(1);
        item.setTemperatura(caixa.getTemperatura());
        item.setIdTipoTemperatura(caixa.getIdTipoTemperatura());
        item.setTipoTemperatura(caixa.getTipoTemperatura());
        ObjetoModel.inserir(ctx, item);

        sp.setInseriuItensNaCaixa(true);
        carregaLista();
        msg("Item " + numObjeto + " registrado.");
    }

    private void deletarItem(Objeto item) {
        ObjetoModel.deletarByNumObjetoAndNumCaixa(getApplicationContext(), item.getIdMov(), item.getNumObjeto(), item.getNumCaixa());
        sp.setInseriuItensNaCaixa(true);
        carregaLista();
        msg("Item excluído com sucesso.");
    }

    private void carregaLista() {
        // Newest first; the box's own "-1" row is left out.
        itens = ObjetoModel.listaObjetoByPontoTipoSituacaoNumCaixaNaoVazio(getApplicationContext(), ponto, 2, 10, caixa.getNumCaixa());
        List<String> numeros = new ArrayList<>();
        for (Objeto item : itens)
            numeros.add(item.getNumObjeto());
        listaItens.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, numeros));
        textQtdeItens.setText("Itens na caixa: " + itens.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_BARCODE) {
            btnLeitura.setEnabled(true);
            if (data.getIntExtra("origem", 0) == 1)
                registraItem(data.getStringExtra("scanResult"), 1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_leitura_manual, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionLeituraManual) {
            FormEtiquetaDialog.newDialog("Itens da Caixa", "", true, true,
                    bundle -> registraItem(bundle.getString("etiqueta", ""), 2))
                    .show(getSupportFragmentManager(), "dialog_form_etiqueta");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
