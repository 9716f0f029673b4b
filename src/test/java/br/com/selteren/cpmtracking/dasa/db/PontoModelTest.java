/*
 * Tests PontoModel on points grouped by movement id: counts by situation and sync flag, the list
 * of points still to attend with the final point last, deletion of duplicates and whole movements,
 * and recording the start and order of service. The ponto helper inserts a point and reads it
 * back, so the tests hold its database _id. Rows with negative idSol and situacao -1 are left out
 * of the attend list.
 */
package br.com.selteren.cpmtracking.dasa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;

@RunWith(RobolectricTestRunner.class)
public class PontoModelTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Reloads the point by movement and solicitation after inserting it, so the returned point
     * carries the generated _id.
     */
    private Ponto ponto(int idMov, int idSol, int tipoPonto, int situacao, int sincronizar) {
        Ponto p = new Ponto();
        p.setIdMov(idMov);
        p.setIdSol(idSol);
        p.setTipoPonto(tipoPonto);
        p.setSituacao(situacao);
        p.setSincronizar(sincronizar);
        PontoModel.inserir(ctx, p);
        return PontoModel.getPontoByIdIdMovAndIdSol(ctx, idMov, idSol);
    }

    @Test
    public void rotaFechaQuandoNaoHaPontoAbertoEFinalizadosEsperamEnvio() {
        ponto(10, 1, 5, 1, 0);
        ponto(10, 2, 5, 3, 0);
        ponto(10, 3, 5, 5, 100);
        ponto(10, -3, 5, -1, 0);
        ponto(20, 7, 5, 5, 100);

        // Two points of movement 10 are still open (situacao 1 and 3), while the finalized point
        // and the -1 row are not counted.
        assertEquals(2, PontoModel.countPontosBySituacaoAndSincronizar(ctx, 10, 0, 5, true));
        for (Ponto p : PontoModel.listarPontosParaAtendimento(ctx, 10)) {
            p.setSituacao(5);
            p.setSincronizar(100);
            PontoModel.atualizar(ctx, p);
        }
        assertEquals(0, PontoModel.countPontosBySituacaoAndSincronizar(ctx, 10, 0, 5, true));

        // -1 as the movement id counts across movements: the three updated points of movement 10
        // plus the one in movement 20.
        assertEquals(4, PontoModel.countPontosBySituacaoSincronizar(ctx, -1, 5, 100));
        assertEquals(4, PontoModel.listaPontosFinalizados(ctx).size());
        // Among several finalized points, the one returned is idSol 1, the first inserted.
        assertEquals(1, PontoModel.getPontoFinalizado(ctx, 5, 100).getIdSol());
    }

    @Test
    public void semRotaAbertaContaPontosDeQualquerMovimentacao() {
        ponto(10, 1, 5, 1, 0);
        // Movement 0 counts every movement: the points in situacao 3 and 5 are counted, the one in
        // 1 is not, and movement 10 holds only that last one.
        assertEquals(0, PontoModel.countPontosBySituacao(ctx, 0, 3, false));
        ponto(11, 2, 5, 3, 0);
        ponto(12, 3, 5, 5, 100);
        assertEquals(2, PontoModel.countPontosBySituacao(ctx, 0, 3, false));
        assertEquals(0, PontoModel.countPontosBySituacao(ctx, 10, 3, false));
    }

    @Test
    public void fimDaRotaApagaMovimentacaoSoQuandoTodosForamEnviados() {
        ponto(10, 1, 5, 5, 200);
        ponto(10, 2, 9, 5, 100);
        ponto(10, -1, 5, -1, 0);
        ponto(20, 5, 5, 5, 200);

        assertEquals(2, PontoModel.countPontos(ctx, 10));
        assertEquals(3, PontoModel.countPontosByIdMov(ctx, 10));
        assertEquals(1, PontoModel.countPontosBySituacaoSincronizar(ctx, 10, 5, 200));

        // Removing the -1 row and then marking the final point 200 makes the movement's total
        // equal its count at situacao 5 with sync 200, here 2 and 2.
        PontoModel.deletarBySituacao(ctx, -1);
        Ponto fim = PontoModel.getPontoByIdIdMovAndIdSol(ctx, 10, 2);
        fim.setSincronizar(200);
        PontoModel.atualizar(ctx, fim);
        assertEquals(PontoModel.countPontosByIdMov(ctx, 10), PontoModel.countPontosBySituacaoSincronizar(ctx, 10, 5, 200));

        // Only movement 10 is deleted, and movement 20 keeps its row.
        PontoModel.deletarTodosByIdMov(ctx, 10);
        assertEquals(0, PontoModel.countPontosByIdMov(ctx, 10));
        assertEquals(1, PontoModel.countPontosByIdMov(ctx, 20));
    }

    @Test
    public void listaParaAtendimentoPoeOPontoFinalPorUltimo() {
        ponto(10, 1, 1, 1, 0);
        ponto(10, 9, 9, 1, 0);
        ponto(10, 2, 5, 2, 0);
        ponto(10, 3, 5, 5, 100);
        ponto(10, 4, 5, 1, 0);

        // The situacao 5 point is left out, and the final point of type 9 comes last even though
        // it was inserted second.
        List<Ponto> lista = PontoModel.listarPontosParaAtendimento(ctx, 10);
        assertEquals(4, lista.size());
        assertEquals(1, lista.get(0).getIdSol());
        assertEquals(4, lista.get(2).getIdSol());
        assertEquals(9, lista.get(3).getIdSol());
    }

    @Test
    public void duplicadosSaoApagadosMantendoOPrimeiro() {
        Ponto fim = ponto(10, 9, 9, 1, 0);
        PontoModel.inserir(ctx, fim);
        PontoModel.inserir(ctx, fim);
        Ponto coleta = ponto(10, 5, 5, 2, 0);
        PontoModel.inserir(ctx, coleta);

        // Three copies of movement 10's final point are stored, and deleting the duplicates keeps
        // one.
        assertEquals(3, PontoModel.countPontoFinal(ctx, 10));
        PontoModel.deletarPontosFinaisDuplicados(ctx, 10);
        assertEquals(1, PontoModel.countPontoFinal(ctx, 10));

        // The extra copy of the collection point is removed, and the list then holds the first
        // rows inserted, collection before final.
        PontoModel.limparPontosDuplicados(ctx, 10);
        List<Ponto> lista = PontoModel.listarPontosParaAtendimento(ctx, 10);
        assertEquals(2, lista.size());
        assertEquals(coleta.get_id(), lista.get(0).get_id());
        assertEquals(fim.get_id(), lista.get(1).get_id());
    }

    @Test
    public void atendimentoMarcaSituacaoHorarioEOrdemDeExecucao() {
        Ponto p = ponto(10, 1, 5, 1, 0);
        p.setColeta(1);
        PontoModel.atualizar(ctx, p);
        // With no execution order set yet the result is 0, so the next order becomes 0 + 1 and is
        // read back as 1.
        assertEquals(0, PontoModel.getUltimoPontoAtendido(ctx, 10));

        // Sets situacao 2 and the start time by _id, and because coleta is set the point counts as
        // a collection in service.
        PontoModel.iniciarAtendimento(ctx, p.get_id(), 2, "17122026101500");
        assertEquals(1, PontoModel.countPontosColetaEmAtendimento(ctx, 10));
        p = PontoModel.getPontoById(ctx, p.get_id());
        assertEquals("17122026101500", p.getHorarioInicioAtendimento());

        p.setOrdemExecucao(PontoModel.getUltimoPontoAtendido(ctx, 10) + 1);
        p.setAssinaturaInsumo("base64");
        PontoModel.atualizar(ctx, p);
        // The insumo signature is cleared to an empty string.
        PontoModel.removerAssinaturaDoPonto(ctx, p);
        p = PontoModel.getPontoById(ctx, p.get_id());
        assertEquals(1, PontoModel.getUltimoPontoAtendido(ctx, 10));
        assertEquals("", p.getAssinaturaInsumo());
        // An idSol with no row gives null.
        assertNull(PontoModel.getPontoByIdSol(ctx, -1));
    }
}
