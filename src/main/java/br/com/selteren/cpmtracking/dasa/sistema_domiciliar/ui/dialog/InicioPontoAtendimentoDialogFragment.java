/*
 * Asks for confirmation before the service at a point is started. The DialogFragment owns the
 * AlertDialog, so the question survives configuration changes while the user decides.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity.IndexDomiciliar;

/**
 * Confirmação exibida por IndexDomiciliar. "Sim" chama confirmaInicioAtendimento() da tela; "Não" só fecha.
 */
public class InicioPontoAtendimentoDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireActivity is read when Sim is tapped, so a recreated IndexDomiciliar still gets
        // the callback. Any other host makes the cast throw ClassCastException at that moment. The
        // negative button has no listener and simply dismisses.
        return new AlertDialog.Builder(requireActivity())
                .setTitle("Iniciar Atendimento")
                .setMessage("Deseja realmente iniciar o atendimento?")
                .setPositiveButton("Sim", (d, w) -> ((IndexDomiciliar) requireActivity()).confirmaInicioAtendimento())
                .setNegativeButton("Não", null)
                .create();
    }
}
