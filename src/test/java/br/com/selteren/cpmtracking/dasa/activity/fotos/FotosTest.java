/*
 * Robolectric tests for the photo screens: one occurrence photo and the empty-car photos at the
 * final point, up to six damaged-box photos and their upload, and opening an unknown photo. Photos
 * are taken through fotografa with a solid colour, and the tests then check the FotoCompleta rows,
 * the FotoObjeto parts, the FotosHist rows and the pixels shown. Native graphics mode is needed so
 * corDoCentro can read real bitmap pixels. partesRefazem checks that a photo's stored parts,
 * concatenated in the order listarTodos returns them, give back the whole photo string.
 */
package br.com.selteren.cpmtracking.dasa.activity.fotos;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static br.com.selteren.cpmtracking.dasa.Percurso.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.Atividades;
import br.com.selteren.cpmtracking.dasa.activity.IndexPonto;
import br.com.selteren.cpmtracking.dasa.activity.ListaOcorrencias;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontos;
import br.com.selteren.cpmtracking.dasa.activity.TipoRotina;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHist;
import br.com.selteren.cpmtracking.dasa.db.model.fotosHist.FotosHistModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.EnviaFotoObjetoJobService;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FotosTest {

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    /** As partes guardadas de uma foto, na ordem, refazem a foto inteira. */
    static void partesRefazem(FotoCompleta foto) {
        // Appends the foto of every part with the same operacaoMobile in list order; equality
        // fails if a part is missing, duplicated or returned out of order.
        StringBuilder partes = new StringBuilder();
        for (FotoObjeto f : FotoObjetoModel.listarTodos(app()))
            if (f.getOperacaoMobile().equals(foto.getOperacaoMobile()))
                partes.append(f.getFoto());
        assertEquals(foto.getFoto(), partes.toString());
    }

    static int corDoCentro(ImageView img) {
        // Assumes the view holds a BitmapDrawable and samples the single centre pixel, e.g. (32,
        // 24) for a 64×48 bitmap.
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static boolean parecida(int esperada, int cor) {
        // Sums the absolute differences of red, green and blue and ignores alpha; BLUE (0,0,255)
        // against (10,5,240) gives 10+5+15=30, under 40, so it counts as similar.
        return Math.abs(Color.red(esperada) - Color.red(cor)) + Math.abs(Color.green(esperada) - Color.green(cor))
                + Math.abs(Color.blue(esperada) - Color.blue(cor)) < 40;
    }

    @Test
    public void fotosDaOcorrenciaEDoCarroVazioTiradasListadasExcluidasEVistas() throws Exception {
        ListaPontos lista = paraListaPontos((Atividades) iniciaRota(logaJoao(), 11));
        // Read after the route start, so it is the idMov the photo rows are stored under.
        int idMov = new SharedUtils(app()).getIdMov();

        // ocorrência com foto obrigatória no ponto 1101: uma foto só (tipo 6)
        IndexPonto index = chega(lista, 1101);
        clica(index, R.id.btnOcorrencia);
        ListaOcorrencias ocorrencias = proxima(index, ListaOcorrencias.class);
        ListView lv = ocorrencias.findViewById(R.id.listaOcorrencia);
        // Builds row 0's view straight from the adapter to reach its checkbox, without scrolling
        // the ListView.
        CheckBox localFechado = lv.getAdapter().getView(0, null, lv).findViewById(R.id.checkOcorrencia);
        assertEquals("Local fechado", localFechado.getText().toString());
        localFechado.performClick();
        clica(ocorrencias, R.id.btnFoto);
        FotosActivity fotos = proxima(ocorrencias, FotosActivity.class);
        assertEquals("Tire uma foto para registrar junto a sua ocorrência", ((TextView) fotos.findViewById(R.id.textInfoFotos)).getText().toString());
        clica(fotos, R.id.btnTirarFoto);
        fotografa(fotos, Color.RED);
        // After one photo the take button turns off, which is the single-photo limit of type 6.
        assertFalse(fotos.findViewById(R.id.btnTirarFoto).isEnabled());
        clica(fotos, R.id.btnFinalizar);
        assertTrue(fotos.isFinishing());
        FotoCompleta daOcorrencia = FotoCompletaModel.getImagemByTipo(app(), idMov, 1101, 6);
        partesRefazem(daOcorrencia);
        assertEquals(1, FotosHistModel.listarFotoHistByTipoFoto(app(), idMov, 6).size());

        // carro vazio no ponto final (tipo 3): a rotina exige a foto; duas tiradas, a primeira excluída
        Ponto pontoFinal = PontoModel.getPontoByIdSol(app(), 1109);
        // Opens TipoRotina directly with the final point as an extra instead of moving through the
        // point list.
        TipoRotina rotina = abre(TipoRotina.class, new Intent(app(), TipoRotina.class).putExtra("ponto", pontoFinal));
        espera(() -> rotina.findViewById(R.id.btnFinalizarRota).isEnabled() && dialogo() == null, 10000);
        clica(rotina, R.id.btnFinalizarRota);
        espera(() -> dialogo() != null, 5000);
        assertEquals("Foto de Carro, caixa ou conservadora é obrigatório, tire pelo menos uma foto!",
                shadowOf(dialogo()).getMessage().toString().trim());
        // confirma closes the warning; without it the next click would hit a screen still covered
        // by the dialog.
        confirma();
        clica(rotina, R.id.btnTirarFotoCarro);
        FotosActivity carro = proxima(rotina, FotosActivity.class);
        clica(carro, R.id.btnTirarFoto);
        fotografa(carro, Color.RED);
        clica(carro, R.id.btnTirarFoto);
        fotografa(carro, Color.BLUE);
        RecyclerView rv = carro.findViewById(R.id.listaFotos);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The operacaoMobile of the first listed photo is saved before the long click on row 0
        // deletes it, so its rows and parts can be looked for afterwards.
        String excluida = FotoCompletaModel.listarFotosByTipo(app(), idMov, 1109, 3).get(0).getOperacaoMobile();
        linha(rv, 0).performLongClick();
        assertEquals(1, rv.getAdapter().getItemCount());
        assertNull(FotoCompletaModel.getImagemByOperacaoMobile(app(), excluida));

        // um toque na foto a mostra em tela cheia
        linha(rv, 0).performClick();
        VerFoto ver = proxima(carro, VerFoto.class);
        // The remaining photo is the blue one, so a blue centre shows that the red photo, not the
        // blue, was deleted.
        assertTrue(parecida(Color.BLUE, corDoCentro(ver.findViewById(R.id.viewImg))));
        clica(carro, R.id.btnFinalizar);

        List<FotoCompleta> doCarro = FotoCompletaModel.listarFotosByTipo(app(), idMov, 1109, 3);
        assertEquals(1, doCarro.size());
        partesRefazem(doCarro.get(0));
        List<FotosHist> hist = FotosHistModel.listarFotoHistByTipoFoto(app(), idMov, 3);
        assertEquals(1, hist.size());
        assertEquals(doCarro.get(0).getOperacaoMobile(), hist.get(0).getOperacaoMobile());
        // No part of the deleted photo is left, so deleting it also removed its FotoObjeto rows.
        for (FotoObjeto f : FotoObjetoModel.listarTodos(app()))
            assertNotEquals(excluida, f.getOperacaoMobile());
        volta(rotina);
        // Going back to TipoRotina keeps the count at one stored car photo for point 1109.
        assertEquals(1, FotoCompletaModel.countFotoByIdMovAndIdSolAndTipo(app(), idMov, 1109, 3));
    }

    @Test
    public void fotosDeCaixasDanificadasAteSeisLiberadasParaEnvio() throws Exception {
        Atividades atividades = (Atividades) iniciaRota(logaJoao(), 11);
        espera(() -> atividades.findViewById(R.id.btnIniciarOperacao).isEnabled(), 10000);

        // sem fotos, finalizar leva ao aviso; recusar não marca a atividade
        atividades.findViewById(R.id.boxCaixaDanificada).performClick();
        FotoCaixaDanificada caixas = proxima(atividades, FotoCaixaDanificada.class);
        clica(caixas, R.id.btnFinalizar);
        FotoCaixaDanificadaInfo info = proxima(caixas, FotoCaixaDanificadaInfo.class);
        clica(info, R.id.btnRecusar);
        // Refusing on the info screen leaves the damaged-box flag false.
        assertFalse(new SharedUtils(app()).getFotoCaixaDanificada());

        atividades.findViewById(R.id.boxCaixaDanificada).performClick();
        FotoCaixaDanificada fotos = proxima(atividades, FotoCaixaDanificada.class);
        int[] cores = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
        for (int cor : cores) {
            clica(fotos, R.id.btnTirarFoto);
            fotografa(fotos, cor);
        }
        assertFalse(fotos.findViewById(R.id.btnTirarFoto).isEnabled());
        linha(fotos.findViewById(R.id.listaFotos), 5).performLongClick();
        assertTrue(fotos.findViewById(R.id.btnTirarFoto).isEnabled());

        clica(fotos, R.id.btnFinalizar);
        confirma();
        assertTrue(fotos.isFinishing());
        assertTrue(new SharedUtils(app()).getFotoCaixaDanificada());
        // Only the five kept photos remain; no part stays in situation 1 with sincronizar 0, and
        // at least one part per photo sits in situation 2 with sincronizar 100.
        assertEquals(5, FotoCompletaModel.listarCaixaDanificada(app()).size());
        assertEquals(0, FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(app(), 1, 0));
        int partes = FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(app(), 2, 100);
        assertTrue(partes >= 5);
        volta(atividades);
        // Waits until the box stops being clickable after the return, then checks its finished
        // text.
        espera(() -> !atividades.findViewById(R.id.boxCaixaDanificada).isClickable(), 10000);
        assertEquals("Fotos finalizadas", ((TextView) atividades.findViewById(R.id.infoCaixaDanificada)).getText().toString());

        // o serviço de fotos envia uma parte por vez ao servidor
        AgendadorDoAparelho.roda(EnviaFotoObjetoJobService.class, ServiceUtils.ID_ALARME_FOTO_OBJETO);
        espera(() -> FotoObjetoModel.countFotoObjetoBySituacaoAndSincronizar(app(), 2, 100) == partes - 1, 10000);
        List<Map<String, String>> envios = StubServer.records("syncFoto.php");
        assertEquals(1, envios.size());
        assertEquals("1", envios.get(0).get("tipoFoto"));
    }

    @Test
    public void verFotoDesconhecidaAvisaEFecha() {
        // No photo has the operacaoMobile "inexistente", so VerFoto shows the not-found toast and
        // finishes itself.
        VerFoto ver = abre(VerFoto.class, new Intent(app(), VerFoto.class).putExtra("operacaoMobile", "inexistente"));
        assertEquals("Foto não encontrada!", ShadowToast.getTextOfLatestToast());
        assertTrue(ver.isFinishing());
    }
}
