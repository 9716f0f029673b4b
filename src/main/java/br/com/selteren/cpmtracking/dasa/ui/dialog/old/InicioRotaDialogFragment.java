/*
 * Asks the user to confirm starting the route named in the arguments, with the name shown in bold
 * HTML. Sim calls back into the hosting InicioRota activity, and Não just closes.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog.old;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.activity.InicioRota;

/**
 * Confirma o início da rota cujo nome vem no argumento "rota"; o OK segue em
 * InicioRota.confirmaInicio().
 */
public class InicioRotaDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // String.valueOf turns a missing name into the text "null", and requireArguments throws if
        // no arguments were set.
        String rota = String.valueOf(requireArguments().getSerializable("rota"));
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Início de Rota")
                .setMessage(Html.fromHtml("Confirma o início da rota <b>" + rota + "</b>?"))
                .setPositiveButton("Sim", (d, w) -> ((InicioRota) requireActivity()).confirmaInicio())
                .setNegativeButton("Não", null)
                .create();
    }
}
