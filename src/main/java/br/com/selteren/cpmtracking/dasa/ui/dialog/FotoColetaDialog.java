/*
 * Shows the photo carried by the Objeto passed under "objeto" in a cancelable dialog whose OK
 * button only closes it. The image is decoded straight from the object's own Base64 text, with no
 * database lookup.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;

public class FotoColetaDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_foto_coleta, null);
        ImageView imgFoto = vista.findViewById(R.id.imgFoto);

        Objeto objeto = (Objeto) getArguments().getSerializable("objeto");

        // Title choice: getSemEtiqueta() equal to 1 gives "Sem Etiqueta"; otherwise an empty box
        // number falls back to the object number, e.g. numCaixa "" and numObjeto 42 gives "42".
        String nomeFoto = objeto.getSemEtiqueta() == 1 ? "Sem Etiqueta" :
                (objeto.getNumCaixa().equals("") ? (objeto.getNumObjeto() + "") : (objeto.getNumCaixa() + ""));
        Log.d("getNumObjeto", objeto.getNumObjeto() + "");
        Log.d("getOperacaoMobileObjeto", objeto.getOperacaoMobileObjeto() + "");

        // The Base64 text is decoded to image bytes, which BitmapFactory turns into the Bitmap
        // shown.
        byte[] decodedString = Base64.decode(objeto.getFoto().getBytes(), Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        imgFoto.setImageBitmap(decodedByte);
        imgFoto.setAdjustViewBounds(true);

        return new AlertDialog.Builder(getActivity())
                .setTitle(nomeFoto)
                .setView(vista)
                .setCancelable(true)
                .setPositiveButton("OK", (dialog, id) ->
                {

                })
                .create();
    }
}
