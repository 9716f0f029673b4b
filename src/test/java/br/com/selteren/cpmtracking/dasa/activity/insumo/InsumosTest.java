/*
 * Robolectric tests drive the insumo and etiquetadora flows of a route end to end. They cover
 * collecting items on the Atividades screen, delivering them at a stop, correcting or refusing
 * pending items, and signing, photographing and finishing stops. After each flow they check what
 * reached the stub server and the local database. Each test starts a route for the logged-in user
 * and moves between screens through the statically imported helpers. It then asserts on toasts,
 * dialog messages, counters and stored records. The small static helpers here wrap the steps the
 * tests repeat: opening the collection, filling the material form, reading a TextView, reading and
 * dismissing a dialog message, and picking a row's popup menu item.
 */
package br.com.selteren.cpmtracking.dasa.activity.insumo;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.Percurso.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.CameraDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.Atividades;
import br.com.selteren.cpmtracking.dasa.activity.IndexPonto;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.barcode.BarcodeScanner;
import br.com.selteren.cpmtracking.dasa.activity.etiquetadora.ColetaEtiquetadora;
import br.com.selteren.cpmtracking.dasa.activity.etiquetadora.EntregaEtiquetadora;
import br.com.selteren.cpmtracking.dasa.activity.etiquetadora.FinalizaEntregaEtiquetadora;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.ObjetoEtiquetadora;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinatura;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaPontoJobService;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

