/*
 * Shows the stored photo of the Caixa passed under "caixa" in a cancelable dialog titled with the
 * box number, whose OK button only closes it. FotoCompletaModel looks up the photo for that box,
 * and its Base64 text is decoded into a bitmap for the image view.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;

public class FotoCaixaColetaDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_foto_coleta, null);
        ImageView imgFoto = vista.findViewById(R.id.imgFoto);

        Caixa caixa = (Caixa) getArguments().getSerializable("caixa");
        FotoCompleta fotoCompletaCaixa = FotoCompletaModel.getImagemByOperacaoMobile(getActivity().getApplicationContext(), caixa);
        String numCaixa = caixa.getNumCaixa();
        // With no photo found the image view stays empty, yet the dialog still opens with the box
        // number as title.
        if(fotoCompletaCaixa != null){
            // The photo is stored as Base64 text; decoding gives image bytes that BitmapFactory
            // turns into a Bitmap.
            byte[] decodedString = Base64.decode(fotoCompletaCaixa.getFoto().getBytes(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imgFoto.setImageBitmap(decodedByte);
            imgFoto.setAdjustViewBounds(true);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(numCaixa)
                .setView(vista)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, id) ->
                {

                })
                .create();
    }
}
