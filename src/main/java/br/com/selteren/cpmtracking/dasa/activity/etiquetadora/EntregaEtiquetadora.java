package br.com.selteren.cpmtracking.dasa.activity.etiquetadora;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.ObjetoEtiquetadora;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entrega de etiquetadoras num ponto: um código lido que ainda está pendente na movimentação
 * (situacao Global.ETIQUETADORA_COLETA) passa para este ponto com situacao
 * Global.ETIQUETADORA_ENTREGA. Finalizar leva a FinalizaEntregaEtiquetadora (nome e assinatura).
 */
public class EntregaEtiquetadora extends BaseActivity {

    private Ponto ponto;
    private ListView listaPendentes, listaEntregues;
    private TextView textQtdeRealizados, textQtdeTotal;
    private EditText editCodigo;
    private Button btnFinalizarEntrega;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_etiquetadora);

        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        permissao = new PermissaoUtils(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Entrega de Etiquetadoras");
        setSupportActionBar(toolbar);

        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        textQtdeTotal = findViewById(R.id.textQtdeTotal);
        listaPendentes = findViewById(R.id.listaPendentes);
        listaEntregues = findViewById(R.id.listaEntregues);
        editCodigo = findViewById(R.id.editCodigo);

        Button btnAdicionar = findViewById(R.id.btnAdicionar);
        btnAdicionar.setOnClickListener(v -> {
            registrar(editCodigo.getText().toString().trim());
            editCodigo.setText("");
        });

        Button btnLeitura = findViewById(R.id.btnLeitura);
        btnLeitura.setOnClickListener(v -> {
            if (permissao.confereCamera() && permissao.confereArmazenamento())
                abrirCodBarras(this, 1, "Entrega Etiquetadora");
        });

        btnFinalizarEntrega = findViewById(R.id.btnFinalizarEntrega);
        btnFinalizarEntrega.setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), FinalizaEntregaEtiquetadora.class);
            intent.putExtra("ponto", ponto);
            startActivity(intent);
            finish();
        });

        carregaLista();
    }

    /**
     * Pendentes: as da movimentação ainda em situacao 1. Entregues: as deste ponto (idSol) em
     * situacao 2. Finalizar só com ao menos uma entregue aqui.
     */
    private void carregaLista() {
        List<ObjetoEtiquetadora> pendentes = EtiquetadoraModel.listaByIdMovAndSituacao(
                getApplicationContext(), ponto.getIdMov(), Global.ETIQUETADORA_COLETA);
        List<ObjetoEtiquetadora> entregues = EtiquetadoraModel.listaByIdMovAndSituacaoAndIdSol(
                getApplicationContext(), ponto.getIdMov(), Global.ETIQUETADORA_ENTREGA, ponto.getIdSol());

        textQtdeTotal.setText(String.valueOf(pendentes.size()));
        textQtdeRealizados.setText(String.valueOf(entregues.size()));
        listaPendentes.setAdapter(adapter(pendentes));
        listaEntregues.setAdapter(adapter(entregues));
        btnFinalizarEntrega.setEnabled(entregues.size() > 0);
    }

    private ArrayAdapter<String> adapter(List<ObjetoEtiquetadora> lista) {
        List<String> codigos = new ArrayList<>();
        for (ObjetoEtiquetadora e : lista)
            codigos.add(e.getCodigo());
        return new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codigos);
    }

    private void registrar(String codigo) {
        if (!codigo.matches("[a-zA-Z0-9]+")) {
            erroDialog();
            return;
        }
        ObjetoEtiquetadora e = EtiquetadoraModel.getByIdMovAndEtiqueta(
                getApplicationContext(), ponto.getIdMov(), codigo, Global.ETIQUETADORA_COLETA);
        if (e == null) {
            msg("Etiquetadora não encontrada ou já entregue.");
            return;
        }

        e.setIdSol(ponto.getIdSol());
        e.setIdPonto(ponto.getIdPonto());
        e.setDtEntrega(Utils.getDataHoraAtual("ddMMyyyy"));
        e.setHrEntrega(Utils.getDataHoraAtual("HHmmss"));
        e.setSituacao(Global.ETIQUETADORA_ENTREGA);

        msg(EtiquetadoraModel.atualizar(getApplicationContext(), e) > 0
                ? "Etiquetadora entregue com sucesso!" : "Erro ao entregar a etiquetadora. Tente novamente!");
        carregaLista();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BARCODE && resultCode == RESULT_OK && data != null
                && data.getIntExtra("origem", 0) == 1) {
            registrar(data.getStringExtra("scanResult"));
        }
    }
}
