/*
 * Lists the supplies collected for the point's movement (status INSUMO_COLETA) that are still
 * undelivered, and lets the user either replace an item's barcode or close it with an occurrence.
 * Each row action goes through dialogs that set insumoSelecionado. A worker thread then updates
 * the database, and a UI-thread step updates or removes the row and clears the selection. The
 * selection survives re-creation by id, and finish always reports RESULT_OK.
 */
package br.com.selteren.cpmtracking.dasa.activity.insumo;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.ConfereEtiqueta;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.InsumosColetadosAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.OcorrenciaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

public class ListaInsumosColetados extends BaseActivity {

    public static final int REQUEST_CODE = 1007;
    private int idMov;

    private Ponto ponto;
    /**
     * Shared with the adapter, which is notified each time this list is changed in place.
     */
    private List<ObjetoInsumo> insumosColetados;
    /**
     * Set by the dialog callbacks just before editarEtiqueta or finalizarComOcorrencia runs, and
     * cleared once the list is updated.
     */
    private ObjetoInsumo insumoSelecionado;
    private RecyclerView listaInsumo;
    private RecyclerView.Adapter listaInsumoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_insumos_coletados);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        idMov = ponto.getIdMov();

        permissao = new PermissaoUtils(this);

        inflateLayout();
        carregaLista();

        // A re-created screen (for example while the barcode reader is open) finds the selection
        // again by its id in the reloaded list.
        if (savedInstanceState != null)
            for (ObjetoInsumo insumo : insumosColetados)
                if (insumo.get_id() == savedInstanceState.getInt("idInsumoSelecionado"))
                    insumoSelecionado = insumo;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (insumoSelecionado != null)
            outState.putInt("idInsumoSelecionado", insumoSelecionado.get_id());
    }

    @Override
    public void finish() {
        // Any way of closing the screen returns RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    private void inflateLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Pendente Entrega");
        setSupportActionBar(toolbar);

        listaInsumo = findViewById(R.id.listaInsumo);
    }

    private void carregaLista() {
        // Loaded once in onCreate; after that, rows change only through the update and remove
        // helpers.
        insumosColetados = ObjetoInsumoModel.listaObjetosInsumoNaoEntregue(getApplicationContext(), Global.INSUMO_COLETA, idMov);

        listaInsumo.setHasFixedSize(true);
        // reverseLayout is true, so index 0 is drawn at the bottom edge.
        LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        layout.setStackFromEnd(true);

        listaInsumoAdapter = new InsumosColetadosAdapter(this, insumosColetados, listenerInsumos());

        listaInsumo.setLayoutManager(layout);
        listaInsumo.setAdapter(listaInsumoAdapter);
        listaInsumo.addItemDecoration(new DividerItemDecoration(listaInsumo.getContext(),
                layout.getOrientation()));
    }

    private void atualizarItemLista() {
        // The selection is an object taken from this list, so indexOf finds it; setting it back
        // lets the adapter rebind the row with the edited fields.
        int ind = insumosColetados.indexOf(insumoSelecionado);
        insumosColetados.set(ind, insumoSelecionado);
        listaInsumoAdapter.notifyItemChanged(ind);
        listaInsumo.scrollToPosition(ind);
        insumoSelecionado = null;
    }

    private void removerItemLista() {
        // The index is read before removal because notifyItemRemoved needs the old position.
        int ind = insumosColetados.indexOf(insumoSelecionado);
        insumosColetados.remove(insumoSelecionado);
        listaInsumoAdapter.notifyItemRemoved(ind);
        insumoSelecionado = null;
    }

    private InsumosColetadosAdapter.OnClickMenu listenerInsumos() {
        return new InsumosColetadosAdapter.OnClickMenu() {
            @Override
            public void actionEditar(ObjetoInsumo insumo) {
                confirmarEdicao(insumo);
            }

            @Override
            public void actionFinalizarOcorrencia(ObjetoInsumo o) {
                dialogOcorrencias(o);
            }
        };
    }

    private void editarEtiqueta(String codigo) {
        openLoading(this, "Atualizando dados da Coleta! Não desligue o celular");

        new Thread(() -> {
            // The code must pass ConfereEtiqueta and must not already belong to a stored object;
            // either failure shows an error and leaves the item unchanged.
            if (ConfereEtiqueta.run(codigo)) {
                ObjetoInsumo roteirizado = ObjetoInsumoModel.getObjetoByNumObjeto(getApplicationContext(), codigo);
                if (roteirizado == null) {
                    // codBarrasEdicao keeps the first code an item had. For example, changing A to
                    // B stores A and the occurrence, and changing back to A clears both. Changing
                    // B to C keeps A, because neither branch runs.
                    String cod_barras_edicao = insumoSelecionado.getCodBarrasEdicao();
                    String codigo_antes = insumoSelecionado.getCodigo();

                    insumoSelecionado.setCodigo(codigo);

                    if (cod_barras_edicao.equals(codigo)) {
                        insumoSelecionado.setOcorrEdicao("");
                        insumoSelecionado.setCodBarrasEdicao("");
                    } else if (insumoSelecionado.getCodBarrasEdicao().equals("")) {
                        insumoSelecionado.setCodBarrasEdicao(codigo_antes);
                        insumoSelecionado.setOcorrEdicao("Insumo lido incorretamento");
                    }

                    // Only the code and the two edit fields are written, matched by the item's row
                    // id.
                    ContentValues cv = new ContentValues();
                    cv.put("codigo", insumoSelecionado.getCodigo());
                    cv.put("codBarrasEdicao", insumoSelecionado.getCodBarrasEdicao());
                    cv.put("ocorrEdicao", insumoSelecionado.getOcorrEdicao());
                    ObjetoInsumoModel.atualizarById(getApplicationContext(), cv, insumoSelecionado.get_id());

                    runOnUiThread(() -> {
                        closeLoading();
                        atualizarItemLista();
                    });
                } else runOnUiThread(() -> {
                    closeLoading();
                    showErro("O Código " + codigo + " já foi coletado.");
                });
            } else runOnUiThread(() -> {
                closeLoading();
                showErro("O Código " + codigo + " é inválido, realize uma nova leitura.");
            });
        }).start();
    }

    private void finalizarComOcorrencia(Ocorrencia oEdicao) {
        openLoading(this, "Atualizando dados da Coleta! Não desligue o celular");

        new Thread(() -> {
            // An item whose barcode was edited has a non-empty ocorrEdicao and cannot be closed
            // with an occurrence.
            if (insumoSelecionado.getOcorrEdicao().equals("")) {
                // If no occurrence is given, only the loading is closed and nothing is written.
                if (oEdicao != null) {
                    ContentValues cv = new ContentValues();
                    cv.put("idOcorrEdicao", oEdicao.get_id());
                    cv.put("ocorrEdicao", oEdicao.getOcorrencia());
                    // The item is marked delivered at this point and request with the current date
                    // and time, so it leaves this list of undelivered items.
                    cv.put("finalizadoComOcorrencia", 1);
                    cv.put("idSol", ponto.getIdSol());
                    cv.put("idPonto", ponto.getIdPonto());
                    cv.put("dtEntrega", Utils.getDataHoraAtual("ddMMyyyy"));
                    cv.put("hrEntrega", Utils.getDataHoraAtual("HHmmss"));
                    cv.put("situacao", Global.INSUMO_ENTREGA);
                    ObjetoInsumoModel.atualizarById(getApplicationContext(), cv, insumoSelecionado.get_id());
                    runOnUiThread(this::removerItemLista);
                }
                runOnUiThread(this::closeLoading);
            } else {
                runOnUiThread(() -> {
                    closeLoading();
                    showErro("Este item não pode ser finalizado com ocorrência.");
                });
            }
        }).start();
    }

    private void confirmarEdicao(ObjetoInsumo insumo) {
        // The selection is set only if the user confirms.
        PerguntaDialog alert = PerguntaDialog.newDialog("Atenção!", "Deseja realmente mudar o código de barras do insumo <b>"
                + insumo.getCodigo() + "</b>?", () -> {
            insumoSelecionado = insumo;
            manualOuLeitor();
        });
        alert.show(getSupportFragmentManager(), "dialog_pergunta");
    }

    private void manualOuLeitor() {
        PerguntaDialog alert = PerguntaDialog.newDialog("Método de leitura", "Qual será a forma de leitura do código de barras?",
                "Manual", "Código de Barras",
                () -> leituraManual(), () -> leituraCodBarras());
        alert.show(getSupportFragmentManager(), "dialog_pergunta");
    }

    private void leituraManual() {
        // A missing "etiqueta" value becomes an empty code, which editarEtiqueta then checks like
        // any other code.
        FormEtiquetaDialog alert = FormEtiquetaDialog.newDialog("Etiqueta", "", true, true, bundle -> {
            String codigo = bundle.getString("etiqueta", "");
            editarEtiqueta(codigo);
        });
        alert.show(getSupportFragmentManager(), "dialog_etiqueta");
    }

    private void dialogOcorrencias(ObjetoInsumo sol) {
        // The item is selected only once an occurrence is picked, so cancelling changes nothing.
        OcorrenciaDialog dialog = OcorrenciaDialog.newDialog("Selecione uma Ocorrência", 6, ocorrencia -> {
            insumoSelecionado = sol;
            finalizarComOcorrencia(ocorrencia);
        });
        dialog.show(getSupportFragmentManager(), "ocorr_alert");
    }

    private void leituraCodBarras() {
        // Origin 1 tags the scan, and onActivityResult passes only scans with that origin to
        // editarEtiqueta.
        abrirCodBarras(this, 1, "Código de Barras");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_BARCODE && data != null) {
            if (data.getIntExtra("origem", 0) == 1) {
                String codigo = data.getStringExtra("scanResult");
                editarEtiqueta(codigo);
            }
        }
    }
}
