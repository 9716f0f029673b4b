/*
 * Stores one courier and checks that the lookup by password returns it, and returns null for a
 * password no row has.
 */
package br.com.selteren.cpmtracking.dasa.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorModel;

@RunWith(RobolectricTestRunner.class)
public class EntregadorModelTest {

    @Test
    public void loginAchaEntregadorPelaSenhaENenhumComSenhaErrada() {
        Context ctx = RuntimeEnvironment.getApplication();
        Entregador e = new Entregador();
        e.set_id(101);
        e.setNome("João Silva");
        e.setSenha("1111");
        e.setAplicativo("aDasa");
        EntregadorModel.inserir(ctx, e);

        // The lookup uses the password alone, and the name is read back to show that the stored
        // row came out.
        assertEquals("João Silva", EntregadorModel.getEntregadorBySenha(ctx, "1111").getNome());
        assertNull(EntregadorModel.getEntregadorBySenha(ctx, "9999"));
    }
}
