/*
 * Tests ObjetoModel queries over boxes and objects of movement 10. One scenario shows that a box
 * holding a real item loses only its placeholder row with object number "-1". The other moves a
 * solicitation's collected objects to a delivery point in two steps, label-less objects first and
 * labelled ones second.
 */
package br.com.selteren.cpmtracking.dasa.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;

@RunWith(RobolectricTestRunner.class)
public class ObjetoModelTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Inserts an object directly for movement 10, where semEtiqueta 1 marks it as having no label.
     */
    private void objeto(int idSol, String numObjeto, String numCaixa, int situacao, int semEtiqueta) {
        Objeto o = new Objeto();
        o.setIdMov(10);
        o.setIdSol(idSol);
        o.setNumObjeto(numObjeto);
        o.setNumCaixa(numCaixa);
        o.setSituacao(situacao);
        o.setSemEtiqueta(semEtiqueta);
        ObjetoModel.inserir(ctx, o);
    }

    /**
     * Builds an unsaved point whose route-point id is idPonto + 1000, so delivery point 33 is
     * expected to write 1033.
     */
    private Ponto ponto(int idSol, int idPonto) {
        Ponto p = new Ponto();
        p.setIdMov(10);
        p.setIdSol(idSol);
        p.setIdPonto(idPonto);
        p.setIdRotaPonto(idPonto + 1000);
        p.setPonto("Laboratório " + idPonto);
        return p;
    }

    @Test
    public void caixasComItensPerdemSoOItemFalso() {
        objeto(55, "-1", "C1", 10, 0);
        objeto(55, "A1", "C1", 10, 0);
        objeto(55, "-1", "C2", 10, 0);
        objeto(56, "B1", "C3", 10, 0);
        Ponto ponto = ponto(55, 7);

        // Only C1 has both a "-1" row and a real item: C2 holds only a placeholder and C3 belongs
        // to solicitation 56. The result comes back quoted, in the form the delete call below
        // takes.
        String caixas = ObjetoModel.verificarCaixasComItens(ctx, ponto);
        assertEquals("'C1'", caixas);
        assertEquals(3, ObjetoModel.countCaixasComEtiquetaBySituacao(ctx, 10, 10, 0));

        ObjetoModel.deletarTodasCaixasFakeByStrCaixaComItens(ctx, 10, 55, caixas);
        // C1 keeps only its real item, while C2's lone placeholder survives because C2 was not in
        // the list.
        assertEquals(1, ObjetoModel.listaObjetoByNumCaixaSituacao(ctx, "C1", 10, 10).size());
        assertEquals(1, ObjetoModel.listaObjetoByNumCaixaSituacao(ctx, "C2", 10, 10).size());
        assertEquals("", ObjetoModel.verificarCaixasComItens(ctx, ponto(57, 8)));
    }

    @Test
    public void coletadosSemEntregaVaoParaOPontoDeEntrega() {
        objeto(55, "A1", "", 10, 0);
        objeto(55, "A2", "", 10, 0);
        objeto(55, "SE", "", 10, 1);
        objeto(55, "D1", "", 20, 0);
        // Of the four rows, D1 is already in situacao 20 and SE has no label, which leaves A1 and
        // A2.
        assertEquals(2, ObjetoModel.listaObjetoBySituacaoColetaFinalizada(ctx, 10, 10).size());

        Ponto entrega = ponto(90, 33);
        // The label-less step moves only SE, so the two labelled objects remain in situacao 10.
        ObjetoModel.atualizarObjetoSemEtiquetaByPonto(ctx, entrega, 10, 20, "17122026120000");
        assertEquals(2, ObjetoModel.countObjetoComEtiquetaBySituacao(ctx, 10, 10));
        ObjetoModel.atualizarObjetoParaEntrega(ctx, entrega, 10, 20, "17122026120500");

        // SE, A1 and A2 are listed under the delivery point's solicitation 90 with its ids, while
        // D1, stored at 20 without a delivery, is not among them.
        List<Objeto> entregues = ObjetoModel.listarObejtosEntreguesByIdSol(ctx, 10, 90);
        assertEquals(3, entregues.size());
        for (Objeto o : entregues) {
            assertEquals(20, o.getSituacao());
            assertEquals(33, o.getIdPontoEntrega());
            assertEquals(1033, o.getIdRotaPontoEntrega());
        }
        assertEquals(0, ObjetoModel.countObjetoComEtiquetaBySituacao(ctx, 10, 10));
    }
}
