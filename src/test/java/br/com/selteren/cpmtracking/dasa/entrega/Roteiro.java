package br.com.selteren.cpmtracking.dasa.entrega;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexPonto;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

/** Nos testes de entrega e finalização: o motorista de ponto em ponto e as telas de captura. */
final class Roteiro {

    /** Os pontos da rota na semente do servidor (cenário, antes do início da rota). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> pontosDaSemente(int idRota) {
        for (Map<String, Object> r : StubServer.list("rotas"))
            if (((Number) r.get("id_rota")).intValue() == idRota)
                return (List<Map<String, Object>>) r.get("pontos");
        throw new AssertionError(idRota);
    }

    /** Rota iniciada (sem atividades antes dos pontos): a lista de pontos. */
    static ListaPontos rota(int idRota) {
        Activity a = iniciaRota(logaJoao(), idRota);
        return roteiroCarregado(a instanceof ListaPontos ? (ListaPontos) a : proxima(a, ListaPontos.class));
    }

    /** Chega ao ponto (6 s de GPS) e inicia o atendimento: a tela do tipo de rotina. */
    static TipoRotina atende(ListaPontos lista, int idSol) {
        volta(lista);
        ListView lv = lista.findViewById(R.id.listaPontos);
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (((Ponto) lv.getAdapter().getItem(i)).getIdSol() == idSol)
                tocaLinha(lv, i);
        sim();
        IndexPonto index = proxima(lista, IndexPonto.class);
        clica(index, R.id.btnIniciarAtendimento);
        sim();
        return proxima(index, TipoRotina.class);
    }

    /** O botão de material biológico: a tela que TipoRotinaUtils escolhe. */
    static <T extends Activity> T material(TipoRotina tipo, Class<T> tela) {
        clica(tipo, R.id.btnMaterialBiologico);
        return proxima(tipo, tela);
    }

    static void fotoDoCarro(TipoRotina tipo) throws Exception {
        clica(tipo, R.id.btnTirarFotoCarro);
        FotosActivity fotos = proxima(tipo, FotosActivity.class);
        clica(fotos, R.id.btnTirarFoto);
        foto(fotos);
        clica(fotos, R.id.btnFinalizar);
    }

    /** Finalizar ponto ou rota em TipoRotina: confirma o aviso e devolve o seu texto. */
    static String finaliza(TipoRotina tipo, int botao) {
        volta(tipo);
        aguardaCarregar(tipo); // as contagens do ponto, relidas no onResume
        espera(() -> tipo.findViewById(botao).isEnabled(), 5000);
        ShadowDialog.reset();
        clica(tipo, botao);
        espera(() -> tipo.getSupportFragmentManager().findFragmentByTag("alert_pergunta") != null
                || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        DialogFragment f = (DialogFragment) tipo.getSupportFragmentManager().findFragmentByTag("alert_pergunta");
        AlertDialog d = (AlertDialog) (f != null ? f.getDialog() : ShadowDialog.getLatestDialog());
        String aviso = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return aviso;
    }

    /** Finaliza com a confirmação e espera o fim (6 s de GPS): o ponto gravado. */
    static Ponto fecha(TipoRotina tipo, int botao) {
        assertEquals("Tem certeza que deseja finalizar o atendimento?", finaliza(tipo, botao));
        espera(tipo::isFinishing, 20000);
        return ponto(((Ponto) tipo.getIntent().getSerializableExtra("ponto")).getIdSol());
    }

    /** A tela volta ao primeiro plano. */
    static void volta(Activity tela) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(tela);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(tela);
        idle();
    }

    static Ponto ponto(int idSol) {
        return PontoModel.getPontoByIdSol(app(), idSol);
    }

    static int idMov() {
        return new SharedUtils(app()).getIdMov();
    }

    static Objeto objeto(String numObjeto) {
        return ObjetoModel.getObjetoByNumObjeto(app(), numObjeto, idMov());
    }

