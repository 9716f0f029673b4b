/*
 * Runs the screen where materials are collected for the current route movement, stores each one as
 * a local ObjetoInsumo record, and at the end sends them all to the server. A code can arrive
 * three ways: from the camera scanner through onActivityResult, from a hardware reader through the
 * code field, or empty from the manual menu item. Each of these goes to coletarMaterial, which
 * opens FormMaterialDialog. On confirm, registraObjeto inserts the record and carregaLista reloads
 * the list from the database by idMov. The objetoInsumos list is shared by the counter, long-click
 * selection and transmission. Finishing asks for confirmation, and then transmitirInsumosColetado
 * posts the list before salvarInsumosParaEntrega updates the local records and closes the screen.
 */
package br.com.selteren.cpmtracking.dasa.activity.insumo;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.retrofit.ApiUtils;
import br.com.selteren.cpmtracking.dasa.retrofit.RetrofitApi;
import br.com.selteren.cpmtracking.dasa.ui.adapter.ColetaInsumosAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormMaterialDialog;
import br.com.selteren.cpmtracking.dasa.utils.DeviceUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ColetaInsumo extends BaseActivity {
    /**
     * Records last loaded by carregaLista; transmission sends exactly this list, so it has to be
     * reloaded after every insert or delete to stay in step with the database.
     */
    private List<ObjetoInsumo> objetoInsumos;
    private ListView lv;
    Button btnLeitura;
    private TextView textQtdeRealizados;
    /**
     * Set by the list's long-click listener just before the context menu opens;
     * onContextItemSelected deletes this record.
     */
    private ObjetoInsumo objetoInsumoSelecionado;
    private SharedUtils sp;
    private RetrofitApi api;
    /**
     * Read from SharedUtils in onCreate, where a stored value of 1 means enabled, and passed to
     * FormMaterialDialog on every reading.
     */
    boolean rotinaInsumo, rotinaAmostra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_insumo);

        api = ApiUtils.getAPIService(getApplicationContext());
        permissao = new PermissaoUtils(this);

        // sp must exist before initXml, which reads the routine flags from it, and before any
        // reading can be registered.
        sp = new SharedUtils(getApplicationContext());
        rotinaInsumo = sp.getRotinaInsumo() == 1;
        rotinaAmostra = sp.getRotinaAmostraPatologica() == 1;

        // initXml has to run first because inputDeviceLeitorDeCodigos hands btnLeitura, assigned
        // inside initXml, to DeviceUtils.getDevice.
        initXml();
        inputDeviceLeitorDeCodigos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume keeps the list and counter matched to the database after
        // returning from the scanner or another screen.
        carregaLista();
    }

    /**
     * Builds a new record from route data held in SharedUtils plus the current time and date,
     * inserts it, and reports the result. An empty label or a volume of zero or less is rejected
     * before any insert. For example, volume 0, which is the dialog's default when none is given,
     * shows the invalid-label message.
     */
    public void registraObjeto(String numObjeto, int volume, int tipo) {

        if (!numObjeto.equals("") && volume > 0) {

            // Time and date are stored as digit strings with no separators, in the HHmmss and
            // ddMMyyyy patterns.
            String hora = Utils.getDataHoraAtual("HHmmss");
            String data = Utils.getDataHoraAtual("ddMMyyyy");

            ObjetoInsumo o = new ObjetoInsumo();
            o.setRota(sp.getRota());
            o.setIdMov(sp.getIdMov());
            o.setIdRota(sp.getIdRota());
            o.setEntregador(sp.getNomeEntregador());
            o.setTipoOperacao(sp.getTipoOperacao());
            o.setSituacao(Global.INSUMO_COLETA);
            o.setProcesso("C");
            o.setDtColeta(data);
            o.setHrColeta(hora);
            o.setVolume(volume);
            o.setCodigo(numObjeto);
            o.setTipo(tipo);

            long insert = ObjetoInsumoModel.inserir(getApplicationContext(), o);

            String msgRegistro = "Erro ao coletar o material. Tente novamente!";
            // Only a positive insert result counts as success; the list is reloaded either way so
            // the counter always reflects the database.
            if (insert > 0) {
                msgRegistro = "material coletado com sucesso!";
            }

            msg(msgRegistro);
            carregaLista();

        } else
            msg("Etiqueta ou volume inválidos!", true);
    }


    private void onBtnLeitura() {
        // The scanner opens only when both the camera and storage checks pass; its result comes
        // back in onActivityResult under REQUEST_BARCODE.
        if (permissao.confereCamera() && permissao.confereArmazenamento()) {
            Intent i = new Intent(ColetaInsumo.this, BarcodeScanner.class);
            i.putExtra("origem", 1);
            i.putExtra("titulo", "Coleta");
            startActivityForResult(i, REQUEST_BARCODE);
        }
    }

    /**
     * Sends every record in objetoInsumos in a single request. The idRota, idMov and rota form
     * fields are read from the first record alone. With an empty list, no request is made: the
     * collection is flagged complete in SharedUtils and the screen closes.
     */
    private void transmitirInsumosColetado() {

        // The loading dialog opens before the branch, and each path closes it: the empty-list
        // branch, the error branches of the callback, or salvarInsumosParaEntrega.
        openLoading(ColetaInsumo.this, "Enviando os dados. Não desligue o celular!");
        String itensJson = "";
        if (objetoInsumos.size() > 0) {

            ObjetoInsumo objetoInsumo = objetoInsumos.get(0);

            JSONObject object1 = new JSONObject();
            try {

                // Each record becomes an object whose numbers are sent as strings; for example,
                // volume 3 and type 1 give "volume":"3","tipoMaterial":"1". The array is wrapped
                // under the "itens" key.
                JSONArray jsonArray = new JSONArray();
                for (ObjetoInsumo objeto : objetoInsumos) {
                    JSONObject object = new JSONObject();
                    object.put("codigo", objeto.getCodigo());
                    object.put("volume", String.valueOf(objeto.getVolume()));
                    object.put("tipoMaterial", String.valueOf(objeto.getTipo()));
                    jsonArray.put(object);
                }

                object1.put("itens", jsonArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Appending the JSONObject to a String uses its toString, so the itens form field
            // carries JSON text such as {"itens":[{...}]}.
            itensJson += object1;

            HashMap<String, String> map = new HashMap<>();
            map.put("entregador", sp.getNomeEntregador());
            map.put("idRota", String.valueOf(objetoInsumo.getIdRota()));
            map.put("idMov", String.valueOf(objetoInsumo.getIdMov()));
            map.put("rota", objetoInsumo.getRota());
            map.put("numCel", sp.getNumCel());
            map.put("itens", itensJson);

            Call<String> callSyncColetaInsumo = api.syncColetaInsumo(map);
            callSyncColetaInsumo.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    Log.d("urlRequest", callSyncColetaInsumo.request().toString());
                    // A successful HTTP response whose body is the string "0" is treated like a
                    // network failure and leads to the same retry dialog.
                    if (response.isSuccessful() && !response.body().equals("0")) {
                        msg("Dados enviados!");
                        // The loading dialog stays open here; salvarInsumosParaEntrega closes it
                        // once the local update has run.
                        salvarInsumosParaEntrega();
                        Log.d("responseColetaInsumo", "Code: " + response.code());
                    } else {
                        closeLoading();
                        alertaErroNaTransmissaoDeInsumo();
                    }
                    Log.d("responseColetaInsumoOK", "" + response.body());
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                    Log.d("falhouColetaInsumo", "message: " + t.getMessage());
                    closeLoading();
                    alertaErroNaTransmissaoDeInsumo();
                }
            });

        } else {
            sp.setColetaMaterialInsumo(true);
            closeLoading();
            finish();
        }
    }

    /**
     * Runs only after the server has accepted the data. It asks ObjetoInsumoModel to update the
     * current idMov's records using INSUMO_COLETA and process "E". The collection flag is set and
     * the screen finishes only when the update reports affected rows; otherwise the screen stays
     * open with the loading dialog closed, although the data has already been sent.
     */
    private void salvarInsumosParaEntrega() {

        long update = ObjetoInsumoModel.atualizarByIdMov(
                getApplicationContext(), sp.getIdMov(), Global.INSUMO_COLETA, "E"
        );

        if (update > 0) {
            msg("Os dados foram salvos.");
            sp.setColetaMaterialInsumo(true);
            closeLoading();
            finish();
        } else {
            msg("Os insumos não foram salvos.");
            closeLoading();
        }
    }

    private void coletarMaterial(String codigo) {
        // The scan button is disabled while the form is open so another camera reading can't
        // start. Both onConfirme and onCancel turn it back on.
        btnLeitura.setEnabled(false);
        runOnUiThread(() -> FormMaterialDialog.newDialog(codigo, rotinaInsumo, rotinaAmostra, new FormMaterialDialog.ListenerDialog() {
            @Override
            public void onConfirme(Bundle bundle) {
                //pegar dados
                String etiqueta = bundle.getString("etiqueta", "");
                int volume = bundle.getInt("volume", 0);
                int tipoMaterial = bundle.getInt("tipoMaterial", ObjetoInsumo.TIPO_INSUMO);
                //salva
                runOnUiThread(() -> {
                    registraObjeto(etiqueta, volume, tipoMaterial);
                    btnLeitura.setEnabled(true);
                });
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> btnLeitura.setEnabled(true));
            }
        }).show(getSupportFragmentManager(), "DIALOG_MATERIAL"));
    }

    private void alertaFimColetaInsumo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The four parts are joined with spaces and rendered by StringXmlUtils.getHtml, so the br
        // and b tags show as line breaks and bold, and the NÃO is colored.
        String str = String.format("%s %s %s %s",
                "Tem certeza que deseja finalizar a coleta dos materiais?<br><br>",
                "Uma vez confirmado,",
                StringXmlUtils.getStringColorDanger("<b>NÃO</b>"),
                "será possível coletar novamente."
        );
        builder.setTitle("Atenção!");
        builder.setMessage(StringXmlUtils.getHtml(str));
        // Not cancelable, so the dialog can only be left through one of its buttons.
        builder.setCancelable(false);

        // Finishing is confirmed here because the message states collection cannot be resumed
        // afterwards.
        // The loading stays open until the transmission ends; transmitirInsumosColetado closes it.
        builder.setPositiveButton("Confirmar", (dialog, which) -> transmitirInsumosColetado());

        builder.setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown after a rejected response or a failed request. "Tentar novamente" reruns the whole
     * transmission, which reopens the loading dialog. "OK" only dismisses, leaving the records
     * unsent and the screen open.
     */
    private void alertaErroNaTransmissaoDeInsumo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Atenção!");
        builder.setMessage("Erro ao transmitir material coletado, verifique sua conexão com a internet e tente novamente.");
        builder.setCancelable(false);

        builder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

        builder.setNegativeButton("Tentar novamente", (dialog, which) -> transmitirInsumosColetado());

        AlertDialog alert = builder.create();
        alert.show();
    }


    public void carregaLista() {
        // Rereads the records for the current idMov from the database, then rebuilds the counter
        // and adapter from that fresh list.
        objetoInsumos = ObjetoInsumoModel.listaObjetosInsumoByIdMov(getApplicationContext(), sp.getIdMov());

        textQtdeRealizados.setText(String.valueOf(objetoInsumos.size()));
        lv.setAdapter(new ColetaInsumosAdapter(getApplicationContext(), objetoInsumos));

        // The listener stores the pressed record and registers the list for the context menu
        // before returning false. Because the press isn't consumed, the context menu can then open
        // with objetoInsumoSelecionado already set.
        lv.setOnItemLongClickListener((adapterView, view, posicao, l) -> {
            objetoInsumoSelecionado = objetoInsumos.get(posicao);
            registerForContextMenu(lv);
            return false;
        });
    }

    private void initXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Coleta de Materiais");
        setSupportActionBar(toolbar);

        TextView t = findViewById(R.id.textTotal);
        // The total widgets are hidden on this screen; only the count of collected items is shown.
        t.setVisibility(View.INVISIBLE);
        t = findViewById(R.id.textQtdeTotal);
        t.setVisibility(View.INVISIBLE);

        boolean temInsumo = sp.getRotinaInsumo() == 1, temAmostraPatologica = sp.getRotinaAmostraPatologica() == 1;

        String info = "";

        // The final else also covers the case where neither routine flag is 1, and then it shows
        // Insumos as Sim.
        if (temInsumo && temAmostraPatologica)
            info = "<b>Insumos: </b> Sim<br><b>Amostras Patológicas: </b>Sim";
        else if (temAmostraPatologica)
            info = "<b>Insumos: </b> Não<br><b>Amostras Patológicas: </b>Sim";
        else
            info = "<b>Insumos: </b> Sim<br><b>Amostras Patológicas: </b>Não";

        t = findViewById(R.id.textInfoOperacoes);
        t.setText(StringXmlUtils.getHtml(info));

        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        lv = findViewById(R.id.listaObjetos);

        btnLeitura = findViewById(R.id.btnLeitura);
        btnLeitura.setOnClickListener(v -> onBtnLeitura());

        Button btnFinalizarColeta = findViewById(R.id.btnFinalizarColeta);
        btnFinalizarColeta.setOnClickListener(view -> alertaFimColetaInsumo());
    }

    private void inputDeviceLeitorDeCodigos() {
        // DeviceUtils.getDevice decides from the field and the scan button whether a hardware
        // reader is in use, and only then is the editor listener installed.
        EditText editCodigo = findViewById(R.id.editCodBarras);
        boolean isDevice = DeviceUtils.getDevice(editCodigo, btnLeitura);
        if (isDevice) {
            editCodigo.setOnEditorActionListener((v, actionId, event) -> {
                String codigo = v.getText().toString().trim();

                // The field is cleared and keeps focus so the next hardware read starts from empty
                // input.
                v.setText("");
                v.requestFocus();

                // The code goes on to coletarMaterial only when confereDeviceConnected accepts
                // this action and event; otherwise returning false leaves the event unhandled.
                boolean isDeviceConfirm = DeviceUtils.confereDeviceConnected(actionId, event, this);

                if (isDeviceConfirm) {
                    coletarMaterial(codigo);
                    return true;
                }
                return false;
            });
        }
        DeviceUtils.hideKeyboard(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BARCODE && resultCode == RESULT_OK) {
            String codigo = data.getStringExtra("scanResult");
            // A code that already has a stored record shows "Item já coletado!"; only unknown
            // codes open the form.
            ObjetoInsumo insumo = ObjetoInsumoModel.getObjetoByNumObjeto(getApplicationContext(), codigo);
            if (insumo == null)
                coletarMaterial(codigo);
            else
                msg("Item já coletado!");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_coleta_insumo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        // A manual reading opens the form with an empty code for the user to type. It still
        // requires the camera and storage checks to pass.
        if (itemId == R.id.actionLeituraManual) {
            if (permissao.confereCamera() && permissao.confereArmazenamento()) {
                coletarMaterial("");
            }
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_coleta_privado_context, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Deletes the record picked by the last long-click. Any nonzero result counts as success,
        // and the list is reloaded only in that case.
        if (id == R.id.actionDeletar) {
            long delete = ObjetoInsumoModel.deletarObjeto(
                    getApplicationContext(), objetoInsumoSelecionado
            );
            String msgTransmisao = "Erro ao excluir material. Tente novamente!";
            if (delete != 0) {
                msgTransmisao = "Material excluído!";
                carregaLista();
            }
            msg(msgTransmisao);
            return true;
        }

        return super.onContextItemSelected(menuItem);
    }
}
