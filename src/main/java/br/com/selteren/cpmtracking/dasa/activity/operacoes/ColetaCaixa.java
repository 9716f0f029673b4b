package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.ConfereEtiqueta;
import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.bean.TipoTemperatura;
import br.com.selteren.cpmtracking.dasa.db.model.caixa.CaixaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.utils.DeviceUtils;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Box collection for consolidation (apoio and public-box points when both the route and the point
 * have boxes). With no open box a reading is a box: its temperature (where the point allows it)
 * and a photo, and the box stays open; with an open box each reading is a lot of that box, until
 * "Fechar caixa". Each box is a caixa row and, while it holds no lot, an objetos row numObjeto
 * "-1"; its lots carry its numCaixa and operacaoMobile (the key of its photo). Finishing leads to
 * FinalizarPonto, as Coleta does.
 */
public class ColetaCaixa extends BaseActivity {

    private SharedUtils sp;
    private Ponto ponto;
    private int semLeitura;
    private List<Caixa> caixas = new ArrayList<>();
    // The open box, which takes the lots read.
    private Caixa caixaAtual;
    // The box read, waiting for its photo to be stored.
    private Caixa caixaColeta;
    private boolean recusaTemperatura = false;
    private Button btnLeitura, btnFecharCaixa;
    private TextView textQtdeRealizados, textQtdeLotes, textCaixaAtual;
    private ListView listaCaixas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta_caixa);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        semLeitura = getIntent().getIntExtra("semLeitura", 0);
        if (savedInstanceState != null) {
            caixaAtual = (Caixa) savedInstanceState.getSerializable("caixaAtual");
            caixaColeta = (Caixa) savedInstanceState.getSerializable("caixaColeta");
            recusaTemperatura = savedInstanceState.getBoolean("recusaTemperatura");
        }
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
        toolbar.setTitle("Coleta de Caixas");
        setSupportActionBar(toolbar);

        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        textQtdeLotes = findViewById(R.id.textQtdeLotes);
        textCaixaAtual = findViewById(R.id.textCaixaAtual);
        listaCaixas = findViewById(R.id.listaCaixas);
        btnLeitura = findViewById(R.id.btnLeitura);
        btnFecharCaixa = findViewById(R.id.btnFecharCaixa);

        btnLeitura.setOnClickListener(view -> {
            btnLeitura.setEnabled(false);
            if (permissao.confereCamera() && permissao.confereArmazenamento())
                abrirCodBarras(this, 1, "Coleta de Caixas");
            else
                btnLeitura.setEnabled(true);
        });
        btnFecharCaixa.setOnClickListener(view -> {
            caixaAtual = null;
            carregaLista();
        });
        findViewById(R.id.btnFinalizarColeta).setOnClickListener(view -> finalizarColeta());

        // A tap reopens the box; a long press offers deleting and freezing it.
        listaCaixas.setOnItemClickListener((parent, view, position, id) -> {
            caixaAtual = caixas.get(position);
            carregaLista();
        });
        listaCaixas.setOnItemLongClickListener((parent, view, position, id) -> {
            Caixa caixa = caixas.get(position);
            new AlertDialog.Builder(this)
                    .setTitle("Caixa " + caixa.getNumCaixa())
                    .setItems(new String[]{"Excluir", caixa.isOcorrMaterial() ? "Remover congelado" : "Congelado"},
                            (dialog, which) -> {
                                if (which == 0)
                                    deletarCaixa(caixa);
                                else
                                    congelarCaixa(caixa);
                            })
                    .show();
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
                    onLeitura(etiqueta, 1);
                    return true;
                }
                return false;
            });
        }
        DeviceUtils.hideKeyboard(this);
    }

    private void onLeitura(String etiqueta, int codLeitura) {
        if (caixaAtual == null)
            lerCaixa(etiqueta, codLeitura);
        else
            registraLote(etiqueta, codLeitura);
    }

    /**
     * With no label (manual reading) or with temperature allowed, FormEtiquetaDialog asks for what
     * is missing; a label read is checked first.
     */
    private void lerCaixa(String etiqueta, int codLeitura) {
        if (!etiqueta.equals("") && !confereCaixa(etiqueta))
            return;
        boolean semTemperatura = !ponto.liberarTemperatura();
        if (semTemperatura && !etiqueta.equals("")) {
            registraCaixa(etiqueta, codLeitura, null);
        } else {
            FormEtiquetaDialog.newDialog("Coleta de Caixas", etiqueta, semTemperatura, semTemperatura, bundle -> {
                String lida = bundle.getString("etiqueta", "");
                if (confereCaixa(lida))
                    registraCaixa(lida, codLeitura, bundle);
            }).show(getSupportFragmentManager(), "dialog_form_etiqueta");
        }
    }

    /**
     * True when the label may be a new box of this point. A box already read here is reopened
     * instead; a number the movement already knows is refused.
     */
    private boolean confereCaixa(String etiqueta) {
        if (!ConfereEtiqueta.run(etiqueta)) {
            erroDialog();
            return false;
        }
        Context ctx = getApplicationContext();
        Caixa caixa = CaixaModel.getByNumCaixa(ctx, ponto.getIdMov(), etiqueta);
        if (caixa != null && caixa.getIdSol() == ponto.getIdSol()) {
            caixaAtual = caixa;
            carregaLista();
            msg("Caixa " + etiqueta + " reaberta.");
            return false;
        }
        if (caixa != null || ObjetoModel.getObjetoByNumCaixa(ctx, etiqueta, ponto.getIdMov()) != null
                || ObjetoModel.getObjetoByNumObjeto(ctx, etiqueta, ponto.getIdMov()) != null) {
            msg("Caixa já foi coletada. Utilize outro número.");
            return false;
        }
        return true;
    }

    private void registraCaixa(String numCaixa, int codLeitura, Bundle temperatura) {
        ponto.limparOcorrencias(getApplicationContext());
        String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");

        caixaColeta = new Caixa();
        caixaColeta.setIdMov(ponto.getIdMov());
        caixaColeta.setIdPonto(ponto.getIdPonto());
        caixaColeta.setIdRotaPonto(ponto.getIdRotaPonto());
        caixaColeta.setIdSol(ponto.getIdSol());
        caixaColeta.setNumCaixa(numCaixa);
        caixaColeta.setTipo(2);
        caixaColeta.setSituacao(10);
        caixaColeta.setDtLeitura(dataLeitura);
        caixaColeta.setOperacaoMobileCaixa(Objeto.createOperacaoMobile(ponto.getIdSol(), numCaixa, sp.getNumCel(), dataLeitura));
        caixaColeta.setTipoOperacao(ponto.getTipoOperacao());
        caixaColeta.setTipoItemPrivado(Global.ITEM_PRIVADO_CAIXA);
        caixaColeta.setCodLeitura(codLeitura);

        // A refused temperature leaves the fields empty, as in Coleta.
        recusaTemperatura = temperatura != null && temperatura.getBoolean("recusa_temperatura");
        if (temperatura != null && !recusaTemperatura) {
            String valor = temperatura.getString("temperatura", "");
            TipoTemperatura tipo = (TipoTemperatura) temperatura.getSerializable("tipo_temperatura");
            if (!valor.equals("") && tipo != null) {
                caixaColeta.setTemperatura(valor);
                caixaColeta.setIdTipoTemperatura(tipo.getId());
                caixaColeta.setTipoTemperatura(tipo.getTipo());
            }
        }

        // Nothing is stored before the photo: a cancelled photo drops the reading.
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("titulo", "Foto para caixa: " + numCaixa);
        startActivityForResult(intent, REQUEST_TIRA_FOTO);
        msg("Tire uma foto.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_BARCODE) {
                btnLeitura.setEnabled(true);
                if (data.getIntExtra("origem", 0) == 1)
                    onLeitura(data.getStringExtra("scanResult"), 1);
            } else if (requestCode == REQUEST_TIRA_FOTO && caixaColeta != null) {
                onTirarFoto(data.getStringExtra("arquivo"));
            }
        }
    }

    private void onTirarFoto(String arquivo) {
        Context ctx = getApplicationContext();
        String fotoBase64 = ImgUtils.converteImgToBase64(arquivo);
        Caixa caixa = caixaColeta;
        caixa.set_id((int) CaixaModel.inserir(ctx, caixa));

        // While the box has no lot, this row stands for it in what is sent.
        Objeto objeto = new Objeto();
        objeto.setNumObjeto(Global.KEY_FAKE);
        objeto.setNumCaixa(caixa.getNumCaixa());
        objeto.setIdMov(caixa.getIdMov());
        objeto.setIdSol(caixa.getIdSol());
        objeto.setIdPonto(caixa.getIdPonto());
        objeto.setIdRotaPonto(caixa.getIdRotaPonto());
        objeto.setDtLeitura(caixa.getDtLeitura());
        objeto.setTipo(2);
        objeto.setSituacao(10);
        objeto.setOperacaoMobileObjeto(caixa.getOperacaoMobileCaixa());
        objeto.setTipoOperacao(caixa.getTipoOperacao());
        objeto.setCodLeitura(caixa.getCodLeitura());
        objeto.setTipoItemPrivado(caixa.getTipoItemPrivado());
        objeto.setTemperaturaRecusada(recusaTemperatura ? 1 : 0);
        objeto.setTemperatura(caixa.getTemperatura());
        objeto.setIdTipoTemperatura(caixa.getIdTipoTemperatura());
        objeto.setTipoTemperatura(caixa.getTipoTemperatura());
        ObjetoModel.inserir(ctx, objeto);

        String[] parts = ImgUtils.dividirImagens(fotoBase64);
        for (int i = 0; i < parts.length; i++) {
            FotoObjeto foto = new FotoObjeto();
            foto.setIdMov(caixa.getIdMov());
            foto.setIdRotaPonto(caixa.getIdRotaPonto());
            foto.setParte(i + 1);
            foto.setPartes(parts.length);
            foto.setTamanho(parts[i].length());
            foto.setFoto(parts[i]);
            foto.setSituacao(1);
            foto.setNumCaixa(caixa.getNumCaixa());
            foto.setOperacaoMobile(caixa.getOperacaoMobileCaixa());
            foto.setIdSol(caixa.getIdSol());
            FotoObjetoModel.inserir(ctx, foto);
        }
        new File(arquivo).delete();

        FotoCompleta fotoCompleta = new FotoCompleta();
        fotoCompleta.setIdMov(caixa.getIdMov());
        fotoCompleta.setFoto(fotoBase64);
        fotoCompleta.setNumObjeto(caixa.getNumCaixa());
        fotoCompleta.setOperacaoMobile(caixa.getOperacaoMobileCaixa());
        fotoCompleta.setIdSol(caixa.getIdSol());
        FotoCompletaModel.insere(ctx, fotoCompleta);

        caixaColeta = null;
        caixaAtual = caixa;
        carregaLista();
        msg("Foto registrada com sucesso. Leia os lotes da caixa.");
    }

    private void registraLote(String numObjeto, int codLeitura) {
        if (!ConfereEtiqueta.run(numObjeto)) {
            erroDialog();
            return;
        }
        Context ctx = getApplicationContext();
        if (ObjetoModel.getObjetoByNumObjeto(ctx, numObjeto, ponto.getIdMov()) != null
                || CaixaModel.getByNumCaixa(ctx, ponto.getIdMov(), numObjeto) != null) {
            msg("Número já coletado. Tente novamente.");
            return;
        }
        ponto.limparOcorrencias(ctx);

        // Any row of the box (its "-1" row or a lot) carries the refusal of its temperature.
        Objeto linhaCaixa = ObjetoModel.getObjetoByPontoTipoSituacaoNumCaixa(ctx, ponto, 2, 10, caixaAtual.getNumCaixa(), ponto.getIdMov());

        Objeto lote = new Objeto();
        lote.setIdMov(caixaAtual.getIdMov());
        lote.setIdSol(caixaAtual.getIdSol());
        lote.setIdPonto(caixaAtual.getIdPonto());
        lote.setIdRotaPonto(caixaAtual.getIdRotaPonto());
        lote.setNumObjeto(numObjeto);
        lote.setNumCaixa(caixaAtual.getNumCaixa());
        lote.setDtLeitura(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
        lote.setTipo(2);
        lote.setSituacao(10);
        // The box's key, so its photo goes with every lot in it.
        lote.setOperacaoMobileObjeto(caixaAtual.getOperacaoMobileCaixa());
        lote.setTipoOperacao(caixaAtual.getTipoOperacao());
        lote.setCodLeitura(codLeitura);
        lote.setOcorrMaterial(caixaAtual.getOcorrMaterial());
        lote.setTemperaturaRecusada(linhaCaixa != null ? linhaCaixa.getTemperaturaRecusada() : 0);
        lote.setTemperatura(caixaAtual.getTemperatura());
        lote.setIdTipoTemperatura(caixaAtual.getIdTipoTemperatura());
        lote.setTipoTemperatura(caixaAtual.getTipoTemperatura());
        lote.setTipoTemperaturaCaixa(caixaAtual.getTipoTemperatura());
        ObjetoModel.inserir(ctx, lote);

        // The box now has a lot, so its "-1" row goes.
        ObjetoModel.deletarObjetoFake(ctx, caixaAtual, caixaAtual.getIdSol());
        carregaLista();
        msg("Lote " + numObjeto + " registrado.");
    }

    private void deletarCaixa(Caixa caixa) {
        Context ctx = getApplicationContext();
        ponto.limparOcorrencias(ctx);
        FotoObjetoModel.deletarByOperacaoMobile(ctx, caixa.getOperacaoMobileCaixa());
        FotoCompletaModel.deletarFotoByOperacaoMobile(ctx, caixa.getOperacaoMobileCaixa());
        ObjetoModel.deletarObjetoByNumCaixaAndIdPonto(ctx, caixa.getIdMov(), caixa.getNumCaixa(), caixa.getIdPonto());
        CaixaModel.deletar(ctx, caixa);
        if (caixaAtual != null && caixaAtual.get_id() == caixa.get_id())
            caixaAtual = null;
        carregaLista();
        msg("Caixa excluída com sucesso.");
    }

    /**
     * As in Coleta, only apoio marks material as frozen; the flag goes to every row of the box.
     */
    private void congelarCaixa(Caixa caixa) {
        if (ponto.getTipoOperacao() == Global.TP_OPE_APOIO) {
            caixa.setOcorrMaterial(caixa.isOcorrMaterial() ? 0 : 1);
            CaixaModel.atualizar(getApplicationContext(), caixa);
            ObjetoModel.atualizarByIdMovAndIdSolAndCaixa(getApplicationContext(), caixa);
            if (caixaAtual != null && caixaAtual.get_id() == caixa.get_id())
                caixaAtual = caixa;
            carregaLista();
            msg("Caixa atualizada.");
        } else
            msg("Essa ação somente é permitida em operação de apoio");
    }

    private void carregaLista() {
        Context ctx = getApplicationContext();
        caixas = CaixaModel.listaByPonto(ctx, ponto.getIdMov(), ponto.getIdSol());
        List<String> linhas = new ArrayList<>();
        int lotes = 0;
        for (Caixa caixa : caixas) {
            int qtd = ObjetoModel.countItensCaixa(ctx, caixa, caixa.getIdSol());
            lotes += qtd;
            String linha = "Caixa " + caixa.getNumCaixa() + " - " + qtd + " lote(s)";
            if (!caixa.getTemperatura().equals(""))
                linha += "\nTemperatura: " + caixa.getTemperatura() + " (" + caixa.getTipoTemperatura() + ")";
            if (caixa.isOcorrMaterial())
                linha += "\nCongelado";
            if (caixaAtual != null && caixaAtual.get_id() == caixa.get_id())
                linha += "\nAberta";
            linhas.add(linha);
        }
        listaCaixas.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, linhas));
        textQtdeRealizados.setText(String.valueOf(caixas.size()));
        textQtdeLotes.setText(String.valueOf(lotes));
        textCaixaAtual.setText(caixaAtual == null ? "Leia uma caixa." : "Caixa aberta: " + caixaAtual.getNumCaixa() + ". Leia os lotes.");
        btnFecharCaixa.setVisibility(caixaAtual == null ? View.GONE : View.VISIBLE);
    }

    private void finalizarColeta() {
        Intent intent = new Intent(getApplicationContext(), FinalizarPonto.class);
        intent.putExtra("ponto", ponto);
        intent.putExtra("semLeitura", semLeitura);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_leitura_manual, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionLeituraManual) {
            if (caixaAtual == null) {
                // A new box needs the camera for its photo.
                if (permissao.confereCamera() && permissao.confereArmazenamento())
                    lerCaixa("", 2);
            } else {
                FormEtiquetaDialog.newDialog("Lote da caixa " + caixaAtual.getNumCaixa(), "", true, true,
                        bundle -> registraLote(bundle.getString("etiqueta", ""), 2))
                        .show(getSupportFragmentManager(), "dialog_form_etiqueta");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("caixaAtual", caixaAtual);
        outState.putSerializable("caixaColeta", caixaColeta);
        outState.putBoolean("recusaTemperatura", recusaTemperatura);
    }
}
