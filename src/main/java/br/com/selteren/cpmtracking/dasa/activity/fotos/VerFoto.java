/*
 * Shows one stored photo full screen, looked up in FotoCompletaModel by the "operacaoMobile"
 * extra. A null or empty key, or no matching row, shows "Foto não encontrada!" and closes the
 * screen.
 */
package br.com.selteren.cpmtracking.dasa.activity.fotos;

import android.os.Bundle;
import android.widget.ImageView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;

public class VerFoto extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver_foto);

        String operacaoMobile = getIntent().getStringExtra("operacaoMobile");

        if (operacaoMobile != null && !operacaoMobile.equals("")){
            FotoCompleta fotoCompleta = FotoCompletaModel.getImagemByOperacaoMobile(getApplicationContext() , operacaoMobile);

            if (fotoCompleta != null){
                ImageView viewImg = findViewById(R.id.viewImg);
                // Uses the full-screen decode of the Base64 text stored in the FotoCompleta row.
                viewImg.setImageBitmap(ImgUtils.converteImgBase64ToBitmapFullScreen(fotoCompleta.getFoto()));
            } else {
                fotoNaoEncontrada();
            }
        } else {
            fotoNaoEncontrada();
        }
    }


    private void fotoNaoEncontrada(){
        // Shows the message, then closes the screen, since there is nothing to display.
        msg("Foto não encontrada!" , true);
        finish();
    }

}
