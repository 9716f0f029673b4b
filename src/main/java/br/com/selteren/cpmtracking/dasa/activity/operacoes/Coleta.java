/*
 * Runs the collection screen for one stop: it reads a label from a hardware scanner, the camera
 * barcode scanner or manual entry, records the collected objects or boxes, and keeps the on-screen
 * list and counter current. Every label goes through openDialogEtiqueta, which may ask for a
 * temperature, then registraObjeto, which picks a path by the stop's operation type. That path
 * fills the pending fields objetoColeta or objetosColeta and opens CameraActivity. Nothing is
 * written until onTirarFoto receives the photo and stores the object rows, the photo split into
 * parts, and the whole photo. The pending fields and the chosen temperature are saved across
 * recreation because they span the camera round trip.
 */
package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.ConfereEtiqueta;
import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.bean.TipoTemperatura;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.ColetaObjetoAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.FormEtiquetaDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.DeviceUtils;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Coleta extends BaseActivity
{

    /**
     * Key built by Objeto.createOperacaoMobile from idSol, the read number, the phone number and
     * the read time. It is copied onto the object and onto every photo row, and deletarObjeto
     * later deletes photos by this same key. It is cleared once a photo has been stored.
     */
    private String operacaoMobile;
    private SharedUtils sp;
    /**
     * Path of the image file returned by CameraActivity. The file is deleted after its Base64 copy
     * is stored, or when onTirarFoto rejects the operation type.
     */
    private String fotoRetorno = "";
    /**
     * Chooses the branch onTirarFoto takes for box operations. 0 means the rows in objetosColeta
     * are updated. 1 means the single new objetoColeta is inserted. itemNaoPrevisto sets it to 0
     * and confirmaColetaCaixaNaoPrevista sets it to 1. onTirarFoto never resets it.
     */
    private int naoPrevisto;
    private Ponto ponto;
    /**
     * Read from the launching intent and only passed on to the finishing screen.
     */
    private int semLeitura;
    /**
     * Backing list shared with the adapter. The counter shows its size, and context menu positions
     * index into it.
     */
    private List<Objeto> objetos;
    /**
     * Set by onContextItemSelected just before deletarObjeto reads it.
     */
    private Objeto objetoSelecionado;
    private RecyclerView.Adapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    /**
     * Existing rows of the scanned box that are waiting for a photo when naoPrevisto is 0. It is
     * replaced with an empty list after the photo is stored.
     */
    private List<Objeto> objetosColeta;
    /**
     * Object built but not yet stored, waiting for its photo. It is used on the single-object
     * paths and for a box that is not expected at this stop.
     */
    private Objeto objetoColeta;
    private Button btnLeitura, btnFinalizarColeta;
    private TextView textQtdeRealizados, textTotal, textQtdeTotal;
    /**
     * Temperature chosen in FormEtiquetaDialog. It is applied to a record only when both
     * temperaturaDefinida is non-empty and this type is non-null.
     */
    private TipoTemperatura tipoTemperaturaDefinida;
    private String temperaturaDefinida = "";
    /**
     * Set when the user declined to give a temperature. It is stored on each record as 1 or 0.
     */
    private boolean recusaTemperaturaDefinida = false;

    /**
     * The order matters: saved state is restored before any view is used, infateLayout must run
     * first because later steps use btnLeitura and the list views, and atualizarContadores needs
     * objetos from carregaLista.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coleta);
        this.sp = new SharedUtils(getApplicationContext());
        this.permissao = new PermissaoUtils(this);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        semLeitura = getIntent().getIntExtra("semLeitura", 0);
        obterDadosSalvos(savedInstanceState);
        infateLayout();
        inputDeviceLeitorDeCodigos();
        cliqueBotoes();
        carregaLista();
        atualizarContadores();
    }


    /**
     * btnLeitura is disabled while the scanner launches, so it is enabled again here in case the
     * scanner returned without RESULT_OK. The SharedUtils flag forces one full list refresh and is
     * then cleared so it fires only once.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        btnLeitura.setEnabled(true);
        if (sp.getInseriuItensNaCaixa()) {
            recyclerViewAdapter.notifyDataSetChanged();
            sp.setInseriuItensNaCaixa(false);
        }
    }

    /**
     * Box operations (private, or mixed in box mode) get the box title. Every other type gets the
     * lot title.
     */
    private void infateLayout()
    {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        String titulo = ponto.isPrivado() || ponto.isMistaCaixa() ? "Coleta de Caixas" : "Coleta de Lotes";
        mToolbar.setTitle(titulo);
        setSupportActionBar(mToolbar);

        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        textTotal = findViewById(R.id.textTotal);
        textQtdeTotal = findViewById(R.id.textQtdeTotal);

        btnLeitura = findViewById(R.id.btnLeitura);
        btnFinalizarColeta = findViewById(R.id.btnFinalizarColeta);

        recyclerView = findViewById(R.id.listaObjetos);

    }

    /**
     * Wires the text field used by an attached scanner device, and only when DeviceUtils.getDevice
     * reports one.
     */
    private void inputDeviceLeitorDeCodigos()
    {
        final EditText etCodBarras = findViewById(R.id.editCodBarras);

        if (DeviceUtils.getDevice(etCodBarras, btnLeitura)) {
            etCodBarras.setOnEditorActionListener((editText, actionId, event) -> {
                String etiqueta = editText.getText().toString().trim();
                // Clears and refocuses the field so the next scan starts empty.
                editText.setText("");
                editText.requestFocus();
                // Returning true consumes the editor action. When the device check fails, false
                // lets the default handling run. Scanner input uses read code 1.
                if (DeviceUtils.confereDeviceConnected(actionId, event, this)) {
                    openDialogEtiqueta(etiqueta, 1);
                    return true;
                }
                return false;
            });
        }

        DeviceUtils.hideKeyboard(this);
    }

    /**
     * The read button is disabled on click so repeated taps cannot launch the scanner twice. It is
     * enabled again here if a permission is missing, in onBarcode, and in onResume.
     */
    private void cliqueBotoes()
    {
        btnLeitura.setOnClickListener(view -> {
            btnLeitura.setEnabled(false);
            if (permissao.confereCamera() && permissao.confereArmazenamento()) {
                Intent intent = new Intent(this, BarcodeScanner.class);
                intent.putExtra("origem", 1);
                intent.putExtra("titulo", "Coleta");
                startActivityForResult(intent, REQUEST_BARCODE);
            } else btnLeitura.setEnabled(true);
        });

        // Finishing goes to FinalizarCaixa for box operations and to FinalizarPonto otherwise.
        // Both receive the stop and semLeitura, and this screen then closes.
        btnFinalizarColeta.setOnClickListener(view -> {
            Intent intent;
            if (ponto.isPrivado() || ponto.isMistaCaixa())
                intent = new Intent(getApplicationContext(), FinalizarCaixa.class);
            else
                intent = new Intent(getApplicationContext(), FinalizarPonto.class);
            intent.putExtra("ponto", ponto);
            intent.putExtra("semLeitura", semLeitura);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
    }

    /**
     * Entry point for every validated label. Labels that ConfereEtiqueta.run rejects show
     * erroDialog. Operation types not listed in the switch do nothing.
     */
    public void registraObjeto(String numObjeto, int codLeitura)
    {
        if (ConfereEtiqueta.run(numObjeto)) {
            // Occurrences on the stop are cleared before any registration path runs.
            ponto.limparOcorrencias(getApplicationContext());
            switch (ponto.getTipoOperacao()) {
                case Global.TP_OPE_PRIVADO:
                    registarPrivado(numObjeto, codLeitura);
                    break;
                case Global.TP_OPE_MISTA:
                    if (ponto.isMistaCaixa())
                        registarPrivado(numObjeto, codLeitura);
                    else
                        registar(numObjeto, codLeitura);
                    break;
                case Global.TP_OPE_APOIO:
                case Global.TP_OPE_PUBLICO:
                case Global.TP_OPE_PUBLICO_CAIXA:
                    registar(numObjeto, codLeitura);
                    break;
            }
        } else
            erroDialog();

    }

    /**
     * Single-object path used by support, public, public-box and mixed-lot stops. A number already
     * stored for this idMov is refused. Otherwise the object is built in objetoColeta and stored
     * only after the photo returns.
     */
    private void registar(String numObjeto, int codLeitura)
    {
        Objeto objetoConsulta = ObjetoModel.getObjetoByNumObjeto(getApplicationContext(), numObjeto, ponto.getIdMov());

        if (objetoConsulta != null) {
            msg("Número já coletado. Tente novamente.");
        } else {
            String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            // The same timestamp is used both for the operation key and for the read date, so the
            // two always match.
            operacaoMobile = Objeto.createOperacaoMobile(ponto.getIdSol(), numObjeto, sp.getNumCel(), dataLeitura);
            objetoColeta = new Objeto();
            objetoColeta.setIdMov(ponto.getIdMov());
            objetoColeta.setIdSol(ponto.getIdSol());
            objetoColeta.setIdPonto(ponto.getIdPonto());
            objetoColeta.setIdRotaPonto(ponto.getIdRotaPonto());
            objetoColeta.setNumObjeto(numObjeto);
            objetoColeta.setDtLeitura(dataLeitura);
            objetoColeta.setTipo(Global.COLETA);
            objetoColeta.setSituacao(Global.ST_COLETA);
            objetoColeta.setOperacaoMobileObjeto(operacaoMobile);
            objetoColeta.setTipoOperacao(ponto.getTipoOperacao());
            objetoColeta.setSemEtiqueta(0);
            objetoColeta.setCodLeitura(codLeitura);
            objetoColeta.setTemperaturaRecusada(recusaTemperaturaDefinida ? 1 : 0);
            // The temperature is copied only when both the value and its type are set. After a
            // refusal, onDialogEtiqueta clears both, so nothing is copied.
            if (!temperaturaDefinida.equals("") && tipoTemperaturaDefinida != null) {
                objetoColeta.setTemperatura(temperaturaDefinida);
                objetoColeta.setIdTipoTemperatura(tipoTemperaturaDefinida.getId());
                objetoColeta.setTipoTemperatura(tipoTemperaturaDefinida.getTipo());
            }

            String titulo = "Foto para objeto: " + objetoColeta.getNumObjeto();
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("titulo", titulo);
            // If the camera is cancelled, onActivityResult ignores the result and the built object
            // is discarded without being saved.
            startActivityForResult(intent, REQUEST_TIRA_FOTO);
            msg("Tire uma foto.");

        }
    }

    /**
     * Box path. It looks for rows of this box in the initial-registration state. If any are found
     * they are taken over by itemNaoPrevisto; otherwise itemPrevisto decides whether the box can
     * still be collected.
     */
    private void registarPrivado(String argumento, int codLeitura)
    {
        objetosColeta = ObjetoModel.listaObjetosByNumCaixaTipoRotaPontoSituacaoTipoItemPrivado(
                getApplicationContext(),
                ponto.getIdMov(),
                argumento,
                Global.COLETA,
                ponto.getIdSol(),
                Global.ST_CADASTRO_INICIAL,
                ponto.getTipoOperacao(),
                Global.ITEM_PRIVADO_CAIXA);

        if (objetosColeta.size() > 0) {
            itemNaoPrevisto(argumento);
        } else {
            itemPrevisto(argumento, codLeitura);
        }
    }

    /**
     * Marks every row found for the box as collected in memory, all with one shared key and read
     * time, and opens the camera. ObjetoModel.atualizar writes them in onTirarFoto only after the
     * photo arrives.
     */
    private void itemNaoPrevisto(String argumento)
    {
        // 0 tells onTirarFoto to update objetosColeta instead of inserting objetoColeta.
        naoPrevisto = 0;

        String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        operacaoMobile = Objeto.createOperacaoMobile(ponto.getIdSol(), argumento, sp.getNumCel(), dataLeitura);
        for (int i = 0; objetosColeta.size() > i; i++) {
            objetosColeta.get(i).setIdMov(ponto.getIdMov());
            objetosColeta.get(i).setDtLeitura(dataLeitura);
            objetosColeta.get(i).setSituacao(Global.ST_COLETA);
            objetosColeta.get(i).setOperacaoMobileObjeto(operacaoMobile);
            objetosColeta.get(i).setTipoOperacao(ponto.getTipoOperacao());
            objetosColeta.get(i).setNumCaixa(argumento);
            objetosColeta.get(i).setTemperaturaRecusada(recusaTemperaturaDefinida ? 1 : 0);
            if (!temperaturaDefinida.equals("") && tipoTemperaturaDefinida != null) {
                objetosColeta.get(i).setTemperatura(temperaturaDefinida);
                objetosColeta.get(i).setTipoTemperatura(tipoTemperaturaDefinida.getTipo());
                objetosColeta.get(i).setIdTipoTemperatura(tipoTemperaturaDefinida.getId());
            }
        }

        // The title uses the first row. This row exists because registarPrivado only calls this
        // method when the list is not empty.
        String titulo = "Foto para caixa: " + objetosColeta.get(0).getNumCaixa();
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("titulo", titulo);
        startActivityForResult(intent, REQUEST_TIRA_FOTO);
    }

    /**
     * Reached when the box has no rows in the initial-registration state. Rows already in the
     * collected state mean a repeat scan. If there are none, the box is looked up by number within
     * idMov.
     */
    private void itemPrevisto(String argumento, int codLeitura)
    {

        objetosColeta = ObjetoModel.listaObjetosByNumCaixaTipoRotaPontoSituacaoTipoItemPrivado(getApplicationContext(),
                ponto.getIdMov(),
                argumento,
                Global.COLETA,
                ponto.getIdSol(),
                Global.ST_COLETA,
                ponto.getTipoOperacao(),
                Global.ITEM_PRIVADO_CAIXA);

        if (objetosColeta.size() == 0) {

            // If no box has this number, it is treated as unexpected here and confirmation is
            // asked.
            Objeto caixa = ObjetoModel.getObjetoByNumCaixa(getApplicationContext(), argumento, ponto.getIdMov());
            if (caixa != null) {
                // A redone stop (getRefeito() == 1) may not collect a known box.
                if (ponto.getRefeito() == 1) {
                    msg("Ponto refeito não pode coletar material previsto.", true);
                } else {
                    // A known box can be collected again only when it belongs to a route stop
                    // other than this one. For example, idRotaPonto 12 on the box with 15 on this
                    // stop asks for confirmation, while 15 and 15, or 0, refuse it.
                    boolean pontoProprioNumCaixa = caixa.getIdRotaPonto() > 0;
                    boolean outroPontoNumCaixa = caixa.getIdRotaPonto() != ponto.getIdRotaPonto();
                    if (pontoProprioNumCaixa && outroPontoNumCaixa) {
                        confirmaColetaCaixaNaoPrevista(argumento, codLeitura);
                    } else {
                        msg("Caixa já foi coletada. Utilize outro número.");
                    }
                }
            } else
                confirmaColetaCaixaNaoPrevista(argumento, codLeitura);
        } else {
            msg("Este número já foi coletado.");
        }

    }

    /**
     * Sets naoPrevisto to 1 before the dialog is shown. The collection only proceeds through
     * confirmaColetaCaixa when the user confirms.
     */
    public void confirmaColetaCaixaNaoPrevista(String caixa, int codLeitura)
    {
        naoPrevisto = 1;

        DialogFragment dialog = PerguntaDialog.newDialog(
                "Coletar Caixa!",
                String.format("O volume %s não está previsto para este ponto. Confirma Coleta Caixa?", StringXmlUtils.getStringColorDanger(caixa)),
                () -> confirmaColetaCaixa(caixa, codLeitura)
        );
        dialog.show(getSupportFragmentManager(), "confirma_caixa");
    }

    /**
     * Builds a new box record flagged as not expected. Global.KEY_FAKE is used as its object
     * number, and after the photo, onTirarFoto uses that value to decide whether to open
     * ColetaCaixaItens.
     */
    public void confirmaColetaCaixa(String caixa, int codLeitura)
    {
        String dataLeitura = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        operacaoMobile = Objeto.createOperacaoMobile(ponto.getIdSol(), caixa, sp.getNumCel(), dataLeitura);

        objetoColeta = new Objeto();
        objetoColeta.setNumObjeto(Global.KEY_FAKE);
        objetoColeta.setIdMov(ponto.getIdMov());
        objetoColeta.setNumCaixa(caixa);
        objetoColeta.setIdRotaPonto(ponto.getIdRotaPonto());
        objetoColeta.setIdPonto(ponto.getIdPonto());
        objetoColeta.setIdSol(ponto.getIdSol());
        objetoColeta.setDtLeitura(dataLeitura);
        objetoColeta.setTipo(Global.COLETA);
        objetoColeta.setSituacao(Global.ST_COLETA);
        objetoColeta.setOperacaoMobileObjeto(operacaoMobile);
        objetoColeta.setTipoOperacao(ponto.getTipoOperacao());
        objetoColeta.setSemEtiqueta(0);
        objetoColeta.setCodLeitura(codLeitura);
        objetoColeta.setTipoItemPrivado(Global.ITEM_PRIVADO_CAIXA);
        objetoColeta.setNaoPrevisto(1);
        objetoColeta.setTemperaturaRecusada(recusaTemperaturaDefinida ? 1 : 0);
        if (!temperaturaDefinida.equals("") && tipoTemperaturaDefinida != null) {
            objetoColeta.setTemperatura(temperaturaDefinida);
            objetoColeta.setIdTipoTemperatura(tipoTemperaturaDefinida.getId());
            objetoColeta.setTipoTemperatura(tipoTemperaturaDefinida.getTipo());
        }

        String titulo = "Foto para caixa: " + objetoColeta.getNumCaixa();
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("titulo", titulo);
        startActivityForResult(intent, REQUEST_TIRA_FOTO);
    }

    /**
     * Only RESULT_OK results are handled, so a cancelled scan or photo leaves nothing stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_BARCODE) {
                onBarcode(data);
            } else if (requestCode == REQUEST_TIRA_FOTO) {
                onTirarFoto(data);
            } else if (requestCode == REQUEST_TIRA_FOTO_SEM_ETIQUETA) {
                onTirarFotoSemEtiqueta(data);
            }
        }
    }

    private void onBarcode(Intent data)
    {
        btnLeitura.setEnabled(true);
        // Only scans started from this screen with origem 1 are used. They go through the same
        // dialog path as device scans, with read code 1.
        if (data.getIntExtra("origem", 0) == 1) {
            openDialogEtiqueta(data.getStringExtra("scanResult"), 1);
        }
    }

    /**
     * Stores a collection once its photo exists. It writes the object rows, then one FotoObjeto
     * per Base64 part, then one FotoCompleta with the whole image, then adds the entry to the list
     * and clears the pending state.
     */
    private void onTirarFoto(Intent data)
    {
        fotoRetorno = data.getStringExtra("arquivo");
        String fotoBase64 = ImgUtils.converteImgToBase64(fotoRetorno);

        // Support, public, public-box and mixed-lot stops insert objetoColeta directly. Every
        // other type must be private or mixed in box mode; any other type deletes the photo, shows
        // an error and returns before anything is stored.
        if (!ponto.isApoio() && !ponto.isPublico() && !ponto.isPublicoCaixa() && !ponto.isMistaLote()) {

            if (ponto.isPrivado() || ponto.isMistaCaixa()) {

                // When naoPrevisto is 0 the existing rows of the box are updated. When it is 1 the
                // new unexpected box is inserted.
                if (naoPrevisto == 0) {
                    for (int i = 0; objetosColeta.size() > i; i++) {
                        ObjetoModel.atualizar(getApplicationContext(), objetosColeta.get(i));
                    }
                } else if (naoPrevisto == 1) {
                    ObjetoModel.inserir(getApplicationContext(), objetoColeta);
                }
            } else {
                new File(fotoRetorno).delete();
                msg("Erro ao tentar registrar coleta!");
                return;
            }
        } else {
            ObjetoModel.inserir(getApplicationContext(), objetoColeta);
        }

        // Separando a Foto Base64 em partes
        String[] parts = ImgUtils.dividirImagens(fotoBase64);
        // Each part is stored as parte i+1 of tamanho with its own length. For example, three
        // parts give rows numbered 1, 2 and 3, each with partes 3.
        int tamanho = parts.length;

        for (int i = 0; i < tamanho; i++) {
            FotoObjeto foto = new FotoObjeto();
            foto.setIdMov(ponto.getIdMov());
            foto.setIdRotaPonto(ponto.getIdRotaPonto());
            foto.setParte(i + 1);
            foto.setPartes(tamanho);
            foto.setTamanho(parts[i].length());
            foto.setFoto(parts[i]);
            foto.setSituacao(Global.ST_FOTO_EM_ANALISE);
            // Part rows for existing box rows take the first row's number, key and item id. An
            // unexpected box has only its box number and key. Other types use objetoColeta.
            if (ponto.isPrivado() || ponto.isMistaCaixa()) {
                if (naoPrevisto == 0) {
                    foto.setNumObjeto(objetosColeta.get(0).getNumObjeto());
                    foto.setOperacaoMobile(objetosColeta.get(0).getOperacaoMobileObjeto());
                    foto.setIdSol(objetosColeta.get(0).getIdSol());
                    foto.setIdSolItens(objetosColeta.get(0).getIdSolItens());
                } else if (naoPrevisto == 1) {

                    foto.setNumCaixa(objetoColeta.getNumCaixa());
                    foto.setOperacaoMobile(objetoColeta.getOperacaoMobileObjeto());
                    foto.setIdSol(objetoColeta.getIdSol());
                }
            } else {
                foto.setIdMov(ponto.getIdMov());
                foto.setNumObjeto(objetoColeta.getNumObjeto());
                foto.setOperacaoMobile(objetoColeta.getOperacaoMobileObjeto());
                foto.setIdSol(objetoColeta.getIdSol());
            }
            FotoObjetoModel.inserir(getApplicationContext(), foto);
        }

        // The file is deleted once the Base64 copy has been taken, and the whole image is stored
        // as a single row.
        new File(fotoRetorno).delete();
        FotoCompleta foto = new FotoCompleta();
        foto.setIdMov(ponto.getIdMov());
        foto.setFoto(fotoBase64);
        if (ponto.isPrivado() || ponto.isMistaCaixa()) {
            if (naoPrevisto == 0) {
                // For existing box rows, the whole photo is keyed by the box number, taken from
                // the first row, rather than by an object number.
                foto.setNumObjeto(objetosColeta.get(0).getNumCaixa());
                foto.setOperacaoMobile(objetosColeta.get(0).getOperacaoMobileObjeto());
                foto.setIdSol(objetosColeta.get(0).getIdSol());
            } else {
                foto.setNumObjeto(objetoColeta.getNumObjeto());
                foto.setOperacaoMobile(objetoColeta.getOperacaoMobileObjeto());
                foto.setIdSol(objetoColeta.getIdSol());
            }
        } else {
            foto.setNumObjeto(objetoColeta.getNumObjeto());
            foto.setOperacaoMobile(objetoColeta.getOperacaoMobileObjeto());
            foto.setIdSol(objetoColeta.getIdSol());
        }
        FotoCompletaModel.insere(getApplicationContext(), foto);

        // The list shows one entry for each box: the first row of an existing box, otherwise the
        // object just built.
        if (ponto.isPrivado() || ponto.isMistaCaixa()) {
            if (naoPrevisto == 0) {
                addItem(objetosColeta.get(0));
            } else {
                addItem(objetoColeta);
            }
        } else {
            addItem(objetoColeta);
        }

        // Mantém o objeto registrado para abrir os itens da caixa não prevista
        Objeto objetoRegistrado = objetoColeta;
        // Saves a reference before the pending fields are cleared, because the block below still
        // needs the box just stored.
        objetoColeta = new Objeto();
        operacaoMobile = "";
        fotoRetorno = "";
        objetosColeta = new ArrayList<>();

        msg("Foto registrada com sucesso..");
        // Only a box built by confirmaColetaCaixa carries KEY_FAKE. The check therefore keeps a
        // stale naoPrevisto of 1 from opening ColetaCaixaItens for other objects.
        if (naoPrevisto == 1 && objetoRegistrado != null && Global.KEY_FAKE.equals(objetoRegistrado.getNumObjeto())) {

            // The Caixa handed to ColetaCaixaItens repeats the stored record's number, read time,
            // key and item type, with naoPrevisto set to 1.
            Caixa caixa = new Caixa();
            caixa.setIdMov(ponto.getIdMov());
            caixa.setNumCaixa(objetoRegistrado.getNumCaixa());
            caixa.setIdRotaPonto(ponto.getIdRotaPonto());
            caixa.setIdPonto(ponto.getIdPonto());
            caixa.setIdSol(ponto.getIdSol());
            caixa.setDtLeitura(objetoRegistrado.getDtLeitura());
            caixa.setTipo(Global.COLETA);
            caixa.setSituacao(Global.ST_COLETA);
            caixa.setOperacaoMobileCaixa(objetoRegistrado.getOperacaoMobileObjeto());
            caixa.setTipoOperacao(ponto.getTipoOperacao());
            caixa.setSemEtiqueta(0);
            caixa.setNaoPrevisto(1);
            caixa.setFoto(objetoRegistrado.getFoto());
            caixa.setTipoItemPrivado(objetoRegistrado.getTipoItemPrivado());
            if (!temperaturaDefinida.equals("") && tipoTemperaturaDefinida != null) {
                caixa.setTemperatura(temperaturaDefinida);
                caixa.setIdTipoTemperatura(tipoTemperaturaDefinida.getId());
                caixa.setTipoTemperatura(tipoTemperaturaDefinida.getTipo());
            }

            startActivity(new Intent(this, ColetaCaixaItens.class)
                    .putExtra("ponto", ponto)
                    .putExtra("caixa", caixa));
        }
    }

    /**
     * Stores an object that has no label right after its photo. Unlike onTirarFoto, the object is
     * inserted here with semEtiqueta 1.
     */
    private void onTirarFotoSemEtiqueta(Intent data)
    {
        String dataCodigo = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        // The made-up number is "9999", followed by the 14-digit timestamp, an underscore and
        // idMov. For example, idMov 57 gives "9999" plus 14 digits plus "_57".
        String numObjeto = "9999" + dataCodigo + "_" + ponto.getIdMov();
        // This key is built from the timestamp, the number and the phone number joined by
        // underscores, without Objeto.createOperacaoMobile.
        operacaoMobile = dataCodigo + "_" + numObjeto + "_" + sp.getNumCel();
        fotoRetorno = data.getStringExtra("arquivo");
        String fotoBase64 = ImgUtils.converteImgToBase64(fotoRetorno);

        Objeto objeto = new Objeto();
        objeto.setIdMov(ponto.getIdMov());
        objeto.setNumObjeto(numObjeto);
        objeto.setIdRotaPonto(ponto.getIdRotaPonto());
        objeto.setIdPonto(ponto.getIdPonto());
        objeto.setIdSol(ponto.getIdSol());
        objeto.setDtLeitura(dataCodigo);
        objeto.setTipo(Global.COLETA);
        objeto.setSituacao(Global.ST_COLETA);
        objeto.setOperacaoMobileObjeto(operacaoMobile);
        objeto.setTipoOperacao(ponto.getTipoOperacao());
        objeto.setSemEtiqueta(1);
        objeto.setTemperaturaRecusada(recusaTemperaturaDefinida ? 1 : 0);
        if (!temperaturaDefinida.equals("") && tipoTemperaturaDefinida != null) {
            objeto.setTemperatura(temperaturaDefinida);
            objeto.setIdTipoTemperatura(tipoTemperaturaDefinida.getId());
            objeto.setTipoTemperatura(tipoTemperaturaDefinida.getTipo());
        }

        // The object is stored before its photo parts, which then repeat its number, key, idSol
        // and item id.
        ObjetoModel.inserir(getApplicationContext(), objeto);

        // Separando a Foto Base64 em partes
        String[] parts = ImgUtils.dividirImagens(fotoBase64);
        int tamanho = parts.length;

        for (int i = 0; i < tamanho; i++) {
            FotoObjeto foto = new FotoObjeto();
            foto.setIdMov(ponto.getIdMov());
            foto.setNumObjeto(objeto.getNumObjeto());
            foto.setIdRotaPonto(ponto.getIdRotaPonto());
            foto.setParte(i + 1);
            foto.setPartes(tamanho);
            foto.setTamanho(parts[i].length());
            foto.setFoto(parts[i]);
            foto.setOperacaoMobile(objeto.getOperacaoMobileObjeto());
            foto.setIdSol(objeto.getIdSol());
            foto.setIdSolItens(objeto.getIdSolItens());
            foto.setSituacao(Global.ST_FOTO_EM_ANALISE);
            FotoObjetoModel.inserir(getApplicationContext(), foto);

        }

        new File(fotoRetorno).delete();
        FotoCompleta foto = new FotoCompleta();
        foto.setIdMov(ponto.getIdMov());
        foto.setFoto(fotoBase64);
        foto.setNumObjeto(objeto.getNumObjeto());
        foto.setOperacaoMobile(objeto.getOperacaoMobileObjeto());
        foto.setIdSol(objeto.getIdSol());
        FotoCompletaModel.insere(getApplicationContext(), foto);

        addItem(objeto);
        operacaoMobile = "";
        fotoRetorno = "";
        msg("Foto registrada com sucesso..");
    }

    /**
     * Manual entry opens the label dialog with an empty label and read code 2, so
     * openDialogEtiqueta always shows the form. It returns true even when a permission is missing.
     */
    private boolean leituraManual()
    {
        if (!permissao.confereCamera())
            return true;
        if (!permissao.confereArmazenamento())
            return true;

        openDialogEtiqueta("", 2);
        return true;
    }

    /**
     * Allowed only for support, public, public-box and mixed-lot stops. Every other type is
     * refused with a message.
     */
    private boolean coletaSemEtiqueta()
    {
        if (ponto.isApoio() || ponto.isPublico() || ponto.isPublicoCaixa() || ponto.isMistaLote()) {
            if (!permissao.confereCamera())
                return true;
            if (!permissao.confereArmazenamento())
                return true;
            ponto.limparOcorrencias(getApplicationContext());
            // These types go through the dialog with the label "SEM ETIQUETA" and read code 0.
            // Plain public stops skip the dialog and open the camera directly.
            if (ponto.isApoio() || ponto.isPublicoCaixa() || ponto.isMistaLote()) {
                openDialogEtiqueta("SEM ETIQUETA", 0);
            } else {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("titulo", "Foto para objeto sem etiqueta");
                startActivityForResult(intent, REQUEST_TIRA_FOTO_SEM_ETIQUETA);
            }
        } else {
            msg("Ação recusada para esta operação!");
        }
        return true;
    }

    /**
     * Undoes the entry picked in the context menu. The list row at pos is always removed, whatever
     * the type.
     */
    private boolean deletarObjeto(int pos)
    {
        ponto.limparOcorrencias(getApplicationContext());
        // For single-object types, the photos are removed by operation key and the object is
        // removed by its number within idMov.
        if (ponto.isApoio() || ponto.isPublico() || ponto.isPublicoCaixa() || ponto.isMistaLote()) {
            FotoObjetoModel.deletarByOperacaoMobile(getApplicationContext(), objetoSelecionado.getOperacaoMobileObjeto());
            FotoCompletaModel.deletarFotoByOperacaoMobile(getApplicationContext(), objetoSelecionado.getOperacaoMobileObjeto());
            ObjetoModel.deletarByNumObjeto(getApplicationContext(), ponto.getIdMov(), objetoSelecionado.getNumObjeto());
        } else {
            if (ponto.isPrivado() || ponto.isMistaCaixa()) {
                // For box types, every collected row of the selected box is loaded so it can be
                // undone.
                List<Objeto> listaBackup = ObjetoModel.listaObjetosByNumCaixaTipoRotaPontoSituacao(getApplicationContext(),
                        ponto.getIdMov(),
                        objetoSelecionado.getNumCaixa(),
                        Global.COLETA,
                        ponto.getIdSol(),
                        Global.ST_COLETA,
                        ponto.getTipoOperacao());


                for (Objeto objeto : listaBackup
                ) {
                    FotoObjetoModel.deletarByOperacaoMobile(getApplicationContext(), objeto.getOperacaoMobileObjeto());
                    FotoCompletaModel.deletarFotoByOperacaoMobile(getApplicationContext(), objeto.getOperacaoMobileObjeto());
                    // Rows created as not expected are deleted. Other rows return to the
                    // initial-registration state with no read date or key, which lets
                    // registarPrivado find them again on the next scan.
                    if (objeto.getNaoPrevisto() == 1) {
                        ObjetoModel.deletarObjeto(getApplicationContext(), objeto);
                    } else {
                        objeto.setDtLeitura("");
                        objeto.setSituacao(Global.ST_CADASTRO_INICIAL);
                        objeto.setOperacaoMobileObjeto("");
                        objeto.setTipoOperacao(ponto.getTipoOperacao());
                        ObjetoModel.atualizar(getApplicationContext(), objeto);
                    }
                }
            }
        }
        removeItem(pos);
        msg("Objeto excluído com sucesso.");
        return true;
    }

    /**
     * Support operations only. It toggles the material occurrence flag: 1 becomes 0, and any other
     * value, such as 0 or 2, becomes 1. The row is then saved and the list is refreshed.
     */
    private boolean congelarObjeto(int pos)
    {
        if (ponto.getTipoOperacao() == Global.TP_OPE_APOIO) {
            int ocorrencia = objetos.get(pos).getOcorrMaterial();
            ocorrencia = (ocorrencia == 1) ? 0 : 1;
            objetos.get(pos).setOcorrMaterial(ocorrencia);
            ObjetoModel.atualizarByIdMovAndIdSol(getApplicationContext(), objetos.get(pos));
            msg("Objeto atualizado.");
            updateItem();
        } else msg("Essa ação somente é permitida em operação de apoio");
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_coleta, menu);
        return true;
    }

    /**
     * Both menu actions return their helper's result, which is always true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.actionLeituraManual) {
            return leituraManual();
        } else if (id == R.id.actionColetaSemEtiqueta) {
            return coletaSemEtiqueta();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The menu item's order is used as the index into objetos, and the selected object is stored
     * before either action runs.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = item.getOrder();
        objetoSelecionado = objetos.get(position);

        int id = item.getItemId();
        if (id == R.id.actionDeletar) {
            return deletarObjeto(position);
        } else if (id == R.id.actionCongelado) {
            return congelarObjeto(position);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Both flags hold the negation of ponto.liberarTemperatura(). When that is false and a label
     * is present, the dialog is skipped, the saved temperature choice is cleared, and the label
     * goes straight to registraObjeto. This includes the label "SEM ETIQUETA".
     */
    private void openDialogEtiqueta(String etiqueta, int codLeitura)
    {
        boolean liberaTemp = !ponto.liberarTemperatura();
        boolean liberarRecusa = !ponto.liberarTemperatura();

        if (liberaTemp && liberarRecusa && !etiqueta.equals("")) {
            temperaturaDefinida = "";
            tipoTemperaturaDefinida = null;
            recusaTemperaturaDefinida = false;
            registraObjeto(etiqueta, codLeitura);
        } else {
            // An empty label, or a stop that returns true from liberarTemperatura, opens the form.
            // Its answer is handled by onDialogEtiqueta.
            DialogFragment dialog = FormEtiquetaDialog.newDialog(
                    "Coleta",
                    etiqueta,
                    liberaTemp,
                    liberarRecusa,
                    onDialogEtiqueta(codLeitura)
            );
            dialog.show(getSupportFragmentManager(), "dialog_form_etiqueta");
        }
    }

    /**
     * Builds the dialog callback. It stores the temperature choice in the fields that every
     * registration path reads, then sends the label on.
     */
    private FormEtiquetaDialog.ListenerDialog onDialogEtiqueta(int codLeitura)
    {
        return bundle -> {
            String etiqueta = bundle.getString("etiqueta", "");
            // On a refusal, any typed temperature is dropped. This way the registration paths copy
            // only the refusal flag.
            recusaTemperaturaDefinida = bundle.getBoolean("recusa_temperatura");
            if (!recusaTemperaturaDefinida) {
                temperaturaDefinida = bundle.getString("temperatura", "");
                tipoTemperaturaDefinida = (TipoTemperatura) bundle.getSerializable("tipo_temperatura");
            } else {
                temperaturaDefinida = "";
                tipoTemperaturaDefinida = null;
            }

            // "SEM ETIQUETA" opens the camera for an unlabelled object. Any other non-empty label
            // is registered, and an empty label shows erroDialog.
            if (etiqueta.equals("SEM ETIQUETA")) {
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("titulo", "Foto para objeto sem etiqueta");
                startActivityForResult(intent, REQUEST_TIRA_FOTO_SEM_ETIQUETA);
            } else if (!etiqueta.equals("")) {
                registraObjeto(etiqueta, codLeitura);
            } else {
                erroDialog();
            }
        };
    }

    /**
     * Keeps the pending object state and the temperature choice across recreation, which can
     * happen while CameraActivity is in front. onTirarFoto then finds them again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("naoPrevisto", naoPrevisto);
        outState.putSerializable("objetoColeta", objetoColeta);
        outState.putSerializable("objetosColeta", (ArrayList<Objeto>) objetosColeta);
        outState.putSerializable("temperaturaDefinida", temperaturaDefinida);
        outState.putSerializable("tipoTemperaturaDefinida", tipoTemperaturaDefinida);
        outState.putSerializable("recusaTemperaturaDefinida", recusaTemperaturaDefinida);
    }

    /**
     * Runs before carregaLista, and only when the activity is recreated. On a fresh start, the
     * field defaults stay in place.
     */
    private void obterDadosSalvos(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            naoPrevisto = savedInstanceState.getInt("naoPrevisto");
            objetoColeta = (Objeto) savedInstanceState.getSerializable("objetoColeta");
            objetosColeta = (List<Objeto>) savedInstanceState.getSerializable("objetosColeta");
            temperaturaDefinida = savedInstanceState.getString("temperaturaDefinida");
            recusaTemperaturaDefinida = savedInstanceState.getBoolean("recusaTemperaturaDefinida");
            tipoTemperaturaDefinida = (TipoTemperatura) savedInstanceState.getSerializable("tipoTemperaturaDefinida");
        }
    }

    /**
     * Box operations list the collected boxes; other types list the collected objects. The query
     * runs only while objetos is null.
     */
    private void carregaLista()
    {
        if (objetos == null) {
            if (ponto.isPrivado() || ponto.isMistaCaixa()) {
                objetos = ObjetoModel.listaCaixasByPontoSituacaoTipoItemPrivado(getApplicationContext(), ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA);
            } else {
                objetos = ObjetoModel.listaObjetoByPontoTipoSituacao(getApplicationContext(), ponto, Global.ST_COLETA);
            }
        }

        recyclerView.setHasFixedSize(true);
        // The layout is reversed and stacks from the end, and the adapter shares objetos, so
        // addItem and removeItem update both the list and the screen.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, true);
        layoutManager.setStackFromEnd(true);
        recyclerViewAdapter = new ColetaObjetoAdapter(this, objetos, ponto);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        registerForContextMenu(recyclerView);

        // The expected-box total is shown only for private stops and for mixed stops in box mode.
        // Other types hide it.
        switch (ponto.getTipoOperacao()) {
            case Global.TP_OPE_APOIO:
            case Global.TP_OPE_PUBLICO:
            case Global.TP_OPE_PUBLICO_CAIXA:
                textTotal.setVisibility(View.GONE);
                textQtdeTotal.setVisibility(View.GONE);
                break;
            case Global.TP_OPE_MISTA:
                if (ponto.isMistaCaixa()) {
                    int total = ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA, 0, true);
                    textTotal.setVisibility(View.VISIBLE);
                    textTotal.setText("Total Caixas Previstas");
                    textQtdeTotal.setVisibility(View.VISIBLE);
                    textQtdeTotal.setText(String.valueOf(total));
                } else {
                    textTotal.setVisibility(View.GONE);
                    textQtdeTotal.setVisibility(View.GONE);
                }
                break;
            case Global.TP_OPE_PRIVADO:
                int total = ObjetoModel.countItensPrevisto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA, 0, true);
                textTotal.setVisibility(View.VISIBLE);
                textTotal.setText("Total Caixas Previstas");
                textQtdeTotal.setVisibility(View.VISIBLE);
                textQtdeTotal.setText(String.valueOf(total));
                break;
        }
    }

    /**
     * Appends the entry, scrolls to it and refreshes the counter.
     */
    private void addItem(Objeto item)
    {
        objetos.add(item);
        int index = objetos.size() - 1;
        recyclerViewAdapter.notifyItemInserted(index);
        recyclerView.scrollToPosition(index);
        atualizarContadores();
    }

    /**
     * Removes the entry at the adapter position and refreshes the counter.
     */
    private void removeItem(int position)
    {
        objetos.remove(position);
        recyclerViewAdapter.notifyItemRemoved(position);
        atualizarContadores();
    }

    private void updateItem()
    {
        recyclerViewAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(objetos.size() - 1);
    }

    /**
     * The done counter is the number of list entries, so each box counts once however many rows it
     * has.
     */
    private void atualizarContadores()
    {
        textQtdeRealizados.setText(String.valueOf(objetos.size()));
    }

}
