/*
 * Asks for confirmation before a route is started. Because the dialog is created in onCreateDialog
 * of a DialogFragment, it is rebuilt by the fragment manager after a configuration change.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.InicioRotaDomiciliar;

/**
 * Confirmação exibida por InicioRotaDomiciliar. "Sim" chama confirmaInicioRota() da tela; "Não" só fecha.
 */
public class InicioRotaDomiciliarDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is resolved and cast at tap time rather than at build time, so a recreated
        // InicioRotaDomiciliar still receives confirmaInicioRota. A host of another class throws
        // ClassCastException when Sim is tapped.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Iniciar Rota")
                .setMessage("Deseja realmente iniciar a rota?")
                .setPositiveButton("Sim", (d, w) -> ((InicioRotaDomiciliar) requireActivity()).confirmaInicioRota())
                .setNegativeButton("Não", null)
                .create();
    }
}
