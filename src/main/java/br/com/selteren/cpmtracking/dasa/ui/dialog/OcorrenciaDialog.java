/*
 * Lets the user pick an Ocorrencia of a given type from a spinner and hands the choice to a
 * listener. newDialog stores the title and type as arguments and the listener in a static field;
 * create loads the occurrences for that type through OcorrenciaModel and fills the spinner.
 * Confirm passes on only a valid selection and closes the dialog, while Cancel closes it without
 * calling the listener. onCreate closes any instance the system restores, so only dialogs made
 * through newDialog reach the listener.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;
import br.com.selteren.cpmtracking.dasa.db.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.OcorrenciaSpinnerAdapter;

import java.util.List;

public class OcorrenciaDialog extends DialogFragment
{
    private static final String TITULO = "titulo";
    private static final String TIPO_OCORRENCIA = "tipoOcorrencia";
    /**
     * Static and shared: the last newDialog call decides which listener every instance calls.
     */
    private static ListenerDialog mOnClick;

    public interface ListenerDialog
    {
        void onConfirme(Ocorrencia ocorrencia);
    }

    public static OcorrenciaDialog newDialog(String titulo, int tipoOcorrencia, ListenerDialog listener)
    {
        OcorrenciaDialog dialogFragment = new OcorrenciaDialog();
        Bundle bundle = getBundle(titulo, tipoOcorrencia);
        dialogFragment.setArguments(bundle);
        mOnClick = listener;
        return dialogFragment;
    }

    private static Bundle getBundle(String titulo, int tipoOcorrencia)
    {
        Bundle bundle = new Bundle();
        bundle.putString(TITULO, titulo);
        bundle.putInt(TIPO_OCORRENCIA, tipoOcorrencia);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (rotation, process death) without newDialog, mOnClick belongs
        // to the destroyed screen or is null, so the dialog closes and is asked for again.
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return create();
    }

    public AlertDialog create()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_ocorrencia, null);
        // Without arguments the title falls back to "Atenção!" and the requested type to 0.
        if(getArguments()==null)
            builder.setTitle("Atenção!");
        else
            builder.setTitle(getArguments().getString(TITULO));

        int tipoOcorrencia = (getArguments() == null) ? 0 : getArguments().getInt(TIPO_OCORRENCIA, 0);
        final Spinner spinner = vista.findViewById(R.id.spinnerOcorrencias);
        // The list is loaded once, when the dialog is built, for the type taken from the
        // arguments.
        List<Ocorrencia> listaOcorrencias = OcorrenciaModel.listaOcorrenciasByTipo(getContext(), tipoOcorrencia);
        spinner.setAdapter(new OcorrenciaSpinnerAdapter(getContext(), listaOcorrencias));
        builder.setView(vista);
        builder.setCancelable(false);
        // Null listeners here, replaced in the show listener, so an invalid choice does not close
        // the dialog.
        builder.setPositiveButton("Confirmar", null);
        builder.setNegativeButton("Cancelar", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog ->
        {
            Button Pbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button Nbutton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Pbutton.setOnClickListener(v ->
            {
                try
                {
                    Ocorrencia ocorrencia = (Ocorrencia) spinner.getSelectedItem();
                    // An empty spinner gives null and an entry with id -9999 counts the same; both
                    // show a toast and keep the dialog open.
                    if(ocorrencia==null || ocorrencia.get_id()==-9999)
                    {
                        Toast.makeText(getContext(),"Selecione uma ocorrência válida!",Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // An exception thrown by the listener is caught below and leaves the
                        // dialog open.
                        mOnClick.onConfirme(ocorrencia);
                        alertDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
            // Cancel only closes the dialog; the listener interface has no cancel callback.
            Nbutton.setOnClickListener(v ->
            {
                alertDialog.dismiss();
            });
        });
        return alertDialog;
    }
}
