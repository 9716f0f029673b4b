/*
 * Checks how DBUtils counts data waiting to be sent: points marked for sync plus signature and
 * photo parts, filtered by movement id, with 0 meaning every movement. Signature and photo parts
 * are stored split and count only after they are released for transmission.
 */
package br.com.selteren.cpmtracking.dasa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.utils.DBUtils;

@RunWith(RobolectricTestRunner.class)
public class DBUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void contaSoOQueFoiLiberadoParaEnvioPorMovimentacaoOuTodas() {
        // An empty database reports nothing pending.
        assertFalse(DBUtils.pendenteSincronizacao(ctx));

        // The same bean is inserted twice, and only the copy with situacao 5 and sincronizar 100
        // is expected to count.
        Ponto p = new Ponto();
        p.setIdMov(10);
        p.setSituacao(5);
        p.setSincronizar(100);
        PontoModel.inserir(ctx, p);
        p.setSituacao(2);
        p.setSincronizar(0);
        PontoModel.inserir(ctx, p);

        String imagem = "0123456789ABCDEFGHIJ";
        AssinaturaPontoModel.dividirAssinatura(ctx, 1, 20, 55, 1055, imagem, "op-assinatura");
        FotoObjetoModel.dividirFoto(ctx, 20, 55, imagem, 0, "op-foto");
        // Right after splitting, the parts are not yet released, so only the one point counts.
        assertEquals(1, DBUtils.getDadosPendentes(ctx, 0));

        AssinaturaPontoModel.atualizarTransmissaoByOperacaoMobile(ctx, 20, "op-assinatura");
        FotoObjetoModel.atualizarFotosParaTransmitir(ctx, 20, 55);
        assertEquals(1, AssinaturaPontoModel.countAssinaturasBySincronizar(ctx, 100));
        int partes = AssinaturaPontoModel.countAssinaturasPontosBySincronizar(ctx, 100);
        // Total is 1 point plus the signature parts plus the photo parts, and the test expects the
        // photo to split into as many parts as the signature, hence 2 * partes. Filtering by 10
        // leaves only the point, and filtering by 20 leaves only the parts, which were created
        // under 20.
        assertEquals(1 + 2 * partes, DBUtils.getDadosPendentes(ctx, 0));
        assertEquals(1, DBUtils.getDadosPendentes(ctx, 10));
        assertEquals(2 * partes, DBUtils.getDadosPendentes(ctx, 20));
        assertTrue(DBUtils.pendenteSincronizacao(ctx));
    }
}