/**
 * NATIVE graphics mode makes Robolectric draw views with real rendering instead of no-op shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InsumosTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /** O formulário de material (FormMaterialDialog) que a coleta abriu. */
    static AlertDialog formMaterial(ColetaInsumo coleta) {
        // The form is a DialogFragment added through the fragment manager, so the lookup stays
        // null until that transaction runs; the wait covers that gap instead of failing on the
        // first check.
        espera(() -> coleta.getSupportFragmentManager().findFragmentByTag("DIALOG_MATERIAL") != null, 5000);
        // The fragment's Dialog is cast to AlertDialog so callers can reach its buttons; a
        // ClassCastException here means the form is no longer built as an AlertDialog.
        return (AlertDialog) ((DialogFragment) coleta.getSupportFragmentManager().findFragmentByTag("DIALOG_MATERIAL")).getDialog();
    }

    /**
     * A null etiqueta leaves the code field as it is, which the camera path needs because the
     * scanned code is already there and the field is disabled. The volume is always overwritten.
     */
    static void preencheMaterial(ColetaInsumo coleta, String etiqueta, String volume) {
        AlertDialog form = formMaterial(coleta);
        if (etiqueta != null)
            ((EditText) form.findViewById(R.id.etiqueta)).setText(etiqueta);
        ((EditText) form.findViewById(R.id.volume)).setText(volume);
        // Pressing OK does not always close the form: on a validation error it stays open with an
        // error set, and the callers assert on that.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before the caller checks counters, toasts or field
        // errors.
        idle();
    }

    /** Atividades da rota 11 → caixa de insumos → ColetaInsumo. */
    static ColetaInsumo abreColeta(Atividades atividades) {
        // The insumo box is only clicked once btnIniciarOperacao is enabled, which this code uses
        // as the sign that Atividades has finished loading the route.
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 10000);
        atividades.findViewById(R.id.boxInsumo).performClick();
        return proxima(atividades, ColetaInsumo.class);
    }

    /**
     * Covers collection on route 11. One code is read by the camera and two are typed, a repeated
     * code is refused, and one row is deleted. The remaining two items are sent to
     * syncColetaInsumo.php, stored as pending delivery, and the insumo box is shown as done.
     */
    @Test
    public void coletaInsumosLidosEDigitadosEnviaAoServidor() throws Exception {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        ColetaInsumo coleta = abreColeta(atividades);

        // leitura pela câmera: o código vem travado no formulário; volume 0 é recusado
        le(coleta, "INS001");
        // The camera read opens the same material form, with the read code filled in and the field
        // disabled, as the next two asserts show.
        AlertDialog form = formMaterial(coleta);
        assertEquals("INS001", ((EditText) form.findViewById(R.id.etiqueta)).getText().toString());
        assertFalse(form.findViewById(R.id.etiqueta).isEnabled());
        // Volume "0" is refused: the form stays open and the volume field carries an error, so the
        // same dialog instance is reused for the retry with "2".
        preencheMaterial(coleta, null, "0");
        assertTrue(form.isShowing());
        assertNotNull(((EditText) form.findViewById(R.id.volume)).getError());
        preencheMaterial(coleta, null, "2");
        assertFalse(form.isShowing());

        // digitada: fora do padrão fica no formulário; depois uma válida
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // "INS-02" holds a hyphen and is refused with an error on the code field; the form stays
        // open, so the next call fills the same dialog with a valid code.
        preencheMaterial(coleta, "INS-02", "3");
        assertNotNull(((EditText) formMaterial(coleta).findViewById(R.id.etiqueta)).getError());
        preencheMaterial(coleta, "INS002", "3");
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        preencheMaterial(coleta, "INS003", "1");
        // Three items now: INS001 from the camera, plus INS002 and INS003 typed.
        assertEquals("3", texto(coleta, R.id.textQtdeRealizados));

        // o mesmo código lido de novo é recusado
        le(coleta, "INS001");
        assertEquals("Item já coletado!", ShadowToast.getTextOfLatestToast());

        // toque longo na terceira linha e excluir
        ListView lv = coleta.findViewById(R.id.listaObjetos);
        // The listener is called directly, so the row view is null and the id is 0; position 2 is
        // the third row. The list is in insertion order: rows 0, 1, 2 are INS001, INS002, INS003.
        // Deleting row 2 removes INS003, which is why the payload below holds only INS001 and
        // INS002.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        coleta.onContextItemSelected(new RoboMenuItem(R.id.actionDeletar));
        assertEquals("Material excluído!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, lv.getAdapter().getCount());

        clica(coleta, R.id.btnFinalizarColeta);
        // o diálogo de progresso segura a tela até o envio terminar
        pergunta().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only one main-looper task is run, so the progress dialog can be seen while it is still
        // showing; draining the whole queue could let the send finish and dismiss it first.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        espera(coleta::isFinishing, 10000);

        // Each record is one request to that endpoint, given as a map of its fields; index 0 is
        // the first send.
        List<Map<String, String>> envios = StubServer.records("syncColetaInsumo.php");
        assertEquals("11", envios.get(0).get("idRota"));
        assertEquals(CELULAR, envios.get(0).get("numCel"));
        // Each item carries its code, the volume as a string and tipoMaterial "1". No tipoMaterial
        // was chosen anywhere in this test.
        assertEquals("{\"itens\":[{\"codigo\":\"INS001\",\"volume\":\"2\",\"tipoMaterial\":\"1\"},"
                + "{\"codigo\":\"INS002\",\"volume\":\"3\",\"tipoMaterial\":\"1\"}]}", envios.get(0).get("itens"));
        SharedUtils sp = new SharedUtils(app());
        assertTrue(sp.getColetaMaterialInsumo());
        // Every stored item of the current movement must be left with situacao 1 and processo "E".
        // If the query returned no rows, this loop would check nothing.
        for (ObjetoInsumo o : ObjetoInsumoModel.listaObjetosInsumoByIdMov(app(), sp.getIdMov())) {
            assertEquals(1, o.getSituacao());
            assertEquals("E", o.getProcesso());
        }

        // de volta às Atividades, a caixa de insumos aparece como feita
        volta(atividades);
        // The box stops being clickable once Atividades has reloaded after the return; the info
        // text is only read after that.
        espera(() -> !atividades.findViewById(R.id.boxInsumo).isClickable(), 10000);
        assertEquals("Operação de coleta finalizada", texto(atividades, R.id.infoInsumos));
    }

    /** Coleta pela digitação (menu) e finaliza: os insumos ficam pendentes de entrega na movimentação. */
    static void coletaDigitando(Atividades atividades, String... codigos) {
        ColetaInsumo coleta = abreColeta(atividades);
        // The menu is opened once per code because the form closes after each valid item. A code
        // refused by validation would leave the form open and break the sequence, so callers pass
        // only letters and digits.
        for (String codigo : codigos) {
            shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
            preencheMaterial(coleta, codigo, "1");
        }
        clica(coleta, R.id.btnFinalizarColeta);
        confirma();
        espera(coleta::isFinishing, 10000);
        volta(atividades);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * screen has no such view.
     */
    static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Covers delivery at stop 1101 of route 11 after three items are collected. INS001 is
     * delivered by reading. INS002 is corrected twice: typed, then read by the scanner while its
     * screen is recreated. INS003 is refused with an occurrence. The receiver step then takes a
     * photo, a signature, a name and an RG, and the test checks the stored signature pieces,
     * operation ids and photo pieces.
     */
    @Test
    public void entregaInsumosNoPontoComOcorrenciaEdicaoAssinaturaEFoto() throws Exception {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        coletaDigitando(atividades, "INS001", "INS002", "INS003");
        TipoRotina rotina = atende(paraListaPontos(atividades), 1101, TipoRotina.class);
        // Waits until no dialog is left open and the insumo button is visible, so the click does
        // not land on a screen that is still loading.
        espera(() -> dialogo() == null && rotina.findViewById(R.id.btnMaterialInsumo).getVisibility() == View.VISIBLE, 10000);
        clica(rotina, R.id.btnMaterialInsumo);
        EntregaInsumo entrega = proxima(rotina, EntregaInsumo.class);
        // textQtdeTotal counts items still pending, not the overall total, and finishing stays
        // disabled until at least one item is delivered.
        assertEquals("3", texto(entrega, R.id.textQtdeTotal));
        assertFalse(entrega.findViewById(R.id.btnFinalizarEntrega).isEnabled());

        // After this read, 3 pending become 1 done and 2 pending, and finishing is enabled.
        le(entrega, "INS001");
        assertEquals("Insumo entregue com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(entrega, R.id.textQtdeRealizados));
        assertEquals("2", texto(entrega, R.id.textQtdeTotal));
        assertTrue(entrega.findViewById(R.id.btnFinalizarEntrega).isEnabled());

        // pendentes: INS002 trocado por digitação, INS003 finalizado com ocorrência
        shadowOf(entrega).clickMenuItem(R.id.actionObjetosEntrega);
        ListaInsumosColetados pendentes = proxima(entrega, ListaInsumosColetados.class);
        RecyclerView rv = pendentes.findViewById(R.id.listaInsumo);
        // Menu item 1 is edit. The first confirma accepts the edit prompt and the second chooses
        // manual entry.
        menuDaLinha(rv, "INS002", 1);
        confirma();
        confirma(); // "Manual"
        ((EditText) dialogo().findViewById(R.id.editEtiqueta)).setText("INS020");
        confirma();
        espera(() -> ObjetoInsumoModel.getObjetoByNumObjeto(app(), "INS020") != null, 5000);
        ObjetoInsumo editado = ObjetoInsumoModel.getObjetoByNumObjeto(app(), "INS020");
        // The corrected item keeps the code it was collected under in codBarrasEdicao, together
        // with the edit reason in ocorrEdicao.
        assertEquals("INS002", editado.getCodBarrasEdicao());
        assertEquals("Insumo lido incorretamento", editado.getOcorrEdicao());

        // pelo leitor, com a tela recriada enquanto ele está aberto: INS020 vira INS021
        menuDaLinha(rv, "INS020", 1);
        confirma();
        // The negative button chooses the barcode reader instead of typing.
        responde(DialogInterface.BUTTON_NEGATIVE); // "Código de Barras"
        BarcodeScanner leitor = pedida(pendentes, BarcodeScanner.class);
        // The list screen's state is saved and a new instance is built from the same intent and
        // that Bundle. This is what happens when Android recreates a screen while the scanner is
        // in front, so the scan result must be handled by the new instance.
        Bundle estado = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(pendentes, estado);
        ListaInsumosColetados recriada = Robolectric.buildActivity(ListaInsumosColetados.class, pendentes.getIntent()).setup(estado).get();
        CameraDoAparelho.responder(leitor, etiqueta("INS021"));
        devolve(recriada, leitor);
        espera(() -> ObjetoInsumoModel.getObjetoByNumObjeto(app(), "INS021") != null, 5000);
        // The second edit still records INS002, not INS020. The first collected code is carried
        // through repeated corrections: INS002 → INS020 → INS021.
        assertEquals("INS002", ObjetoInsumoModel.getObjetoByNumObjeto(app(), "INS021").getCodBarrasEdicao());
        // From here on, the recreated screen's list is used, since pendentes is the discarded
        // instance.
        RecyclerView lista = recriada.findViewById(R.id.listaInsumo);

        // Menu item 2 finishes the item with an occurrence; spinner position 1 is the reason
        // asserted below.
        menuDaLinha(lista, "INS003", 2);
        ((Spinner) dialogo().findViewById(R.id.spinnerOcorrencias)).setSelection(1);
        confirma();
        // One row is left, INS021; INS003 leaves the pending list once refused.
        espera(() -> lista.getAdapter().getItemCount() == 1, 5000);
        ObjetoInsumo recusado = ObjetoInsumoModel.getObjetoByNumObjeto(app(), "INS003");
        assertEquals(2, recusado.getSituacao());
        assertEquals(1, recusado.getFinalizadoComOcorrencia());
        assertEquals(1101, recusado.getIdSol());
        assertEquals("Insumo recusado pelo cliente", recusado.getOcorrEdicao());
        recriada.finish();
        volta(entrega);
        // A refused item counts as done: realized becomes 2 (INS001 and INS003) and pending
        // becomes 1 (INS021).
        assertEquals("2", texto(entrega, R.id.textQtdeRealizados));
        assertEquals("1", texto(entrega, R.id.textQtdeTotal));

        clica(entrega, R.id.btnFinalizarEntrega);
        FinalizaEntregaInsumo fim = proxima(entrega, FinalizaEntregaInsumo.class);
        // The finish button starts disabled and is only pressed after the photo and the signature
        // are taken.
        assertFalse(fim.findViewById(R.id.btnFinalizar).isEnabled());
        clica(fim, R.id.btnFotoInsumo);
        fotografa(fim, Color.GREEN);
        clica(fim, R.id.btnAssinar);
        assina(fim);
        // sem a permissão da câmera nada é gravado, e o botão volta
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        clica(fim, R.id.btnFinalizar);
        // The wait checks that the button is enabled again after the denied attempt, so a second
        // attempt is possible.
        espera(() -> fim.findViewById(R.id.btnFinalizar).isEnabled(), 5000);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        clica(fim, R.id.btnFinalizar);
        // With the camera permission back, finishing now stops at the missing receiver name, shown
        // as an error on editNome.
        espera(() -> ((EditText) fim.findViewById(R.id.editNome)).getError() != null, 5000);
        digita(fim, R.id.editNome, "Ana Recebedora");
        digita(fim, R.id.editRg, "12345");
        clica(fim, R.id.btnFinalizar);
        espera(fim::isFinishing, 10000);

        Ponto ponto = PontoModel.getPontoByIdSol(app(), 1101);
        StringBuilder partes = new StringBuilder();
        String operacao = null;
        // The signature is stored split over several FotoAssinatura rows, all for stop 1101 with
        // tipo 1. Joining their assinatura values in list order must rebuild the full signature
        // kept on the stop. operacao keeps the value of the last row; if there were no rows it
        // would stay null and the next assert would throw.
        for (FotoAssinatura a : FotoAssinaturaModel.listarTodos(app())) {
            assertEquals(1101, a.getIdSol());
            assertEquals(1, a.getTipoAssinatura());
            partes.append(a.getAssinatura());
            operacao = a.getOperacaoMobile();
        }
        assertEquals(ponto.getAssinaturaInsumo(), partes.toString());
        assertTrue(operacao.startsWith("3_") && operacao.endsWith("_" + CELULAR));
        // Only the items delivered or refused at this finish get the receiver's name and the
        // operation id. INS021, still pending, keeps an empty name.
        for (String codigo : new String[]{"INS001", "INS003"}) {
            ObjetoInsumo o = ObjetoInsumoModel.getObjetoByNumObjeto(app(), codigo);
            assertEquals("Ana Recebedora", o.getNomeRecebe());
            assertEquals(operacao, o.getOperacaoMobile());
        }
        assertEquals("", ObjetoInsumoModel.getObjetoByNumObjeto(app(), "INS021").getNomeRecebe());
        // The full photo for the stop's insumo operation must equal the concatenation of the
        // FotoObjeto pieces. Each piece must carry that operation id and stop 1101.
        String foto = FotoCompletaModel.getImagemByOperacaoMobile(app(), ponto.getOperacaoMobileInsumo()).getFoto();
        StringBuilder pedacos = new StringBuilder();
        for (FotoObjeto f : FotoObjetoModel.listarTodos(app())) {
            assertEquals(ponto.getOperacaoMobileInsumo(), f.getOperacaoMobile());
            assertEquals(1101, f.getIdSol());
            pedacos.append(f.getFoto());
        }
        assertEquals(foto, pedacos.toString());
    }

    /**
     * Covers route 16, which carries both insumos and pathological samples. The collection needs a
     * material type, stop 1601 needs a romaneio photo, a signature and a name, and final stop 1609
     * asks for an odometer reading. The test then checks that the send job uploads both finished
     * stops.
     */
    @Test
    public void finalizaPontosDaRotaDeInsumosComRomaneioAssinaturaEOdometro() throws Exception {
        // rota de insumos e amostras patológicas: o tipo do material é escolhido na coleta
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 16);
        ColetaInsumo coleta = abreColeta(atividades);
        assertEquals("Insumos: Sim\nAmostras Patológicas: Sim", texto(coleta, R.id.textInfoOperacoes));
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        preencheMaterial(coleta, "AMP01", "2");
        // Without a type chosen the item is refused with this toast and the form stays open;
        // choosing spinner position 2 sends tipoMaterial "2", as the payload below shows.
        assertEquals("Escolha um Tipo", ShadowToast.getTextOfLatestToast());
        ((Spinner) formMaterial(coleta).findViewById(R.id.spinnerTipoMaterial)).setSelection(2);
        preencheMaterial(coleta, "AMP01", "2");
        clica(coleta, R.id.btnFinalizarColeta);
        confirma();
        espera(coleta::isFinishing, 10000);
        assertEquals("{\"itens\":[{\"codigo\":\"AMP01\",\"volume\":\"2\",\"tipoMaterial\":\"2\"}]}",
                StubServer.records("syncColetaInsumo.php").get(0).get("itens"));
        volta(atividades);

        ListaPontos lista = paraListaPontos(atividades);
        // On this route the stop opens FinalizarInsumo directly, and the odometer box is hidden
        // because 1601 is not the final stop.
        FinalizarInsumo fin = atende(lista, 1601, FinalizarInsumo.class);
        assertEquals(View.GONE, fin.findViewById(R.id.boxOdometro).getVisibility());
        clica(fin, R.id.btnFinalizar);
        // mensagem reads and dismisses the dialog; all three missing fields are listed at once,
        // each after a bullet.
        assertEquals("Campos Obrigatórios!\n\n\u2022 Nome\n\u2022 Foto Romaneio\n\u2022 Assinatura", mensagem());

        clica(fin, R.id.btnFotoRomaneio);
        FotosActivity fotos = proxima(fin, FotosActivity.class);
        assertEquals("Foto do Romaneio", texto(fotos, R.id.textInfoFotos));
        clica(fotos, R.id.btnTirarFoto);
        fotografa(fotos, Color.YELLOW);
        clica(fotos, R.id.btnFinalizar);
        assertTrue(fotos.isFinishing());
        volta(fin);
        clica(fin, R.id.btnAssinar);
        assina(fin);
        digita(fin, R.id.editNome, "Carlos Almoxarife");
        clica(fin, R.id.btnFinalizar);
        espera(fin::isFinishing, 15000);

        Ponto ponto = PontoModel.getPontoByIdSol(app(), 1601);
        // After finishing, the stop has situacao 5 and sincronizar 100, and its assinatura field
        // holds the operation id of the signature image. Photo pieces leave situacao 1 /
        // sincronizar 0 and appear under situacao 2 / sincronizar 100.
        assertEquals(5, ponto.getSituacao());
        assertEquals(100, ponto.getSincronizar());
        assertEquals("Carlos Almoxarife", ponto.getNome());
        assertEquals(FotoCompletaModel.getAssinaturaByIdSol(app(), ponto.getIdMov(), 1601).getOperacaoMobile(), ponto.getAssinatura());
        assertEquals(0, FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(app(), 1, 0));
        assertTrue(FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(app(), 2, 100) > 0);
        assertTrue(AssinaturaPontoModel.countAssinaturasBySincronizar(app(), 100) > 0);

        // o ponto final pede o odômetro (não menor que o inicial, 1000) e encerra a rota
        IndexPonto index = abre(IndexPonto.class, new Intent(app(), IndexPonto.class).putExtra("ponto", PontoModel.getPontoByIdSol(app(), 1609)));
        clica(index, R.id.btnIniciarAtendimento);
        confirma();
        fin = proxima(index, FinalizarInsumo.class);
        // The final stop hides the romaneio photo button, so only the signature, name and odometer
        // are filled.
        assertEquals(View.GONE, fin.findViewById(R.id.btnFotoRomaneio).getVisibility());
        clica(fin, R.id.btnAssinar);
        assina(fin);
        digita(fin, R.id.editNome, "Carlos Almoxarife");
        digita(fin, R.id.editOdometro, "900");
        clica(fin, R.id.btnFinalizar);
        // 900 is below the starting 1000, so finishing is refused; confirma closes the dialog left
        // open before the retry with 1085.
        assertEquals("Odometro final não pode ser menor que odometro inicial", ShadowToast.getTextOfLatestToast());
        confirma();
        digita(fin, R.id.editOdometro, "1085");
        clica(fin, R.id.btnFinalizar);
        FinalizarInsumo ultimo = fin;
        espera(ultimo::isFinishing, 15000);
        // The reading is stored as the string "1085", and the current movement id drops to 0 once
        // the route is closed.
        assertEquals("1085", PontoModel.getPontoByIdSol(app(), 1609).getOdometroFinal());
        assertEquals(0, new SharedUtils(app()).getIdMov());

        // o serviço de envio manda os pontos finalizados ao servidor
        for (int n = 1; n <= 2; n++) {
            espera(() -> !EnviaPontoJobService.isRun(), 10000);
            AgendadorDoAparelho.roda(EnviaPontoJobService.class, ServiceUtils.ID_ALARME_PONTO);
            int enviados = n;
            espera(() -> StubServer.records("syncMovInsumo.php").size() == enviados, 10000);
        }
        List<Map<String, String>> envios = StubServer.records("syncMovInsumo.php");
        assertEquals("1601", envios.get(0).get("idSol"));
        assertEquals("1609", envios.get(1).get("idSol"));
    }


    /**
     * Covers etiquetadoras on route 11. The collection refuses duplicates and non-alphanumeric
     * codes, a row is deleted, the rest is sent to syncColetaEtiquetadora.php, and stop 1101
     * delivers one of them with a signature.
     */
    @Test
    public void coletaEtiquetadorasEEntregaNoPontoComAssinatura() throws Exception {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 10000);
        atividades.findViewById(R.id.boxEtiquetadora).performClick();
        ColetaEtiquetadora coleta = proxima(atividades, ColetaEtiquetadora.class);
        // ETQ03 and ETQ01 are accepted. The second ETQ01 raises the duplicate toast and ETQ-9
        // raises the invalid-code dialog, which are the two asserts below.
        for (String codigo : new String[]{"ETQ03", "ETQ01", "ETQ01", "ETQ-9"}) {
            digita(coleta, R.id.editCodigo, codigo);
            clica(coleta, R.id.btnAdicionar);
        }
        assertEquals("Etiquetadora já coletada!", ShadowToast.getTextOfLatestToast());
        assertEquals("Etiqueta inválida! A etiqueta deve ter apenas letras e números.", mensagem());
        le(coleta, "ETQ02");
        ListView lv = coleta.findViewById(R.id.listaEtiquetadoras);
        // This list puts the newest code first: after reading ETQ02 the rows are ETQ02, ETQ01,
        // ETQ03. Deleting row 2 removes ETQ03, leaving the payload order ETQ02, ETQ01.
        assertEquals("ETQ03", lv.getAdapter().getItem(2));
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 2, 0);
        coleta.onContextItemSelected(new RoboMenuItem(R.id.actionDeletar));
        assertEquals("2", texto(coleta, R.id.textQtdeRealizados));

        clica(coleta, R.id.btnFinalizarColeta);
        confirma();
        espera(coleta::isFinishing, 10000);
        List<Map<String, String>> envios = StubServer.records("syncColetaEtiquetadora.php");
        assertEquals("{\"itens\":[{\"codigo\":\"ETQ02\"},{\"codigo\":\"ETQ01\"}]}", envios.get(0).get("itens"));
        assertEquals("11", envios.get(0).get("idRota"));
        volta(atividades);
        espera(() -> !atividades.findViewById(R.id.boxEtiquetadora).isClickable(), 10000);

        TipoRotina rotina = atende(paraListaPontos(atividades), 1101, TipoRotina.class);
        espera(() -> dialogo() == null, 10000);
        clica(rotina, R.id.btnEtiquetadoras);
        EntregaEtiquetadora entrega = proxima(rotina, EntregaEtiquetadora.class);
        assertEquals("2", texto(entrega, R.id.textQtdeTotal));
        assertFalse(entrega.findViewById(R.id.btnFinalizarEntrega).isEnabled());
        // The first ETQ01 is delivered; the second finds nothing pending and raises the toast.
        // Total and realized then both read 1.
        for (String codigo : new String[]{"ETQ01", "ETQ01"}) {
            digita(entrega, R.id.editCodigo, codigo);
            clica(entrega, R.id.btnAdicionar);
        }
        assertEquals("Etiquetadora não encontrada ou já entregue.", ShadowToast.getTextOfLatestToast());
        assertEquals("1", texto(entrega, R.id.textQtdeTotal));
        assertEquals("1", texto(entrega, R.id.textQtdeRealizados));
        clica(entrega, R.id.btnFinalizarEntrega);
        FinalizaEntregaEtiquetadora fim = proxima(entrega, FinalizaEntregaEtiquetadora.class);
        clica(fim, R.id.btnAssinar);
        assina(fim);
        digita(fim, R.id.editNome, "Bia Recepção");
        clica(fim, R.id.btnFinalizar);
        espera(fim::isFinishing, 10000);

        List<FotoAssinatura> partes = FotoAssinaturaModel.listarTodos(app());
        // Here the signature is stored as 10 pieces. Etiquetadora signatures use tipo 2 and an
        // operation id ending in "_2", while insumo signatures use tipo 1.
        assertEquals(10, partes.size());
        String operacao = partes.get(0).getOperacaoMobile();
        assertTrue(operacao.endsWith("_" + CELULAR + "_2"));
        for (FotoAssinatura a : partes) {
            assertEquals(2, a.getTipoAssinatura());
            assertEquals(1101, a.getIdSol());
        }
        // Looks up ETQ01 in the current movement; the delivered record must carry the receiver
        // name and the same operation id as the signature pieces.
        ObjetoEtiquetadora entregue = EtiquetadoraModel.getByIdMovAndEtiqueta(app(), new SharedUtils(app()).getIdMov(), "ETQ01", 2);
        assertEquals("Bia Recepção", entregue.getNomeRecebe());
        assertEquals(operacao, entregue.getOperacaoMobile());
    }

    /** Entrega pelo diálogo de digitação (menu "Leitura manual") da EntregaInsumo. */
    static void digitaNaEntrega(EntregaInsumo entrega, String codigo) {
        // The result is not returned here; callers read it from ShadowToast after the call.
        shadowOf(entrega).clickMenuItem(R.id.actionLeituraManual);
        espera(() -> dialogo() != null, 5000);
        ((EditText) dialogo().findViewById(R.id.editNumObjeto)).setText(codigo);
        confirma();
    }

    /**
     * Waits for a dialog, takes its message without surrounding whitespace, and closes it with
     * confirma so later steps do not find it still open.
     */
    static String mensagem() {
        espera(() -> dialogo() != null, 5000);
        String m = shadowOf(dialogo()).getMessage().toString().trim();
        confirma();
        return m;
    }

    /**
     * The qwerty qualifier gives the device a hardware keyboard, which is the layout where
     * btnLeitura is hidden and codes arrive in editCodBarras. The test checks the rules for empty
     * collections, code validation, undoing a delivery, duplicate corrections, finishing a stop
     * and the occurrence block.
     */
    @Test
    @Config(qualifiers = "qwerty")
    public void regrasDeCodigosEContagensDeInsumosEEtiquetadoras() throws Exception {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 10000);
        // sem nada coletado: as etiquetadoras não se enviam; os insumos encerram sem envio
        atividades.findViewById(R.id.boxEtiquetadora).performClick();
        ColetaEtiquetadora semEtiquetadoras = proxima(atividades, ColetaEtiquetadora.class);
        clica(semEtiquetadoras, R.id.btnFinalizarColeta);
        confirma();
        // An empty etiquetadora list is refused and the screen stays open; an empty insumo
        // collection closes without sending, yet its collection flag is set.
        assertEquals("Lista de Coleta vazia", mensagem());
        assertFalse(semEtiquetadoras.isFinishing());
        ColetaInsumo semInsumos = abreColeta(atividades);
        clica(semInsumos, R.id.btnFinalizarColeta);
        confirma();
        assertTrue(semInsumos.isFinishing());
        assertTrue(StubServer.records("syncColetaInsumo.php").isEmpty() && StubServer.records("syncColetaEtiquetadora.php").isEmpty());
        SharedUtils sp = new SharedUtils(app());
        assertTrue(sp.getColetaMaterialInsumo() && !sp.getEtiquetadoras());

        ListaPontos lista = paraListaPontos(atividades);
        // dois insumos e uma etiquetadora pendentes, como as coletas os guardam
        for (String codigo : new String[]{"INSA", "INSB"}) {
            ObjetoInsumo o = new ObjetoInsumo();
            o.setIdMov(sp.getIdMov());
            o.setCodigo(codigo);
            o.setVolume(1);
            o.setSituacao(1);
            o.setProcesso("E");
            ObjetoInsumoModel.inserir(app(), o);
        }
        ObjetoEtiquetadora etq = new ObjetoEtiquetadora();
        etq.setIdMov(sp.getIdMov());
        etq.setCodigo("ETQA");
        etq.setSituacao(1);
        EtiquetadoraModel.inserir(app(), etq);

        Ponto ponto = PontoModel.getPontoByIdSol(app(), 1101);
        TipoRotina rotina = abre(TipoRotina.class, new Intent(app(), TipoRotina.class).putExtra("ponto", ponto));
        aguarda();
        clica(rotina, R.id.btnMaterialInsumo);
        EntregaInsumo entrega = proxima(rotina, EntregaInsumo.class);
        // aparelho com leitor: o código lido entra no campo e termina com Enter
        assertEquals(View.GONE, entrega.findViewById(R.id.btnLeitura).getVisibility());
        EditText leitor = entrega.findViewById(R.id.editCodBarras);
        leitor.setText("INSA");
        // IME_ACTION_DONE stands for the reader's Enter and delivers the code in the field.
        leitor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Insumo entregue com sucesso!", ShadowToast.getTextOfLatestToast());
        // Each pair is a typed code and the toast it must produce: empty, non-alphanumeric,
        // unknown, and already delivered. The last one depends on INSA having just been delivered
        // through the reader.
        String[][] casos = {{"", "Etiqueta não pode ser vazia."},
                {"IN-A", "Etiqueta fora de padrão, somente são permitidos letras e números. Tente novamente"},
                {"NADA1", "O insumo não foi enontrado."}, {"INSA", "Este insumo já foi entregue!"}};
        for (String[] caso : casos) {
            digitaNaEntrega(entrega, caso[0]);
            assertEquals(caso[1], ShadowToast.getTextOfLatestToast());
        }
        // desfazer a entrega devolve o insumo aos pendentes
        ListView lv = entrega.findViewById(R.id.listaObjetos);
        // Undoing the only delivery turns realized back to 0 and pending back to 2. INSA is then
        // delivered again, so the stop has one unsigned delivery for the check further down.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        entrega.onContextItemSelected(new RoboMenuItem(R.id.actionDeletar));
        assertEquals("0", texto(entrega, R.id.textQtdeRealizados));
        assertEquals("2", texto(entrega, R.id.textQtdeTotal));
        digitaNaEntrega(entrega, "INSA");

        // um código já existente não serve de correção
        shadowOf(entrega).clickMenuItem(R.id.actionObjetosEntrega);
        ListaInsumosColetados pendentes = proxima(entrega, ListaInsumosColetados.class);
        menuDaLinha(pendentes.findViewById(R.id.listaInsumo), "INSB", 1);
        confirma();
        confirma();
        ((EditText) dialogo().findViewById(R.id.editEtiqueta)).setText("INSA");
        confirma();
        assertEquals("O Código INSA já foi coletado.", mensagem());
        pendentes.finish();
        entrega.finish();

        // entregas sem assinatura impedem o fim do ponto; a de etiquetadoras é conferida primeiro
        volta(rotina);
        aguarda();
        clica(rotina, R.id.btnFInalizarPonto);
        // The stop cannot be finished while one insumo delivery has no signature; the count in the
        // message is the one delivery made above.
        assertEquals("Foi realizado a entrega de 1 insumo(s), você precisa coletar a assinatura do responsável.", mensagem());
        clica(rotina, R.id.btnEtiquetadoras);
        EntregaEtiquetadora etiquetadoras = proxima(rotina, EntregaEtiquetadora.class);
        digita(etiquetadoras, R.id.editCodigo, "ETQA");
        clica(etiquetadoras, R.id.btnAdicionar);
        etiquetadoras.finish();
        volta(rotina);
        aguarda();
        clica(rotina, R.id.btnFInalizarPonto);
        // Once an etiquetadora is also delivered, the message about etiquetadoras comes first,
        // even though the insumo delivery is still unsigned.
        assertTrue(mensagem().startsWith("Você realizou entregas de Etiquetadoras."));

        // no ponto final, insumo pendente impede o fim da rota
        TipoRotina fim = abre(TipoRotina.class, new Intent(app(), TipoRotina.class).putExtra("ponto", PontoModel.getPontoByIdSol(app(), 1109)));
        aguarda();
        clica(fim, R.id.btnFinalizarRota);
        // Stop 1109 is where the route is closed, and INSB, still pending, blocks it.
        assertEquals("É necessário entregar todos os insumos pendentes.", mensagem());

        // com entregas no ponto, não há ocorrência
        IndexPonto index = abre(IndexPonto.class, new Intent(app(), IndexPonto.class).putExtra("ponto", ponto));
        clica(index, R.id.btnOcorrencia);
        espera(() -> "Este ponto está em atendimento, impossível prosseguir com a ocorrência!".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /** Toca na linha do insumo e escolhe o item do menu (1 editar, 2 finalizar com ocorrência). */
    static void menuDaLinha(RecyclerView rv, String codigo, int item) {
        // Every row whose textCodigo matches is clicked. If none matches, no new popup is shown
        // and getLatestPopupMenu yields whatever popup was shown last.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            if (((TextView) linha(rv, i).findViewById(R.id.textCodigo)).getText().toString().equals(codigo))
                linha(rv, i).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item argument is used as a menu item id through findItem. The popup's listener is
        // called directly instead of tapping the menu, and idle lets the action run before the
        // caller continues.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }
}
