package br.com.selteren.cpmtracking.dasa.download;

/**
 * Atualização do app abaixo do Android 10: com o extra "apkUrl" baixa o APK para a pasta do app
 * (Global.FILE_DOWNLOAD) e o instala; sem ele (IndexDomiciliar já baixou o arquivo) só instala.
 */
public class AtualizarApp extends DownloadActivity {

    @Override
    protected void iniciar(String apkUrl) {
        if (apkUrl == null)
            instalar();
        else
            super.iniciar(apkUrl);
    }
}
