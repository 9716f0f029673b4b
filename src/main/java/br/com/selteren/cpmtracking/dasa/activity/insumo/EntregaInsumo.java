/*
 * Runs the screen where previously collected records are delivered at a point (Ponto). The ponto
 * comes from the Intent and is reread from PontoModel on every resume. A code can come from the
 * camera scanner, a hardware reader set up by DeviceUtils.inputLeitorDeCodigos, or
 * doPositiveClick. Each goes to registraObjeto, which moves a record from INSUMO_COLETA to
 * INSUMO_ENTREGA with this point's ids and a timestamp, and a long-press delete moves it back.
 * carregaLista compares delivered and pending counts to enable the finish button, which opens
 * FinalizaEntregaInsumo and closes this screen.
 */
package br.com.selteren.cpmtracking.dasa.activity.insumo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.EntregaInsumosAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.old.EntregaInsumoManualDialog;
import br.com.selteren.cpmtracking.dasa.utils.DeviceUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.List;

public class EntregaInsumo extends BaseActivity {

    /**
     * Request code that matches the scanner's result in onActivityResult.
     */
    private static final int BARCODE = 140;

    private List<ObjetoInsumo> entregaInsumos;
    private ListView lv;
    private TextView textQtdeRealizados, textQtdeTotal;
    private ObjetoInsumo objetoInsumoSelecionado;
    /**
     * First deserialized from the "ponto" extra, then replaced by the database copy on each resume
     * using its _id, so the incoming extra must carry a valid _id.
     */
    private Ponto ponto;
    private SharedUtils sp;

