/*
 * Drives the app update from end to end through Robolectric and a local stub server. The route
 * list and the hub screen ask the server for the latest version and, when it is newer, open
 * DownloadActivity with the APK URL, which downloads the file and hands it to the installer
 * through a content URI. Other tests cover a failed download, pending data blocking the update, a
 * store build that only shows a notice, and a device clock the server refuses. StubServer.data
 * sets the server's answers, StubServer.records shows which requests arrived, and static helpers
 * from Aparelho drive the screens.
 */
package br.com.selteren.cpmtracking.dasa.download;

import static br.com.selteren.cpmtracking.dasa.Aparelho.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.ListaPontosPendentes;
import br.com.selteren.cpmtracking.dasa.activity.ListaRotas;
import br.com.selteren.cpmtracking.dasa.api.BuscaVersao;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.IndexDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.InicioRotaDomiciliar;
import stub.server.StubServer;

/** Atualização do app (issue 14): a versão conferida com o servidor, o download do APK e a instalação. */
@RunWith(RobolectricTestRunner.class)
public class AtualizacaoTest {

    /**
     * The MIME type Android gives package archives, which the install intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    @Before
    public void setUp() {
        prepara();
        ligaServicoDeLocalizacao();
    }

    @Test
    public void versaoNovaNaListaDeRotasBaixaOApkEAbreOInstalador() throws Exception {
        // Version 11 counts as newer than the installed build, while the hub test shows that 9
        // does not start a download.
        StubServer.data("versao").put("ultimaVersao", 11);
        DownloadActivity download = proxima(listaRotas(null), DownloadActivity.class);
        assertEquals(StubServer.url() + "app/cpmtracking.apk", download.getIntent().getStringExtra("apkUrl"));

        // The download runs in the background, so the test polls for up to 15 seconds for the
        // installer intent.
        espera(() -> shadowOf(download).peekNextStartedActivity() != null, 15000);
        Intent instalar = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals(APK, instalar.getType());
        assertEquals("content", instalar.getData().getScheme());
        // The read grant is what lets the installer open the content URI.
        assertTrue((instalar.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(download.isFinishing());
        // Reads the file through the same URI the installer gets and checks that it is the stub's
        // zip, whose first entry ends with the version number.
        try (InputStream in = app().getContentResolver().openInputStream(instalar.getData());
             ZipInputStream zip = new ZipInputStream(in)) {
            assertEquals("stub.txt", zip.getNextEntry().getName());
            assertTrue(new String(zip.readAllBytes(), "UTF-8").endsWith("versao 11"));
        }
    }

    @Test
    public void downloadQueFalhaMostraAMensagemEFicaNaTela() {
        // Opening DownloadActivity directly with a URL the stub does not serve as the APK leads to
        // the error path.
        DownloadActivity download = abre(DownloadActivity.class, new Intent(app(), DownloadActivity.class)
                .putExtra("apkUrl", StubServer.url() + "app/outro.apk"));
        String erro = "Erro ao realizar download. Tente novamente.";
        espera(() -> erro.equals(ShadowToast.getTextOfLatestToast()), 15000);
        assertEquals(erro, ((TextView) download.findViewById(R.id.textDownload)).getText().toString());
        // After a failure the screen stays open and starts nothing.
        assertFalse(download.isFinishing());
        assertNull(shadowOf(download).peekNextStartedActivity());
    }

    @Test
    public void dadosPorEnviarLevamAosPendentesEmVezDoDownload() {
        StubServer.data("versao").put("ultimaVersao", 11);
        // The pending point is stored before the list opens, so the version check finds data
        // waiting to be sent (situacao 5, sincronizar 100) and goes to the pending list instead.
        ListaRotas lista = listaRotas(() -> {
            Ponto p = new Ponto();
            p.setIdMov(1001);
            p.setSituacao(5);
            p.setSincronizar(100);
            PontoModel.inserir(app(), p);
        });
        proxima(lista, ListaPontosPendentes.class);
        assertTrue(ShadowToast.showedToast("Transmita todos os dados pendentes antes de atualizar o aplicativo!"));
        // No request for the APK reached the server.
        assertEquals(0, StubServer.records("app/cpmtracking.apk").size());
    }

    @Test
    public void lojaSemDownloadDiretoMostraOAvisoDeNovaVersao() {
        StubServer.data("versao").put("ultimaVersao", 11);
        AtomicReference<Intent> aberta = new AtomicReference<>();
        // OutraLoja reports another tipoLoja, so BuscaVersao hands onNewVersion an intent for
        // DownloadInfoActivity instead of starting the download.
        Activity tela = Robolectric.buildActivity(OutraLoja.class).setup().get();
        // Only onNewVersion records anything, because the test waits on that callback alone.
        new BuscaVersao(tela, new BuscaVersao.ListenerDownload() {
            public void onLoading() {
            }

            public void onFinish() {
            }

            public void onNewVersion(Intent intent) {
                aberta.set(intent);
            }

            public void onErrorData() {
            }
        }).run();
        espera(() -> aberta.get() != null, 15000);
        assertEquals(DownloadInfoActivity.class.getName(), aberta.get().getComponent().getClassName());

        DownloadInfoActivity info = abre(DownloadInfoActivity.class, aberta.get());
        clica(info, R.id.btnOk);
        assertTrue(info.isFinishing());
    }

    @Test
    public void dataDoAparelhoRecusadaMostraOAvisoNaListaDeRotas() {
        // With the server's clock shifted by 120 minutes the device date is refused, and the route
        // search is never requested under either endpoint name.
        StubServer.data("relogio").put("deslocamentoMinutos", 120);
        ListaRotas lista = listaRotas(null);
        TextView info = lista.findViewById(R.id.textInfo);
        espera(() -> info.getText().toString().contains("A data informada pelo dispositivo não é válida."), 15000);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(0, StubServer.records("buscaRotas.php").size() + StubServer.records("buscaRotas").size());
    }

    @Test
    public void hubSoBaixaQuandoOServidorTemVersaoMaisNova() {
        IndexApps index = logaJoao();
        clica(index, R.id.btnDomiciliar);
        IndexDomiciliar hub = proxima(index, IndexDomiciliar.class);

        // With 9 the check lets the route start, and with 11 a download opens and the hub
        // finishes.
        StubServer.data("versao").put("ultimaVersao", 9);
        clica(hub, R.id.btnIniciarRota);
        proxima(hub, InicioRotaDomiciliar.class);

        StubServer.data("versao").put("ultimaVersao", 11);
        clica(hub, R.id.btnIniciarRota);
        DownloadActivity download = proxima(hub, DownloadActivity.class);
        assertEquals("Nova versão encontrada.", ShadowToast.getTextOfLatestToast());
        assertEquals(StubServer.url() + "app/cpmtracking.apk", download.getIntent().getStringExtra("apkUrl"));
        assertTrue(hub.isFinishing());
    }

    /** Da escolha de operação (João), o botão das rotas abre a lista (que confere a versão). */
    private static ListaRotas listaRotas(Runnable antesDeAbrir) {
        // antesDeAbrir runs between the click and proxima, so any rows it inserts exist when the
        // list runs its version check.
        IndexApps index = logaJoao();
        clica(index, R.id.btnDasaAopio);
        if (antesDeAbrir != null)
            antesDeAbrir.run();
        return proxima(index, ListaRotas.class);
    }

    /** O app de outra loja (R.string.tipoLoja diferente de "SELTEREN"). */
    public static class OutraLoja extends Activity {
        /**
         * Returns a wrapper whose Resources answer R.string.tipoLoja with another value, while
         * every other string comes from the real resources.
         */
        @Override
        public Context getApplicationContext() {
            Resources r = super.getResources();
            // The replacement reuses the real assets, display metrics and configuration, so other
            // lookups behave as before.
            Resources outra = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == R.string.tipoLoja ? "PLAYSTORE" : super.getString(id);
                }
            };
            return new ContextWrapper(super.getApplicationContext()) {
                @Override
                public Resources getResources() {
                    return outra;
                }
            };
        }
    }
}
