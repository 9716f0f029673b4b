package br.com.selteren.cpmtracking.dasa.download;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

import java.io.File;

/**
 * Atualização do app abaixo do Android 10: com o extra "apkUrl" baixa o APK para
 * Global.PATH_DOWNLOAD + FILE_DOWNLOAD e o instala; sem ele (IndexDomiciliar já baixou o arquivo)
 * só instala.
 */
public class AtualizarApp extends DownloadActivity {

    @Override
    protected void iniciar(String apkUrl) {
        if (apkUrl == null)
            instalar();
        else
            super.iniciar(apkUrl);
    }

    @Override
    protected File getArquivo() {
        return new File(Global.PATH_DOWNLOAD + Global.FILE_DOWNLOAD);
    }
}
