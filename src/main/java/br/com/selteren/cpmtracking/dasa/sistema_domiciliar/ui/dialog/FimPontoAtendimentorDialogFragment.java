/*
 * Asks for confirmation before the service at a point is ended. The dialog is built in
 * onCreateDialog, so the fragment manager can rebuild it after a configuration change instead of
 * dropping it.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.FimPontoAtendimento;

/**
 * Confirmação exibida por FimPontoAtendimento. "Sim" chama confirmaFimAtendimento() da tela; "Não" só fecha.
 */
public class FimPontoAtendimentorDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host is looked up with requireActivity when Sim is tapped, not when the dialog is
        // built. After a recreation, the call therefore reaches the current FimPontoAtendimento.
        // If this fragment is shown from any other activity, the cast throws ClassCastException on
        // that tap.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Finalizar Atendimento")
                .setMessage("Deseja realmente finalizar o atendimento?")
                .setPositiveButton("Sim", (d, w) -> ((FimPontoAtendimento) requireActivity()).confirmaFimAtendimento())
                .setNegativeButton("Não", null)
                .create();
    }
}
