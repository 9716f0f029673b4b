/*
 * Collects etiquetadoras for the current movement. Codes come from the text field or from
 * BarcodeScanner (origem 1) and pass through registrar. registrar checks the format and
 * duplicates, inserts an ObjetoEtiquetadora and reloads the list. The etiquetadoras list is the
 * last one carregaLista read from EtiquetadoraModel. The ListView rows, the long-press selection
 * and the list sent on finish all come from it. A long press records the row, and the context
 * menu's delete action removes that row by id.
 */
package br.com.selteren.cpmtracking.dasa.activity.etiquetadora;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.api.SyncColetaEtiquetadora;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.ObjetoEtiquetadora;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Coleta das etiquetadoras no início da rota (Atividades): cada código lido ou digitado vira uma
 * linha da movimentação com situacao Global.ETIQUETADORA_COLETA e idSol 0 (pendente de entrega).
 * Ao finalizar, a lista vai ao servidor por SyncColetaEtiquetadora; com sucesso a atividade fica
 * marcada como feita e a tela fecha.
 */
public class ColetaEtiquetadora extends BaseActivity {

    private SharedUtils sp;
    /**
     * Replaced on every carregaLista; adapter rows are built from it in the same order, so a list
     * position indexes it directly.
     */
    private List<ObjetoEtiquetadora> etiquetadoras = new ArrayList<>();
    /**
     * Set by the long press before the context menu opens and cleared after a delete attempt;
     * while it is null, the menu falls through to super.
     */
    private ObjetoEtiquetadora selecionada;
    private ListView lv;
    private TextView textQtdeRealizados;
    private EditText editCodigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_etiquetadora);

        sp = new SharedUtils(getApplicationContext());
        // Assigned here so BaseActivity's onRequestPermissionsResult forwards results to this
        // helper.
        permissao = new PermissaoUtils(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Coleta de Etiquetadoras");
        setSupportActionBar(toolbar);

        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        editCodigo = findViewById(R.id.editCodigo);
        lv = findViewById(R.id.listaEtiquetadoras);
        // Registering the list makes a long press on a row open onCreateContextMenu.
        registerForContextMenu(lv);
        // Guarda a linha pressionada; o mesmo toque longo abre o menu de exclusão.
        lv.setOnItemLongClickListener((adapterView, view, posicao, l) -> {
            selecionada = etiquetadoras.get(posicao);
            // Returning false lets the long press go on to open the context menu; returning true
            // would consume it.
            return false;
        });

        Button btnAdicionar = findViewById(R.id.btnAdicionar);
        btnAdicionar.setOnClickListener(v -> {
            // An empty field yields "", which fails the pattern in registrar and shows the error
            // dialog.
            registrar(editCodigo.getText().toString().trim());
            // The field is cleared even when registrar rejects the code.
            editCodigo.setText("");
        });

        Button btnLeitura = findViewById(R.id.btnLeitura);
        btnLeitura.setOnClickListener(v -> {
            // Only after both checks pass is the scanner opened; the 1 sent as origem is what
            // onActivityResult matches.
            if (permissao.confereCamera() && permissao.confereArmazenamento())
                abrirCodBarras(this, 1, "Coleta Etiquetadora");
        });

        Button btnFinalizarColeta = findViewById(R.id.btnFinalizarColeta);
        btnFinalizarColeta.setOnClickListener(v -> PerguntaDialog.newDialog("Atenção!",
                "Tem certeza que deseja finalizar a coleta das etiquetadoras?<br><br>Uma vez confirmado, <b>NÃO</b> será possível coletar novamente.",
                this::transmitir).show(getSupportFragmentManager(), "alert_fim_etiquetadora"));

        carregaLista();
    }

    private void carregaLista() {
        // Reloaded from the database rather than patched in place, so the screen shows exactly
        // what was stored after each insert or delete.
        etiquetadoras = EtiquetadoraModel.listaByIdMov(getApplicationContext(), sp.getIdMov());
        List<String> codigos = new ArrayList<>();
        for (ObjetoEtiquetadora e : etiquetadoras)
            codigos.add(e.getCodigo());
        lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, codigos));
        textQtdeRealizados.setText(String.valueOf(etiquetadoras.size()));
    }

    /**
     * Só letras e números; um código já coletado nesta movimentação é recusado.
     */
    private void registrar(String codigo) {
        // matches needs the whole string to fit, so "AB12" passes while "AB-12", "AB 12" and ""
        // are rejected.
        if (!codigo.matches("[a-zA-Z0-9]+")) {
            erroDialog();
            return;
        }
        int idMov = sp.getIdMov();
        // The duplicate check is per movement and per situacao, so the same code under another
        // movement id is accepted.
        if (EtiquetadoraModel.getByIdMovAndEtiqueta(getApplicationContext(), idMov, codigo, Global.ETIQUETADORA_COLETA) != null) {
            msg("Etiquetadora já coletada!");
            return;
        }

        ObjetoEtiquetadora e = new ObjetoEtiquetadora();
        e.setIdMov(idMov);
        e.setIdRota(sp.getIdRota());
        e.setRota(sp.getRota());
        e.setCodigo(codigo);
        e.setSituacao(Global.ETIQUETADORA_COLETA);
        // idSol 0 marca a etiquetadora como ainda não entregue (TipoRotina conta as pendentes assim).
        e.setIdSol(0);
        e.setEntregador(sp.getNomeEntregador());
        // Date and time are stored as separate strings in the ddMMyyyy and HHmmss patterns.
        e.setDtColeta(Utils.getDataHoraAtual("ddMMyyyy"));
        e.setHrColeta(Utils.getDataHoraAtual("HHmmss"));
        e.setTipoOperacao(sp.getTipoOperacao());

        // inserir returning more than 0 counts as success; the list is reloaded either way.
        msg(EtiquetadoraModel.inserir(getApplicationContext(), e) > 0
                ? "Etiquetadora coletada com sucesso!" : "Erro ao coletar a etiquetadora. Tente novamente!");
        carregaLista();
    }

    /**
     * SyncColetaEtiquetadora responde "retorno" "ok"/"erro" com a mensagem em "msg"; uma lista vazia
     * volta como erro ("Lista de Coleta vazia").
     */
    private void transmitir() {
        // Sends the list last loaded by carregaLista, which every insert and delete refreshes.
        new SyncColetaEtiquetadora(getApplicationContext(), etiquetadoras, new ListenerOnExecute() {
            @Override
            public void onFinish(Bundle data) {
                closeLoading();
                // Putting the constant first keeps a missing "retorno" (null) on the error path.
                if ("ok".equals(data.getString("retorno"))) {
                    msg(data.getString(SyncColetaEtiquetadora.STR_MENSAGEM));
                    // The done flag is set only on success, so a failed send leaves the collection
                    // open for another try.
                    sp.setEtiquetadora(true);
                    finish();
                } else {
                    // On failure the screen stays open with its rows intact, so the send can be
                    // repeated.
                    showErro(data.getString(SyncColetaEtiquetadora.STR_MENSAGEM));
                }
            }

            @Override
            public void onLoading(Bundle data) {
                // Opens the dialog that onFinish closes; both calls run through runOnUiThread in
                // BaseActivity.
                openLoading(ColetaEtiquetadora.this, "Enviando os dados. Não desligue o celular!");
            }
        }).run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan tagged origem 1 is taken; a cancelled scan returns no data and is
        // ignored.
        if (requestCode == REQUEST_BARCODE && resultCode == RESULT_OK && data != null
                && data.getIntExtra("origem", 0) == 1) {
            // Scanned codes go through the same checks as typed ones, so a barcode containing
            // symbols shows the error dialog.
            registrar(data.getStringExtra("scanResult"));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only actionDeletar from this menu is handled below.
        getMenuInflater().inflate(R.menu.menu_coleta_privado_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDeletar && selecionada != null) {
            // Deletes by the row's id, then reloads so list positions match the new list.
            if (EtiquetadoraModel.deletarById(getApplicationContext(), selecionada.get_id()) > 0) {
                msg("Etiquetadora excluída!");
                carregaLista();
            } else {
                msg("Erro ao excluir a etiquetadora. Tente novamente!");
            }
            // Cleared after either outcome, so a later menu without a fresh long press does
            // nothing.
            selecionada = null;
            return true;
        }
        return super.onContextItemSelected(item);
    }
}
