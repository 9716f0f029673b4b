/*
 * Shows an editable code field pre-filled from the "numObjeto" argument. On Confirmar the trimmed
 * text goes to the hosting EntregaInsumo activity, while Cancelar just closes.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog.old;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.insumo.EntregaInsumo;

/**
 * Digitação manual do código de um insumo na entrega. O argumento "numObjeto" preenche o campo;
 * Confirmar entrega o código a EntregaInsumo.doPositiveClick, que o valida.
 */
public class EntregaInsumoManualDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_entrega_insumo_manual, null);
        EditText editNumObjeto = vista.findViewById(R.id.editNumObjeto);
        // Arguments must be set before the dialog is shown. A missing key only gives an empty
        // field.
        editNumObjeto.setText(getArguments().getString("numObjeto", ""));

        // The host activity must be an EntregaInsumo for the confirm cast to work, and the code is
        // trimmed before it is handed over.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Num. Etiqueta")
                .setView(vista)
                .setPositiveButton("Confirmar", (dialog, which) ->
                        ((EntregaInsumo) getActivity()).doPositiveClick(editNumObjeto.getText().toString().trim()))
                .setNegativeButton("Cancelar", null)
                .create();
    }
}
