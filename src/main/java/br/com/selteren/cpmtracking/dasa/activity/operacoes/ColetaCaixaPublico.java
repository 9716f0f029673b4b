package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.ConfereEtiqueta;
import br.com.selteren.cpmtracking.dasa.db.bean.CaixaPublico;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.TipoTemperatura;
import br.com.selteren.cpmtracking.dasa.db.model.caixaPublico.CaixaPublicoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The public boxes that the public-box route (operation 5) carries, read before its points
 * (ListaPontos opens this screen until it is finished, and again from its menu). Each box is a
 * caixa_publico row and an objetos row "Vazio" (no point), so an empty box is still delivered
 * at the end; AtribuiItemCaixaPublico puts the points' lots in these boxes. Finishing stores the
 * number of boxes in SharedUtils' coletaCaixaPublico.
 */
public class ColetaCaixaPublico extends BaseActivity {

    private SharedUtils sp;
    private List<CaixaPublico> caixas = new ArrayList<>();
    private Button btnLeitura;
    private TextView textQtdeCaixas;
    private ListView listaCaixas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_caixa_publico);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Caixas do Público");
        setSupportActionBar(toolbar);

        textQtdeCaixas = findViewById(R.id.textQtdeCaixas);
        listaCaixas = findViewById(R.id.listaCaixas);
        btnLeitura = findViewById(R.id.btnLeitura);

        btnLeitura.setOnClickListener(view -> {
            btnLeitura.setEnabled(false);
            if (permissao.confereCamera() && permissao.confereArmazenamento())
                abrirCodBarras(this, 1, "Caixas do Público");
            else
                btnLeitura.setEnabled(true);
        });
        findViewById(R.id.btnFinalizar).setOnClickListener(view -> finalizar());

        carregaLista();
    }

    @Override
    protected void onResume() {
        super.onResume();
        btnLeitura.setEnabled(true);
    }

    /**
     * The label comes locked when it was scanned; the dialog asks for the box's temperature.
     */
    private void openDialogCaixa(String etiqueta) {
        FormEtiquetaDialog.newDialog("Caixa do Público", etiqueta, false, true,
                        bundle -> registrarCaixa(bundle))
                .show(getSupportFragmentManager(), "dialog_form_etiqueta");
    }

    private void registrarCaixa(Bundle bundle) {
        String numCaixa = bundle.getString("etiqueta", "");
        if (!ConfereEtiqueta.run(numCaixa)) {
            erroDialog();
            return;
        }
        Context ctx = getApplicationContext();
        int idMov = sp.getIdMov();
        if (ObjetoModel.getObjetoByNumCaixa(ctx, numCaixa, idMov) != null
                || ObjetoModel.getObjetoByNumObjeto(ctx, numCaixa, idMov) != null) {
            msg("Caixa já registrada. Utilize outro número.");
            return;
        }

        String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        CaixaPublico caixa = new CaixaPublico();
        caixa.setIdMov(idMov);
        caixa.setNumCaixa(numCaixa);
        caixa.setDtLeitura(dataLeitura);
        TipoTemperatura tipo = (TipoTemperatura) bundle.getSerializable("tipo_temperatura");
        String temperatura = bundle.getString("temperatura", "");
        if (!bundle.getBoolean("recusa_temperatura") && !temperatura.equals("") && tipo != null) {
            caixa.setTemperatura(temperatura);
            caixa.setIdTipoTemperatura(tipo.getId());
            caixa.setTipoTemperatura(tipo.getTipo());
        }
        CaixaPublicoModel.inserir(ctx, caixa);

        // Stands for the box while it holds no lot (deleted when the first lots go in).
        Objeto vazio = new Objeto();
        vazio.setIdMov(idMov);
        vazio.setNumObjeto(Global.KEY_CAIXA_PUBLICO_VAZIO);
        vazio.setNumCaixa(numCaixa);
        vazio.setDtLeitura(dataLeitura);
        vazio.setTipo(2);
        vazio.setSituacao(10);
        vazio.setOperacaoMobileObjeto(Objeto.createOperacaoMobile(0, numCaixa, sp.getNumCel(), dataLeitura));
        vazio.setTipoOperacao(sp.getTipoOperacao());
        vazio.setTemperatura(caixa.getTemperatura());
        vazio.setIdTipoTemperatura(caixa.getIdTipoTemperatura());
        vazio.setTipoTemperatura(caixa.getTipoTemperatura());
        vazio.setTipoTemperaturaCaixa(caixa.getTipoTemperatura());
        ObjetoModel.inserir(ctx, vazio);

        carregaLista();
        msg("Caixa " + numCaixa + " registrada.");
    }

    private void finalizar() {
        if (caixas.isEmpty()) {
            msg("Registre ao menos uma caixa.");
            return;
        }
        sp.setColetaCaixaPublico(caixas.size());
        finish();
    }

    private void carregaLista() {
        caixas = CaixaPublicoModel.listaByIdMov(getApplicationContext(), sp.getIdMov());
        List<String> linhas = new ArrayList<>();
        for (CaixaPublico caixa : caixas)
            linhas.add(caixa.getNumCaixa() + (caixa.getTipoTemperatura().equals("") ? ""
                    : "\nTemperatura: " + caixa.getTemperatura() + " (" + caixa.getTipoTemperatura() + ")"));
        listaCaixas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
        textQtdeCaixas.setText("Caixas registradas: " + caixas.size());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_BARCODE) {
            btnLeitura.setEnabled(true);
            if (data.getIntExtra("origem", 0) == 1)
                openDialogCaixa(data.getStringExtra("scanResult"));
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
            openDialogCaixa("");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
