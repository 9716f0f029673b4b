/*
 * Lists the items collected at a stop that are still awaiting delivery: loose items in collection
 * status plus labelled boxes, both scoped to the stop's movement id. Each row's menu lets the user
 * either replace its barcode or close it out with an occurrence. A barcode change goes through a
 * confirmation dialog, a choice of manual entry or scanner, validation, a duplicate check and a
 * database update. Closing out writes delivery data and removes the row. objSelecionado is shared
 * state: dialog callbacks set it, worker threads read it, and the list-refresh methods clear it.
 * Database work runs on a plain Thread, while dialogs and list changes are posted back with
 * runOnUiThread.
 */
package br.com.selteren.cpmtracking.dasa.activity.operacoes;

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
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.caixa.CaixaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.ObjetosColetadosAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.OcorrenciaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

public class ListaObjetosColetados extends BaseActivity {

    public static final int REQUEST_CODE = 1008;

    private RecyclerView listaObjetos;
    private RecyclerView.Adapter listaObjetosAdapter;
    /**
     * The item being edited or finalized; set only after the user confirms in a dialog and reset
     * to null once the list row is refreshed or removed.
     */
    private Objeto objSelecionado;
    private List<Objeto> objetosColetados;
    /**
     * Movement id copied from the stop; every query and update in this screen is limited to it.
     */
    private int idMov;
    private Ponto ponto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_objetos_coletados);

        // The launching Intent must carry a serializable Ponto under the "ponto" key, because the
        // next line reads its movement id at once.
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        idMov = ponto.getIdMov();
        permissao = new PermissaoUtils(this);

        inflateLayout();
        carregaLista();
    }

    @Override
    public void finish() {
        // Whatever way the screen closes, the caller always receives RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    private void inflateLayout() {
        Toolbar toolbar = findViewById(R.id.ativToolbar);
        toolbar.setTitle("Pendente Entrega");
        setSupportActionBar(toolbar);

        listaObjetos = findViewById(R.id.listaObjetos);
    }

    private void getObjetosColetados() {
        // Loose items come first and boxes are appended to the same list, so adapter positions
        // follow this combined order.
        objetosColetados = ObjetoModel.listaObjetoBySituacaoColetaFinalizada(getApplicationContext(), Global.ST_COLETA, idMov);
        List<Objeto> caixas = ObjetoModel.listaCaixasComEtiqueta(getApplicationContext(), idMov);

        objetosColetados.addAll(caixas);
    }

    private void carregaLista() {
        getObjetosColetados();

        listaObjetos.setHasFixedSize(true);
        // reverseLayout is true, so element 0 is drawn at the bottom of the list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(true);

        listaObjetosAdapter = new ObjetosColetadosAdapter(this, objetosColetados, listenerObjetos());
        listaObjetos.setLayoutManager(layoutManager);
        listaObjetos.setAdapter(listaObjetosAdapter);
        listaObjetos.addItemDecoration(new DividerItemDecoration(listaObjetos.getContext(), DividerItemDecoration.VERTICAL));
    }

    private void atualizarItemLista() {
        // indexOf finds the row through Objeto.equals; the instance was already changed in place
        // by the edit, so set stores it back and the row is redrawn and scrolled into view.
        int position = objetosColetados.indexOf(objSelecionado);
        objetosColetados.set(position, objSelecionado);
        listaObjetosAdapter.notifyItemChanged(position);
        listaObjetos.scrollToPosition(position);
        objSelecionado = null;
    }

    private void removerItemLista() {
        // The position is read before removal because notifyItemRemoved needs the index the row
        // had while it was still in the list.
        int position = objetosColetados.indexOf(objSelecionado);
        objetosColetados.remove(objSelecionado);
        listaObjetosAdapter.notifyItemRemoved(position);
        objSelecionado = null;
    }

    private ObjetosColetadosAdapter.OnClickMenu listenerObjetos() {
        return new ObjetosColetadosAdapter.OnClickMenu() {
            @Override
            public void actionEditar(Objeto objeto) {
                confirmarEdicao(objeto);
            }


            @Override
            public void actionFinalizarOcorrencia(Objeto objeto) {
                dialogOcorrencias(objeto);
            }
        };
    }

    /**
     * Validates the new label on a worker thread and rejects it if any object or box in this
     * movement already has it. Otherwise it writes the change and then updates the row on the UI
     * thread, with the loading dialog closed on every path.
     */
    private void editarEtiqueta(String etiqueta) {
        openLoading(this, "Atualizando dados da Coleta! Não desligue o celular");

        new Thread(() -> {
            if (ConfereEtiqueta.run(etiqueta)) {
                Objeto objeto = null;
                // An empty numCaixa marks a loose lot item, and the replacement label is then
                // looked up as an object number instead of a box number.
                boolean isCaixa = !objSelecionado.getNumCaixa().equals("");

                if (isCaixa) {
                    objeto = ObjetoModel.getObjetoByNumCaixa(getApplicationContext(), etiqueta, idMov);
                } else {
                    objeto = ObjetoModel.getObjetoByNumObjeto(getApplicationContext(), etiqueta, idMov);
                }

                // null means no record in this movement uses the label yet, so the edit can
                // proceed.
                if (objeto == null) {
                    if (isCaixa) {
                        editarEtiquetaCaixa(etiqueta);
                    } else {
                        editarEtiquetaLote(etiqueta);
                    }

                    runOnUiThread(() -> {
                        closeLoading();
                        atualizarItemLista();
                    });
                } else {
                    runOnUiThread(() -> {
                        closeLoading();
                        showErro("O Código " + etiqueta + " já foi coletado.");
                    });
                }
            } else {
                runOnUiThread(() -> {
                    closeLoading();
                    showErro("O Código " + etiqueta + " é inválido, realize uma nova leitura.");
                });
            }
        }).start();
    }

    /**
     * Keeps the first code read in codBarrasEdicao across repeated edits. For example, box "A"
     * rescanned as "B" stores "A" with an occurrence text; a later change to "C" keeps "A" because
     * the occurrence is already set; changing back to "A" clears both fields.
     */
    private void editarEtiquetaCaixa(String etiqueta) {
        ContentValues values = new ContentValues();
        String codBarrasEdicao = objSelecionado.getCodBarrasEdicao();
        String numCaixa = objSelecionado.getNumCaixa();

        objSelecionado.setNumCaixa(etiqueta);

        if (codBarrasEdicao.equals(etiqueta)) {
            objSelecionado.setCodBarrasEdicao("");
            objSelecionado.setOcorrEdicao("");
        } else {
            if (objSelecionado.getOcorrEdicao().equals("")) {
                objSelecionado.setCodBarrasEdicao(numCaixa);
                // The occurrence text depends on whether the item is a private box or a pouch.
                objSelecionado.setOcorrEdicao(objSelecionado.isItemPrivadoCaixa() ? "Caixa lida incorretamente" : "Malote lido incorretamente");
            }
        }

        values.put("numCaixa", objSelecionado.getNumCaixa());
        values.put("codBarrasEdicao", objSelecionado.getCodBarrasEdicao());
        values.put("ocorrEdicao", objSelecionado.getOcorrEdicao());
        // The old box number locates the rows still stored under the previous code. The box table
        // is updated too, from the old number to the new label.
        ObjetoModel.atualizarByDadosCaixaErrada(getApplicationContext(), values, objSelecionado, numCaixa, Global.ST_COLETA);
        CaixaModel.atualizarByDadosCaizaErrada(getApplicationContext(), idMov, numCaixa, etiqueta);
    }

    /**
     * Same rule as for boxes, with one fixed occurrence text, and only the object rows are
     * updated.
     */
    private void editarEtiquetaLote(String etiqueta) {
        ContentValues values = new ContentValues();
        String codBarrasEdicao = objSelecionado.getCodBarrasEdicao();
        String numObjeto = objSelecionado.getNumObjeto();

        objSelecionado.setNumObjeto(etiqueta);

        if (codBarrasEdicao.equals(etiqueta)) {
            objSelecionado.setCodBarrasEdicao("");
            objSelecionado.setOcorrEdicao("");
        } else {
            if (objSelecionado.getOcorrEdicao().equals("")) {
                objSelecionado.setCodBarrasEdicao(numObjeto);
                objSelecionado.setOcorrEdicao("Lote lido incorretamente");
            }
        }

        values.put("numObjeto", objSelecionado.getNumObjeto());
        values.put("codBarrasEdicao", objSelecionado.getCodBarrasEdicao());
        values.put("ocorrEdicao", objSelecionado.getOcorrEdicao());
        ObjetoModel.atualizarByDadosLoteErrado(getApplicationContext(), values, this.objSelecionado, numObjeto, Global.ST_COLETA);
    }

    private void finalizarComOcorrencia(Ocorrencia ocorrencia) {
        openLoading(this, "Atualizando dados da Coleta! Não desligue o celular");
        new Thread(() -> {
            // Items that already carry an edit occurrence are refused, so a relabelled item cannot
            // also be finalized this way.
            if (objSelecionado.getOcorrEdicao().equals("")) {
                boolean isCaixa = !objSelecionado.getNumCaixa().equals("");
                // The key that locates the database rows is the box number for boxes and the
                // object number for lots.
                String numObjeto = isCaixa ? objSelecionado.getNumCaixa() : objSelecionado.getNumObjeto();

                // With no occurrence chosen, only the loading dialog is closed and the item stays
                // listed.
                if(ocorrencia != null) {
                    ContentValues values = new ContentValues();
                    values.put("idOcorrEdicao", ocorrencia.get_id());
                    values.put("ocorrEdicao", ocorrencia.getOcorrencia());
                    // Marks the item delivered at this stop with a ddMMyyyyHHmmss timestamp and
                    // delivery status. The lookup still filters on collection status, so the rows
                    // are found before the change.
                    values.put("finalizadoComOcorrencia", 1);
                    values.put("idSolEntrega", ponto.getIdSol());
                    values.put("idRotaPontoEntrega", ponto.getIdRotaPonto());
                    values.put("idPontoEntrega", ponto.getIdPonto());
                    values.put("dtLeituraEntrega", Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
                    values.put("situacao", Global.ST_ENTREGA);
                    values.put("codLeituraEntrega", 1);

                    if (isCaixa) {
                        ObjetoModel.atualizarByDadosCaixaErrada(getApplicationContext(), values, objSelecionado, numObjeto, Global.ST_COLETA);
                    } else {
                        ObjetoModel.atualizarByDadosLoteErrado(getApplicationContext(), values, objSelecionado, numObjeto, Global.ST_COLETA);
                    }

                    // The item no longer has collection status, so it leaves the pending list.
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

    private void confirmarEdicao(Objeto objeto) {
        // The question names the box number if present, otherwise the item number, wrapped in <b>
        // tags.
        String codBarras = (!objeto.getNumCaixa().equals("") ? "da caixa <b>" + objeto.getNumCaixa() + "</b>" : "do item <b>" + objeto.getNumObjeto() + "</b>");
        PerguntaDialog.newDialog("Atenção!",
                "Deseja realmente mudar o código de barras " + codBarras + "?",
                () -> {
                    // Setting the selection only inside the confirm callback leaves it unchanged
                    // when the user declines.
                    objSelecionado = objeto;
                    manualOuLeitor();
                }).show(getSupportFragmentManager(), "dialog_pergunta");
    }

    private void manualOuLeitor() {
        // The first button leads to typed entry, the second opens the scanner.
        PerguntaDialog.newDialog("Método de leitura",
                "Qual será a forma de leitura do código de barras?", "Manual", "Código de Barras",
                () -> leituraManual(), () -> leituraCodBarras())
                .show(getSupportFragmentManager(), "dialog_pergunta");
    }

    private void leituraManual() {
        // A missing "etiqueta" key yields an empty string, which still goes through
        // ConfereEtiqueta validation.
        FormEtiquetaDialog.newDialog("Etiqueta", "", true, true,
                (bundle) -> editarEtiqueta(bundle.getString("etiqueta", "")))
                .show(getSupportFragmentManager(), "dialog_etiqueta");
    }

    private void dialogOcorrencias(Objeto objeto) {
        OcorrenciaDialog.newDialog("Selecione uma Ocorrência", 5,
                (ocorrencia) -> {
                    // The selection is set before finalizing because the worker thread reads
                    // objSelecionado rather than the parameter.
                    objSelecionado = objeto;
                    finalizarComOcorrencia(ocorrencia);
                })
                .show(getSupportFragmentManager(), "ocorr_alert");
    }

    private void leituraCodBarras() {
        // Origin 1 tags the scan so onActivityResult can route its result to editarEtiqueta.
        abrirCodBarras(this, 1, "Código de Barras");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled scans and other request codes are ignored, and objSelecionado then keeps its
        // value.
        if ((requestCode == REQUEST_BARCODE) && (resultCode == RESULT_OK)) {
            if (data != null) {
                int origem = data.getIntExtra("origem", 0);

                if (origem == 1) {
                    editarEtiqueta(data.getStringExtra("scanResult"));
                }
            }
        }
    }
}
