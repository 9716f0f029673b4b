/*
 * Asks for confirmation before a route is closed. The dialog lives in a DialogFragment, so the
 * fragment manager rebuilds it after rotation and the pending question is not lost.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.FimRotaDomiciliar;

/**
 * Confirmação exibida por FimRotaDomiciliar. "Sim" chama confirmaFimRota() da tela; "Não" só fecha.
 */
public class FimRotaDomiciliarDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast is evaluated inside the click lambda, so it always targets the activity hosting
        // the fragment at tap time. Hosting this dialog in an activity other than
        // FimRotaDomiciliar fails with ClassCastException only when Sim is pressed.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Finalizar Rota")
                .setMessage("Deseja realmente finalizar a rota?")
                .setPositiveButton("Sim", (d, w) -> ((FimRotaDomiciliar) requireActivity()).confirmaFimRota())
                .setNegativeButton("Não", null)
                .create();
    }
}
