package br.com.selteren.cpmtracking.dasa.activity;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

@RunWith(RobolectricTestRunner.class)
public class InicioAppTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    @Test
    public void celularSemCadastroAtivaELogaAteEscolherOperacao() {
        MainActivity main = abre(MainActivity.class, null);
        Button cadastrar = main.findViewById(R.id.btnCadastrar);
        assertEquals(View.VISIBLE, cadastrar.getVisibility());
        cadastrar.performClick();
        assertEquals(FormularioUsuario.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Login login = ativaCelular();
        assertEquals("Celular Ativado com sucesso!", ShadowToast.getTextOfLatestToast());
        assertEquals(CELULAR, new SharedUtils(app()).getNumCel());

        digita(login, R.id.editSenha, SENHA_JOAO);
        clica(login, R.id.btnLogin);
        clica(login, R.id.btnInicioTrabalho);
        IndexApps index = proxima(login, IndexApps.class);
        assertEquals(View.VISIBLE, index.findViewById(R.id.btnDasaAopio).getVisibility());
    }

    @Test
    public void rotaApoioIniciaEAbreAtividades() {
        android.app.Activity prox = iniciaRota(logaJoao(), 11);
        assertEquals(Atividades.class, prox.getClass());
        assertTrue(new SharedUtils(app()).getIdMov() > 0);
    }
}
