/*
 * Looks up a full photo by the operacaoMobile string from the arguments, decodes its Base64 text
 * into a bitmap and shows it in a dialog titled "Foto". Any exception during lookup, decoding or
 * building is caught, printed and reported with a toast, and null is returned in place of a
 * dialog.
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
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;

public class FotoDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        try
        {
            View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_foto, null);
            ImageView imgFoto = vista.findViewById(R.id.imgFoto);
            // A missing argument becomes an empty string, which is passed to the lookup as is.
            String operacaoMobile = getArguments().getString("operacaoMobile","");
            FotoCompleta fotoCompleta = FotoCompletaModel.getImagemByOperacaoMobile(getActivity().getApplicationContext(),operacaoMobile);
            // If the lookup returns null, getFoto throws here and control moves to the catch
            // block.
            byte[] decodedString = Base64.decode(fotoCompleta.getFoto().getBytes(), Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imgFoto.setImageBitmap(decodedByte);
            imgFoto.setAdjustViewBounds(true);

            // No buttons are added; the dialog closes by back press or an outside touch.
            return new AlertDialog.Builder(getActivity())
                    .setTitle("Foto")
                    .setView(vista)
                    .create();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), "Não foi possível gerar a foto!", Toast.LENGTH_LONG).show();
            return null;
        }
    }
}
