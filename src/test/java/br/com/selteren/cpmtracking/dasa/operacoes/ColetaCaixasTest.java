/*
 * End-to-end Robolectric tests of box collection that drive real activities. Helpers inherited
 * from Coletor and imported from Aparelho do the clicking, barcode and photo capture, and manual
 * label entry. The tests check the local database through consulta, which returns each row as its
 * columns joined by '|', and also check toasts and the next started activity. Screens share state
 * through the database and through SharedUtils flags such as getInseriuItensNaCaixa and
 * getColetaCaixaPublico. Each test walks the screens in app order: point list, routine,
 * collection, then the finish screen.
 */
package br.com.selteren.cpmtracking.dasa.operacoes;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.Percurso.assina;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.*;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.*;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.TipoRotinaUtils;
import br.com.selteren.cpmtracking.dasa.db.bean.*;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.*;
import stub.server.StubServer;

/** Caixas: ponto privado (rota 12), misto de caixa (17), consolidação e caixas do público (15). */
@RunWith(RobolectricTestRunner.class)
public class ColetaCaixasTest extends Coletor {

    @Test
    public void caixaPrevistaEInesperadaComItensNoPontoPrivado() throws Exception {
        // Loads the point list for route 12, opens the routine for point 1201 and expects the
        // material step to land on IndexPrivado.
        IndexPrivado privado = material(tipoRotina(listaPontos(12), 1201), IndexPrivado.class);
        clica(privado, R.id.btnCaixas);
        // Coleta is built through a controller rather than the helper so the test can recreate and
        // pause it later.
        ActivityController<Coleta> ctl = Robolectric.buildActivity(Coleta.class, shadowOf(privado).getNextStartedActivity()).setup();
        Coleta coleta = ctl.get();
        assertEquals("Coleta de Caixas", coleta.getSupportActionBar().getTitle());

        // a caixa prevista, lida sem pedir temperatura e fotografada (com o aparelho girado na câmera,
        // a coleta volta recriada)
        clica(coleta, R.id.btnLeitura);
        captura(coleta, codigo("CX120101"));
        // The photo result goes to the new instance, so the box read started before recreation
        // must survive it for both items to reach situacao 10.
        coleta = ctl.recreate().get();
        captura(coleta, foto());
        List<String> caixa = consulta("SELECT numObjeto, situacao, dtLeitura != '', operacaoMobileObjeto FROM objetos "
                + "WHERE numCaixa = 'CX120101' ORDER BY numObjeto");
        // The operation id is read from the fourth column of the first row and expected on both
        // items, which shows one operation covers the box. The photo is tied to that same id.
        String op = caixa.get(0).split("\\|")[3];
        assertEquals(List.of("100000121|10|1|" + op, "100000122|10|1|" + op), caixa);
        assertEquals(List.of("CX120101"), consulta("SELECT numObjeto FROM foto_completa WHERE operacaoMobile = ?", op));

        // uma caixa não prevista: confirmada, fotografada e com os seus itens lidos
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // A label not in the expected list brings up a confirmation, which sim accepts before the
        // photo is taken.
        etiqueta("CX999", null, 0, false);
        sim();
        captura(coleta, foto());
        // After the photo, Coleta opens the item screen and passes the unexpected box as a
        // serialized Caixa in the "caixa" extra.
        Intent it = shadowOf(coleta).getNextStartedActivity();
        assertEquals("CX999", ((Caixa) it.getSerializableExtra("caixa")).getNumCaixa());
        ColetaCaixaItens itens = abre(ColetaCaixaItens.class, it);
        shadowOf(itens).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("200001", null, 0, false);
        assertEquals("Itens na caixa: 1", texto(itens, R.id.textQtdeItens));
        // Reading an item sets this flag; it is found cleared again after Coleta resumes.
        assertTrue(new SharedUtils(app()).getInseriuItensNaCaixa());
        clica(itens, R.id.btnFotoCaixa);
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.imgFoto)).getDrawable());
        clica(itens, R.id.btnConcluir);

        // The box itself is stored in objetos with numObjeto '-1', and its operation id is shared
        // with the box's item rows and the caixa row.
        String opCx = consulta("SELECT operacaoMobileObjeto FROM objetos WHERE numObjeto = '-1'").get(0);
        // Both the placeholder and the item carry naoPrevisto 1 and situacao 10.
        assertEquals(List.of("-1|1|1|10", "200001|1|1|10"), consulta("SELECT numObjeto, naoPrevisto, tipoItemPrivado, situacao "
                + "FROM objetos WHERE numCaixa = 'CX999' AND operacaoMobileObjeto = ? ORDER BY _id", opCx));
        assertEquals(List.of("CX999|1201|" + opCx), consulta("SELECT numCaixa, idSol, operacaoMobileCaixa FROM caixa"));

        // de volta à coleta, a linha da caixa mostra o item lido
        ctl.pause().resume();
        RecyclerView lista = coleta.findViewById(R.id.listaObjetos);
        // A RecyclerView in Robolectric binds no view holders until it is measured and laid out by
        // hand; without this, findViewHolderForAdapterPosition returns null.
        lista.measure(0, 0);
        lista.layout(0, 0, 480, 800);
        assertFalse(new SharedUtils(app()).getInseriuItensNaCaixa());
        assertEquals("Itens: 1", ((TextView) lista.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textInfo)).getText().toString());

        clica(coleta, R.id.btnFinalizarColeta);
        // With a box collected, finishing leads to FinalizarCaixa rather than FinalizarPonto.
        assertEquals(FinalizarCaixa.class.getName(), shadowOf(coleta).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void caixaJaColetadaOuEmPontoRefeitoERecusada() throws Exception {
        // Opens point 1702 of route 17, the mixed box route, straight on Coleta.
        Coleta coleta = abrePonto(17, 1702, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CX170201", null, 0, false);
        captura(coleta, foto());
        assertEquals(List.of("100000171|10"), consulta("SELECT numObjeto, situacao FROM objetos WHERE numCaixa = 'CX170201'"));

        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CX170201", null, 0, false);
        // Reading the same box number a second time at the same point is refused with a toast.
        assertEquals("Este número já foi coletado.", ShadowToast.getTextOfLatestToast());

        // o ponto refeito (a cópia que o fim do ponto grava) não coleta a caixa que o movimento já tem
        PontosUtils.refazerPonto(app(), ponto(1702));
        // The copy made by refazerPonto is looked up by the negated id, -1702.
        Coleta refeito = abre(Coleta.class, new Intent(app(), Coleta.class).putExtra("ponto", ponto(-1702)));
        shadowOf(refeito).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CX170201", null, 0, false);
        assertEquals("Ponto refeito não pode coletar material previsto.", ShadowToast.getTextOfLatestToast());
        // The refusal starts no camera or item screen and stores no second row for the box.
        assertNull(shadowOf(refeito).peekNextStartedActivity());
        assertEquals(1, consulta("SELECT _id FROM objetos WHERE numCaixa = 'CX170201'").size());
    }

    /** O fim do ponto misto de caixa limpa o ponto só na primeira abertura, não na tela recriada. */
    @Test
    public void fimDoPontoMistoDeCaixaLimpaOPontoUmaVez() throws Exception {
        listaPontos(17);
        Ponto p = ponto(1702);
        p.setIdOcorrencia(3);
        p.setOcorrencia("Local fechado");
        // The occurrence is saved to the database first, so the assertions below show that opening
        // FinalizarCaixa clears it both on screen and in the stored point.
        PontoModel.atualizar(app(), p);
        ActivityController<FinalizarCaixa> ctl = Robolectric.buildActivity(FinalizarCaixa.class,
                new Intent(app(), FinalizarCaixa.class).putExtra("ponto", p)).setup();
        assertEquals("", texto(ctl.get(), R.id.textOcorrencia));
        assertEquals(0, ponto(1702).getIdOcorrencia());

        clica(ctl.get(), R.id.btnAssinar);
        assina(ctl.get());
        // After signing, the recreated instance still has btnFinalizar enabled, so the state set
        // up on first opening is kept.
        assertTrue(ctl.recreate().get().findViewById(R.id.btnFinalizar).isEnabled());
    }

    @Test
    public void consolidacaoLeCaixaComTemperaturaESeusLotes() throws Exception {
        listaPontos(15);
        // Point 1501 with the stored caixa setting starts at ColetaCaixa, the consolidation
        // screen.
        assertEquals(ColetaCaixa.class, TipoRotinaUtils.iniciarAtendimento(ponto(1501), new SharedUtils(app()).getCaixa()));
        limpa();
        ColetaCaixa tela = abre(ColetaCaixa.class, new Intent(app(), ColetaCaixa.class).putExtra("ponto", ponto(1501)));

        clica(tela, R.id.btnLeitura);
        captura(tela, codigo("CXA1"));
        // The temperature step stores 3 on the box and classifies it as Refrigerado.
        etiqueta(null, "3", 3, false);
        captura(tela, foto());
        // The box gets its own operation id. A '-1' object row and a full photo under the box
        // number are both filed under that id.
        String op = consulta("SELECT operacaoMobileCaixa FROM caixa").get(0);
        assertEquals(List.of("CXA1|1501|3|Refrigerado"), consulta("SELECT numCaixa, idSol, temperatura, tipoTemperatura FROM caixa"));
        assertEquals(List.of("-1"), consulta("SELECT numObjeto FROM objetos WHERE numCaixa = 'CXA1' AND operacaoMobileObjeto = ?", op));
        assertEquals(List.of("CXA1"), consulta("SELECT numObjeto FROM foto_completa WHERE operacaoMobile = ?", op));
        assertEquals("Caixa aberta: CXA1. Leia os lotes.", texto(tela, R.id.textCaixaAtual));

        shadowOf(tela).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("300001", null, 0, false);
        // A lot read while the box is open inherits the box's temperature and type.
        assertEquals(List.of("300001|3|Refrigerado"), consulta("SELECT numObjeto, temperatura, tipoTemperaturaCaixa FROM objetos "
                + "WHERE numCaixa = 'CXA1' AND operacaoMobileObjeto = ?", op));
        shadowOf(tela).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CXA1", null, 0, false);
        // The open box's own number cannot be read again as a lot.
        assertEquals("Número já coletado. Tente novamente.", ShadowToast.getTextOfLatestToast());
        clica(tela, R.id.btnFecharCaixa);
        assertEquals("1", texto(tela, R.id.textQtdeLotes));

        // pressionada, a caixa oferece Congelado (só no apoio) e Excluir
        ListView lista = tela.findViewById(R.id.listaCaixas);
        // Option index 1 of the long-press menu is refused outside support operations. Index 0
        // deletes the box together with its objects and every foto and foto_completa row, which
        // the four-table UNION ALL proves empty.
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals("Essa ação somente é permitida em operação de apoio", ShadowToast.getTextOfLatestToast());
        lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(consulta("SELECT _id FROM objetos WHERE numCaixa = 'CXA1' UNION ALL SELECT _id FROM caixa "
                + "UNION ALL SELECT _id FROM foto UNION ALL SELECT _id FROM foto_completa").isEmpty());

        clica(tela, R.id.btnFinalizarColeta);
        // Once the box is deleted, finishing goes to FinalizarPonto.
        assertEquals(FinalizarPonto.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void caixaDoPublicoRecebeOsLotesDoPontoQueFecha() throws Exception {
        // cenário: os lotes do ponto 1501 vão à Coleta (o ponto não consolida em caixas)
        for (Map<String, Object> rota : StubServer.list("rotas"))
            if (((Number) rota.get("id_rota")).intValue() == 15)
                ((List<Map<String, Object>>) rota.get("pontos")).get(0).put("coletaCaixaPonto", 0);
        // The stub route data is edited before the list is loaded, so point 1501 arrives with
        // coletaCaixaPonto 0 and its lots go to Coleta.
        ListaPontos lista = listaPontos(15);
        // With that setting, the point list leads first to ColetaCaixaPublico.
        ColetaCaixaPublico publico = proxima(lista, ColetaCaixaPublico.class);
        clica(publico, R.id.btnLeitura);
        captura(publico, codigo("CXP01"));
        etiqueta(null, "-10", 2, false);
        // Temperature -10 is classed Congelado, and the public box is held in objetos by a 'Vazio'
        // placeholder row.
        assertEquals(List.of("CXP01|-10|Congelado"), consulta("SELECT numCaixa, temperatura, tipoTemperatura FROM caixa_publico"));
        assertEquals(List.of("Vazio|CXP01"), consulta("SELECT numObjeto, numCaixa FROM objetos"));
        shadowOf(publico).clickMenuItem(R.id.actionLeituraManual);
        etiqueta("CXP01", "-9", 2, false);
        // A public box number can be registered only once.
        assertEquals("Caixa já registrada. Utilize outro número.", ShadowToast.getTextOfLatestToast());
        clica(publico, R.id.btnFinalizar);
        // Finishing the public box screen sets the public-box counter in SharedUtils to 1.
        assertEquals(1, new SharedUtils(app()).getColetaCaixaPublico());

        TipoRotina tipo = tipoRotina(lista, 1501);
        Coleta coleta = material(tipo, Coleta.class);
        shadowOf(coleta).clickMenuItem(R.id.actionLeituraManual);
        // The lot 400001 is read manually into Coleta at point 1501.
        etiqueta("400001", "-12", 2, false);
        captura(coleta, foto());
        clica(coleta, R.id.btnFinalizarColeta);
        FinalizarPonto fim = proxima(coleta, FinalizarPonto.class);
        digita(fim, R.id.editNome, "Ana Recepção");
        clica(fim, R.id.btnAssinar);
        captura(fim, null);
        clica(fim, R.id.btnConcluir);

        // de volta ao TipoRotina, o fim do ponto o deixa na situação 3 e passa a atribuir os lotes
        TipoRotina volta = abre(TipoRotina.class, tipo.getIntent());
        // The finish button is enabled only once the point's finish has been processed, so the
        // test polls for up to 5000 ms.
        espera(() -> volta.findViewById(R.id.btnFInalizarPonto).isEnabled(), 5000);
        clica(volta, R.id.btnFInalizarPonto);
        sim();
        AtribuiItemCaixaPublico atribui = proxima(volta, AtribuiItemCaixaPublico.class);
        // After confirming, the point is held at situacao 3 with sincronizar 0 until its lots are
        // assigned.
        assertEquals(List.of("3|0"), consulta("SELECT situacao, sincronizar FROM pontos WHERE idSol = 1501"));
        assertTrue(texto(atribui, R.id.textInfo).contains("Lotes: 1"));
        // a lista de pontos, voltando à frente, também leva a atribuir o ponto que ficou na situação 3
        Intent outra = shadowOf(abre(ListaPontos.class, null)).getNextStartedActivity();
        assertEquals(AtribuiItemCaixaPublico.class.getName(), outra.getComponent().getClassName());
        assertEquals(1501, ((Ponto) outra.getSerializableExtra("ponto")).getIdSol());

        tocaLinha(((ListView) atribui.findViewById(R.id.listaCaixas)), 0);
        sim();
        // Tapping the first box and confirming assigns lot 400001 to CXP01, and the lot takes the
        // box's Congelado type.
        assertEquals(List.of("400001|CXP01|Congelado"), consulta("SELECT numObjeto, numCaixa, tipoTemperaturaCaixa FROM objetos"));
        // Assignment moves the point to situacao 5 with sincronizar 100 and stores a refeito copy
        // under idSol -1501.
        assertEquals(List.of("5|100"), consulta("SELECT situacao, sincronizar FROM pontos WHERE idSol = 1501"));
        assertEquals(1, consulta("SELECT _id FROM pontos WHERE idSol = -1501 AND refeito = 1").size());
        // The lot's photos move to situacao 2 and all ten signature rows to sincronizar 100. After
        // that, the screen closes itself.
        assertEquals(List.of("2|100"), consulta("SELECT DISTINCT situacao, sincronizar FROM foto WHERE numObjeto = '400001'"));
        assertEquals(List.of("10|100"), consulta("SELECT COUNT(*), MIN(sincronizar) FROM assinatura_ponto WHERE idSol = 1501"));
        assertTrue(atribui.isFinishing());
    }
}