    /** Ponto atendido e enviado, como TipoRotina e SyncSolicitacao o deixam. */
    static void atendido(int idSol) {
        Ponto p = ponto(idSol);
        p.setSituacao(5);
        p.setSincronizar(200);
        PontoModel.atualizar(app(), p);
    }

    /** Lote coletado no ponto, como Coleta o grava. */
    static void loteColetado(int idSol, String numObjeto) {
        Ponto p = ponto(idSol);
        Objeto o = new Objeto();
        o.setIdMov(p.getIdMov());
        o.setIdSol(idSol);
        o.setIdPonto(p.getIdPonto());
        o.setIdRotaPonto(p.getIdRotaPonto());
        o.setNumObjeto(numObjeto);
        o.setDtLeitura("17122026080000");
        o.setTipo(2);
        o.setSituacao(10);
        o.setTipoOperacao(p.getTipoOperacao());
        o.setOperacaoMobileObjeto(Objeto.createOperacaoMobile(idSol, numObjeto, CELULAR, "17122026080000"));
        ObjetoModel.inserir(app(), o);
    }

    /** Caixa prevista coletada (situacao 10), como Coleta a grava. */
    static void caixaColetada(String numCaixa) {
        for (Objeto o : ObjetoModel.listaObjetoByNumCaixaSituacao(app(), numCaixa, 0, idMov())) {
            o.setSituacao(10);
            o.setDtLeitura("17122026090000");
            ObjetoModel.atualizar(app(), o);
        }
    }

    static void sim() {
        botao(AlertDialog.BUTTON_POSITIVE);
    }

    static void nao() {
        botao(AlertDialog.BUTTON_NEGATIVE);
    }

    private static void botao(int qual) {
        idle();
        AlertDialog d = pergunta();
        ShadowDialog.reset();
        d.getButton(qual).performClick();
        idle();
    }

    /** Digita no diálogo de etiqueta (FormEtiquetaDialog) e confirma. */
    static void etiqueta(String codigo) {
        idle();
        ((EditText) pergunta().findViewById(R.id.editEtiqueta)).setText(codigo);
        sim();
    }

    /** O pedido (startActivityForResult), tirado também da fila de telas iniciadas. */
    private static IntentForResult pedido(Activity chamador) {
        IntentForResult pedido = shadowOf(chamador).getNextStartedActivityForResult();
        while (shadowOf(chamador).getNextStartedActivity() != null) ;
        return pedido;
    }

    /** O leitor de código de barras devolve o código lido. */
    static void leitor(Activity chamador, String codigo) {
        IntentForResult pedido = pedido(chamador);
        shadowOf(chamador).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent()
                .putExtra("scanResult", codigo).putExtra("origem", pedido.intent.getIntExtra("origem", 0)));
        idle();
    }

    /** A câmera devolve uma foto (JPEG) no arquivo que a tela espera. */
    static void foto(Activity chamador) throws Exception {
        IntentForResult pedido = pedido(chamador);
        File f = File.createTempFile("foto", ".jpg", chamador.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chamador).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().putExtra("arquivo", f.getAbsolutePath()));
        idle();
    }

    static List<String> coluna(String sql, String... args) {
        List<String> valores = new ArrayList<>();
        try (SQLiteDatabase db = new DataBase(app()).getReadableDatabase(); Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext())
                valores.add(c.getString(0));
        }
        return valores;
    }

    /** As 10 partes gravadas com esta chave (assinatura ou folha de rotina), juntas na ordem. */
    static String partes(String operacaoMobile, boolean folha) {
        List<String> partes = coluna(folha ? "SELECT imagem FROM folha_rotina_ponto WHERE operacaoMobile = ? ORDER BY parte"
                : "SELECT assinatura FROM assinatura_ponto WHERE operacaoMobile = ? ORDER BY parte", operacaoMobile);
        assertEquals(10, partes.size());
        return String.join("", partes);
    }
}
