/*
 * Builds a label-entry dialog whose arguments decide which fields show. A pre-read label locks the
 * label field, and the hide flags control the temperature field, the type spinner and the refusal
 * box. Confirmation runs through a button handler attached after the dialog is shown. That handler
 * validates the temperature, then either keeps the dialog open with a toast or dismisses it and
 * passes the result Bundle to the listener. Cancelling closes the dialog without any callback.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.TipoTemperatura;

import java.util.ArrayList;
import java.util.List;

/**
 * Etiqueta digitada (ou já lida, mostrada travada) e, quando o ponto pede, a temperatura do
 * material com o seu tipo, ou a recusa da temperatura. O resultado vai ao listener num Bundle:
 * "etiqueta", "recusa_temperatura", "temperatura" e "tipo_temperatura" (TipoTemperatura).
 */
public class FormEtiquetaDialog extends DialogFragment {

    private static final String TITULO = "titulo";
    private static final String ETIQUETA = "etiqueta";
    private static final String ESCONDE_TEMPERATURA = "escondeTemperatura";
    private static final String ESCONDE_RECUSA = "escondeRecusa";

    public interface ListenerDialog {
        void onConfirme(Bundle resultado);
    }

    /**
     * Kept only in this field, not in the arguments. When it is null, Confirmar still validates
     * and closes but reports nothing.
     */
    private ListenerDialog listener;

    /**
     * liberaTemp e liberarRecusa em true escondem a temperatura e a recusa (só a etiqueta);
     * Coleta passa !ponto.liberarTemperatura() nos dois.
     */
    public static FormEtiquetaDialog newDialog(String titulo, String etiqueta, boolean liberaTemp, boolean liberarRecusa, ListenerDialog listener) {
        FormEtiquetaDialog dialog = new FormEtiquetaDialog();
        Bundle args = new Bundle();
        args.putString(TITULO, titulo);
        args.putString(ETIQUETA, etiqueta);
        // Stored under hide keys, so true means hidden, and onCreateDialog inverts them.
        args.putBoolean(ESCONDE_TEMPERATURA, liberaTemp);
        args.putBoolean(ESCONDE_RECUSA, liberarRecusa);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_form_etiqueta, null);
        EditText editEtiqueta = vista.findViewById(R.id.editEtiqueta);
        CheckBox checkRecusa = vista.findViewById(R.id.checkRecusaTemperatura);
        EditText editTemperatura = vista.findViewById(R.id.editTemperatura);
        Spinner spinnerTipo = vista.findViewById(R.id.spinnerTipoTemperatura);

        // A non-empty label comes from a prior read and is locked. An empty one leaves the field
        // editable for typing.
        String etiqueta = args.getString(ETIQUETA, "");
        if (!etiqueta.equals("")) {
            editEtiqueta.setText(etiqueta);
            editEtiqueta.setEnabled(false);
        }

        boolean pedeTemperatura = !args.getBoolean(ESCONDE_TEMPERATURA);
        boolean permiteRecusa = !args.getBoolean(ESCONDE_RECUSA);
        // Loaded up front so the confirm handler can map the spinner position back to a
        // TipoTemperatura. The spinner names are built from this list in the same order, so index
        // i means the same type in both.
        List<TipoTemperatura> tipos = TipoTemperatura.listaTipoTemperatura();
        if (pedeTemperatura) {
            List<String> nomes = new ArrayList<>();
            for (TipoTemperatura t : tipos)
                nomes.add(t.getTipo());
            ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, nomes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerTipo.setAdapter(adapter);
            editTemperatura.setVisibility(View.VISIBLE);
            spinnerTipo.setVisibility(View.VISIBLE);
            // With refusal allowed, ticking the box disables temperature and type input. Any
            // values already typed stay in the fields but are ignored on confirm.
            if (permiteRecusa) {
                checkRecusa.setVisibility(View.VISIBLE);
                checkRecusa.setOnCheckedChangeListener((b, recusada) -> {
                    editTemperatura.setEnabled(!recusada);
                    spinnerTipo.setEnabled(!recusada);
                });
            }
        }

        // Back and outside touches don't close the dialog, so only the two buttons end it.
        setCancelable(false);
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TITULO))
                .setView(vista)
                .setPositiveButton("Confirmar", null)
                .setNegativeButton("Cancelar", null)
                .create();
        // O Confirmar é ligado no show para que uma temperatura incompleta mantenha o diálogo aberto.
        alertDialog.setOnShowListener(d -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // When the refusal box is hidden it stays unchecked, so recusada is false.
            boolean recusada = checkRecusa.isChecked();
            String temperatura = "";
            TipoTemperatura tipo = null;
            // Temperature is checked only when it is asked for and not refused. Otherwise the
            // result carries an empty temperature and a null type.
            if (pedeTemperatura && !recusada) {
                temperatura = editTemperatura.getText().toString().trim();
                tipo = tipos.get(spinnerTipo.getSelectedItemPosition());
                // A blank temperature or a type with id 0 is rejected, and returning here keeps
                // the dialog open.
                if (temperatura.equals("") || tipo.getId() == 0) {
                    Toast.makeText(getContext(), permiteRecusa ? "Informe a temperatura e o tipo, ou marque a recusa."
                            : "Informe a temperatura e o tipo.", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            Bundle resultado = new Bundle();
            resultado.putString("etiqueta", editEtiqueta.getText().toString().trim());
            resultado.putBoolean("recusa_temperatura", recusada);
            resultado.putString("temperatura", temperatura);
            resultado.putSerializable("tipo_temperatura", tipo);
            alertDialog.dismiss();
            if (listener != null)
                listener.onConfirme(resultado);
        }));
        return alertDialog;
    }
}
