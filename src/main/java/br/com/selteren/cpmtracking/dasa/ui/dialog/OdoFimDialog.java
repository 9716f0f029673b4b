/*
 * Asks for the final odometer reading, showing the initial reading kept by SharedUtils as the
 * message, and reports to a listener as a pair: the reading with an empty error, or null with an
 * error text. newDialog keeps the listener in a static field and onCreate closes instances the
 * system recreates. create builds the dialog and attaches the button handlers once it is shown, so
 * a reading below the initial one keeps it open.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.Objects;

public class OdoFimDialog extends DialogFragment {
    /**
     * Static, shared by every instance; the last newDialog call decides which listener is called.
     */
    private static ListenerDialog mOnClick;

    public interface ListenerDialog {
        void onConfirme(String odoFinal, String msgErro);
    }

    public static OdoFimDialog newDialog(ListenerDialog listener) {
        OdoFimDialog dialogFragment = new OdoFimDialog();
        mOnClick = listener;
        return dialogFragment;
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
        // Reuses a volume-reading layout; its editNumObjeto field takes the odometer value with a
        // new hint.
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_leitura_volume, null);
        final EditText editVolume = vista.findViewById(R.id.editNumObjeto);
        editVolume.setHint("Odomêtro final");
        // Read once, when the dialog is built; the confirm handler compares against this same
        // value.
        String odoInicial = new SharedUtils(Objects.requireNonNull(getContext())).getOdometroInicial();
        String msg = "odomêtro inicial: <b>" + odoInicial + "</b>";
        builder.setView(vista);
        builder.setTitle("Informar odomêtro final.");
        builder.setMessage(Html.fromHtml(msg));
        builder.setCancelable(false);
        builder.setPositiveButton("Confirmar", null);
        builder.setNegativeButton("Cancelar", null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(dialog ->
        {
            Button Pbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button Nbutton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Pbutton.setOnClickListener(v ->
            {
                try
                {
                    String odoFinal = editVolume.getText().toString().trim();
                    // Both readings must parse as int; empty or non-numeric text in either throws,
                    // and the catch reports an error and closes the dialog.
                    int odoFinalInt = Integer.parseInt(odoFinal);
                    int odoInicialInt = Integer.parseInt(odoInicial);

                    // Equal readings pass: initial 1200 with final 1200 is accepted, while final
                    // 1199 shows the toast and keeps the dialog open.
                    if(odoFinalInt < odoInicialInt) {
                        Toast.makeText(getContext(),"O odomêtro final não pode ser menor ou igual que o inicial!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The trimmed text, not the parsed int, is passed on, so "0150" reaches
                        // the listener unchanged.
                        mOnClick.onConfirme(odoFinal, "");
                        alertDialog.dismiss();
                    }
                }
                catch (Exception e){
                    // Each listener call carries either a reading with "" or null with this
                    // message, so callers can tell the cases by the first argument.
                    mOnClick.onConfirme(null, "Erro ao processar! Tente novamente.");
                    alertDialog.dismiss();
                }
            });
            // Cancel closes the dialog without calling the listener.
            Nbutton.setOnClickListener(v -> alertDialog.dismiss());
        });
        return alertDialog;
    }

}
