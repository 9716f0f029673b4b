/*
 * Shows a menu of service-type buttons for a dedicated point. Two integer flags passed through the
 * fragment arguments decide which buttons are visible. Tapping any button calls the matching
 * listener method and closes the dialog. The listener is stored statically by newDialog, so create
 * relies on newDialog having run first.
 */
package br.com.selteren.cpmtracking.dasa.sistema_dedicadas.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;

public class MenuPontoDedicadoDialog extends DialogFragment {

    /**
     * Static, so it is shared by every instance: clicks always go to the listener from the most
     * recent newDialog call.
     */
    private static MenuPontoDedicadoListener mListener;

    /**
     * A flag of 1 shows its buttons, and both flags at 0 show all of them. For example, coleta 1
     * with entregaInter 0 shows only btnColeta; coleta 2 with entregaInter 0 counts as set but
     * shows nothing for collection.
     */
    public static MenuPontoDedicadoDialog newDialog(int coleta, int entregaInter, MenuPontoDedicadoListener listener) {
        MenuPontoDedicadoDialog frag = new MenuPontoDedicadoDialog();
        Bundle args = new Bundle();

        // These keys must match the ones read in create; the stored "entrega" holds the
        // entregaInter value.
        args.putInt("coleta", coleta);
        args.putInt("entrega", entregaInter);

        frag.setArguments(args);

        mListener = listener;
        return frag;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // create calls getActivity, so it works only once the fragment is attached.
        return create();
    }

    public AlertDialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_menu_ponto_dedicado, null);

        // Missing arguments leave both flags at 0, which takes the all-options path.
        int coleta = 0;
        int entregaInter = 0;

        if(getArguments() != null) {
            entregaInter = getArguments().getInt("entrega", 0);
            coleta = getArguments().getInt("coleta", 0);
        }

        // Without any type set, every option is shown
        boolean semTipo = entregaInter == 0 && coleta == 0;

        Button btnColeta = view.findViewById(R.id.btnColeta);
        btnColeta.setVisibility(semTipo || coleta == 1 ? View.VISIBLE : View.GONE);
        btnColeta.setOnClickListener(view1 -> {
            mListener.setColeta();
            dismiss();
        });

        Button btnEntregaInter = view.findViewById(R.id.btnEntregaInter);
        btnEntregaInter.setVisibility(semTipo || entregaInter == 1 ? View.VISIBLE : View.GONE);
        btnEntregaInter.setOnClickListener(view1 -> {
            mListener.setEntregaInter();
            dismiss();
        });

        Button btnEntregaFinal = view.findViewById(R.id.btnEntregaFinal);
        btnEntregaFinal.setVisibility(semTipo || entregaInter == 1 ? View.VISIBLE : View.GONE);
        btnEntregaFinal.setOnClickListener(view1 -> {
            mListener.setEntregaFinal();
            dismiss();
        });

        builder.setView(view);
        builder.setTitle("Escolha uma opção!");
        // Cancel only dismisses; the listener is not called.
        builder.setNegativeButton("Cancelar", (dialog, which) -> dismiss());
        
        return builder.create();
    }

    public interface MenuPontoDedicadoListener {
        void setColeta();

        void setEntregaInter();

        void setEntregaFinal();
    }
}