    private Button btnFinalizarEntrega;
    private Button btnLeitura;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrega_insumo);

        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

        permissao = new PermissaoUtils(this);

        instanciarCampos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereads the point from the database so its idSol and idPonto match the stored row before
        // the list is built.
        ponto = PontoModel.getPontoById(getApplicationContext(), ponto.get_id());
        // sp is created on resume, before any click handler that reads it, such as the finish
        // button, can run.
        sp = new SharedUtils(getApplicationContext());
        // Forces onCreateOptionsMenu to run again for the menu.
        invalidateOptionsMenu();

        carregaLista();
        // Re-enabled here because tapping the button disables it until a scan result or a resume.
        btnLeitura.setEnabled(true);
    }

    private void instanciarCampos() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        textQtdeTotal = findViewById(R.id.textQtdeTotal);
        lv = findViewById(R.id.listaObjetos);

        btnFinalizarEntrega = findViewById(R.id.btnFinalizarEntrega);
        btnFinalizarEntrega.setOnClickListener(view -> {
            // Passes the current ponto and the semLeitura flag from SharedUtils. finish() then
            // removes this screen, so going back from the next screen won't return here.
            Intent intent = new Intent(getApplicationContext(), FinalizaEntregaInsumo.class);
            intent.putExtra("ponto", ponto);
            intent.putExtra("semLeitura", sp.getSemLeitura());
            startActivity(intent);

            finish();
        });

        btnLeitura = findViewById(R.id.btnLeitura);
        btnLeitura.setOnClickListener(v -> {
            // Disabled at once to prevent a double launch. It is enabled again if a permission
            // check fails, or in onActivityResult when the scanner returns.
            btnLeitura.setEnabled(false);
            if (permissao.confereCamera() && permissao.confereArmazenamento()) {
                Intent i = new Intent(getApplicationContext(), BarcodeScanner.class);
                i.putExtra("origem", 1);
                i.putExtra("titulo", "Entrega");
                startActivityForResult(i, BARCODE);
            } else {
                btnLeitura.setEnabled(true);
            }
        });

        EditText editCodBarras = findViewById(R.id.editCodBarras);
        // Each code read by the hardware reader goes straight to registraObjeto.
        DeviceUtils.inputLeitorDeCodigos(this, editCodBarras, btnLeitura, this::registraObjeto);
    }

    public void carregaLista() {
        // The pending total comes from a count by situation INSUMO_COLETA alone, while the
        // delivered list is filtered by this point's idSol.
        int totalEntrega =
                ObjetoInsumoModel.countInsumosBySituacao(getApplicationContext(), Global.INSUMO_COLETA);
        textQtdeTotal.setText(String.valueOf(totalEntrega));

        entregaInsumos = ObjetoInsumoModel.listaObjetosInsumoNaoEntregueByIdSol(
                getApplicationContext(), Global.INSUMO_ENTREGA, ponto.getIdSol());
        textQtdeRealizados.setText(String.valueOf(entregaInsumos.size()));

        // The button is enabled when the counts match, or otherwise when at least one item has
        // been delivered. For example, 3 pending and 0 delivered disables it; 3 pending and 1
        // delivered enables it; 0 and 0 match, so it is enabled.
        if (entregaInsumos.size() == totalEntrega) {
            btnFinalizarEntrega.setEnabled(true);
        } else {
            btnFinalizarEntrega.setEnabled(entregaInsumos.size() != 0);
        }

        lv.setAdapter(new EntregaInsumosAdapter(getApplicationContext(), entregaInsumos));

        // Same pattern as the collection screen: the record is stored and the list registered
        // before returning false, so the context menu can open for it.
        lv.setOnItemLongClickListener((adapterView, view, posicao, l) -> {
            objetoInsumoSelecionado = entregaInsumos.get(posicao);
            registerForContextMenu(lv);
            return false;
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == BARCODE) {
            if (resultCode == Activity.RESULT_OK) {
                int origem = data.getIntExtra("origem", 0);
                String scanResult = data.getStringExtra("scanResult");
                // Only results with origem 1 are registered. The button is re-enabled for every
                // result of this request, including a cancelled scan.
                if (origem == 1) {
                    registraObjeto(scanResult);
                }
            }
            btnLeitura.setEnabled(true);
        }
    }


    /**
     * Public entry point that forwards a typed code to the same path as scanned codes.
     */
    public void doPositiveClick(String numObjeto) {
        registraObjeto(numObjeto);
    }

    public void registraObjeto(String numObjeto) {
        // Checks in order: non-empty, then letters and digits only (for example, "AB-12" is
        // rejected), then a stored record exists. Only a record still in INSUMO_COLETA is
        // delivered; any other situation is reported as already delivered. The list reloads after
        // every lookup, whatever the result.
        if (!numObjeto.equals("")) {
            if (numObjeto.matches("[a-zA-Z0-9]+")) {
                ObjetoInsumo obj = ObjetoInsumoModel.getObjetoByNumObjeto(getApplicationContext(), numObjeto);

                String msgRegistro = "";
                if (obj != null) {
                    int sit = obj.getSituacao();
                    if (sit == Global.INSUMO_COLETA) {

                        String hora = Utils.getDataHoraAtual("HHmmss");
                        String data = Utils.getDataHoraAtual("ddMMyyyy");

                        obj.setIdPonto(ponto.getIdPonto());
                        obj.setIdSol(ponto.getIdSol());
                        // The delivery is stamped with this point's idPonto and idSol, while
                        // idPontoDasa is cleared to 0.
                        obj.setIdPontoDasa(0);
                        obj.setDtEntrega(data);
                        obj.setHrEntrega(hora);
                        obj.setSituacao(Global.INSUMO_ENTREGA);

                        long update = ObjetoInsumoModel.atualizar(getApplicationContext(), obj);

                        // Any nonzero update result counts as success.
                        if (update != 0) {
                            msgRegistro = "Insumo entregue com sucesso!";
                        } else {
                            msgRegistro = "Erro ao entregar o insumo. Tente novamente!";
                        }

                    } else {
                        msgRegistro = "Este insumo já foi entregue!";
                    }
                } else {
                    msgRegistro = "O insumo não foi enontrado.";
                }
                msg(msgRegistro);
                carregaLista();
            } else {
                msg("Etiqueta fora de padrão, somente são permitidos letras e números."
                        + " Tente novamente");
            }
        } else {
            msg("Etiqueta não pode ser vazia.");
        }
    }

    /**
     * Undoes a delivery rather than removing the row. It clears the receiver name and RG, the
     * point ids and the delivery date and time, then sets the record back to INSUMO_COLETA. This
     * happens only when getFinalizadoComOcorrencia is 0; otherwise nothing changes and no message
     * is shown.
     */
    private void deletarObjeto() {
        if (objetoInsumoSelecionado.getFinalizadoComOcorrencia() == 0) {
            objetoInsumoSelecionado.setNomeRecebe("");
            objetoInsumoSelecionado.setRgRecebe("");
            objetoInsumoSelecionado.setIdPonto(0);
            objetoInsumoSelecionado.setIdPontoDasa(0);
            objetoInsumoSelecionado.setDtEntrega("");
            objetoInsumoSelecionado.setHrEntrega("");
            objetoInsumoSelecionado.setSituacao(Global.INSUMO_COLETA);

            long delete = ObjetoInsumoModel.atualizar(getApplicationContext(), objetoInsumoSelecionado);

            String msgDelete = "Erro ao excluir objeto. Tente novamente!";
            if (delete != 0) {
                msgDelete = "Objeto excluído!";
                carregaLista();
            }

            msg(msgDelete);
        }
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Uses the same context menu resource as the collection screen, so actionDeletar is its
        // delete entry.
        inflater.inflate(R.menu.menu_coleta_privado_context, menu);
    }

    @Override
    public boolean onContextItemSelected(@NonNull final MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if (itemId == R.id.actionDeletar) {
            deletarObjeto();
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_entrega, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        int itemId = menuItem.getItemId();

        if (itemId == R.id.actionLeituraManual) {
            // A manual entry requires the camera and location checks to pass, then shows the
            // dialog with an empty numObjeto argument.
            if (permissao.confereCamera() && permissao.confereLocalizacao()) {
                Bundle args = new Bundle();
                args.putString("numObjeto", "");

                EntregaInsumoManualDialog dialogObjeto = new EntregaInsumoManualDialog();
                dialogObjeto.setArguments(args);

                dialogObjeto.show(getSupportFragmentManager(), "Num. Etiqueta");
            }
            return true;
        } else if (itemId == R.id.actionObjetosEntrega) {
            Intent intent = new Intent(EntregaInsumo.this, ListaInsumosColetados.class);
            intent.putExtra("ponto", ponto);
            // If ListaInsumosColetados already exists in the task, CLEAR_TOP brings it forward and
            // removes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }
}
