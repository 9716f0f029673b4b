/*
 * Exercises TipoRotinaUtils inside a Robolectric activity. checarFormulario and
 * checarFormularioPrivado count the missing fields into getErro and add one "<br>• ..." line per
 * field to getMsg. The static iniciarAtendimento maps a point's operation and point type to the
 * activity class that serves it. Points come from the ponto helper, and the private-collection
 * test inserts Objeto rows through ObjetoModel so that the validator finds collected items in the
 * database.
 */
package br.com.selteren.cpmtracking.dasa.assistant;

import static org.junit.Assert.*;

import android.app.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import br.com.selteren.cpmtracking.dasa.activity.operacoes.*;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.TipoRotinaUtils;
import br.com.selteren.cpmtracking.dasa.db.bean.*;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;

@RunWith(RobolectricTestRunner.class)
public class TipoRotinaUtilsTest {

    /**
     * The activity is both the Context for database access and the screen the validator is built
     * with, and it is created for each test instance.
     */
    private final Activity tela = Robolectric.setupActivity(Activity.class);

    /**
     * Builds an unsaved point with idMov 1001 and idSol 77, the same ids the private test gives
     * its Objeto rows so that they belong to this point.
     */
    private static Ponto ponto(int tipoOperacao, int tipoPonto, int coleta, int entrega) {
        Ponto p = new Ponto();
        p.setIdMov(1001);
        p.setIdSol(77);
        p.setTipoOperacao(tipoOperacao);
        p.setTipoPonto(tipoPonto);
        p.setColeta(coleta);
        p.setEntrega(entrega);
        return p;
    }

    @Test
    public void pontoFinalDoApoioPedeOdometroFolhaNomeAssinaturaEOcorrencia() {
        TipoRotinaUtils utils = new TipoRotinaUtils(tela, 1, 0);
        // Operation 1 with point type 9 and entrega set is checked as a final point: with nothing
        // filled, all five fields are reported in the order the message shows.
        Ponto fim = ponto(1, 9, 0, 1);
        utils.checarFormulario(fim);
        assertEquals(5, utils.getErro());
        assertTrue(utils.getMsg().endsWith("<br>• Odômetro<br>• Folha rotina<br>• Nome<br>• Assinatura<br>• Ocorrência"));

        // Filling all five fields brings the error count to zero, and this flow leaves
        // openDialogPrivado false.
        fim.setOdometroFinal("1250");
        fim.setFolhaRotina("folha.jpg");
        fim.setNome("Ana");
        fim.setAssinatura("iVBOR");
        fim.setIdOcorrencia(3);
        utils.checarFormulario(fim);
        assertEquals(0, utils.getErro());
        assertFalse(utils.openDialogPrivado());
    }

    @Test
    public void coletaPrivadaSemCaixaPedeOcorrenciaEComCaixaPedeNomeEAssinatura() {
        TipoRotinaUtils utils = new TipoRotinaUtils(tela, 0, 0);
        Ponto coleta = ponto(2, 5, 1, 0);
        utils.checarFormularioPrivado(coleta);
        // With no collected item stored for this point, the check stops at the occurrence step, so
        // it counts one error and sets the private dialog flag.
        assertTrue(utils.openDialogPrivado());
        assertEquals(1, utils.getErro()); // para antes do nome e da assinatura

        for (int tipoItem = 1; tipoItem <= 2; tipoItem++) { // uma caixa e um malote coletados
            Objeto o = new Objeto();
            o.setIdMov(1001);
            o.setIdSol(77);
            o.setNumCaixa("CX" + tipoItem);
            o.setTipoItemPrivado(tipoItem);
            o.setSituacao(10);
            ObjetoModel.inserir(tela, o);
        }
        // With one item of each tipoItemPrivado stored, the message gets name and signature lines
        // for Caixas and for Malotes plus the mandatory box pair, six errors in all.
        utils.checarFormularioPrivado(coleta);
        assertFalse(utils.openDialogPrivado());
        assertEquals(6, utils.getErro());
        assertTrue(utils.getMsg().endsWith("<br>• Nome (Caixas)<br>• Assinatura (Caixas)<br>• Nome (Malotes)<br>• Assinatura (Malotes)"
                + "<br>• Nome (Caixa - Obrigatório)<br>• Assinatura (Caixa - Obrigatório)"));
    }

    @Test
    public void telaDoAtendimentoSegueOperacaoETipoDoPonto() {
        Ponto caixa = ponto(1, 5, 1, 0);
        caixa.setCaixa(1);
        // The second argument moves a box-flagged point from Coleta to ColetaCaixa; operation 7
        // also maps to Coleta, while operation 6 has no screen and gives null.
        assertEquals(ColetaCaixa.class, TipoRotinaUtils.iniciarAtendimento(caixa, 1));
        assertEquals(Coleta.class, TipoRotinaUtils.iniciarAtendimento(caixa, 0));
        assertEquals(Entrega.class, TipoRotinaUtils.iniciarAtendimento(ponto(1, 9, 0, 1), 0));
        assertEquals(IndexPrivado.class, TipoRotinaUtils.iniciarAtendimento(ponto(2, 5, 1, 0), 0));
        assertEquals(IndexPrivadoHub.class, TipoRotinaUtils.iniciarAtendimento(ponto(4, 5, 1, 0), 0));
        assertEquals(Coleta.class, TipoRotinaUtils.iniciarAtendimento(ponto(7, 5, 1, 0), 0));
        assertNull(TipoRotinaUtils.iniciarAtendimento(ponto(6, 5, 0, 1), 0));
    }
}
