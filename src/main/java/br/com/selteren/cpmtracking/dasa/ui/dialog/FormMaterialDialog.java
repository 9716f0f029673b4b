/*
 * Shows a non-cancelable form that collects a label, a positive integer volume and, when both
 * routines are enabled, a material type, then hands them to a listener as a Bundle under ETIQUETA,
 * VOLUME and TIPO_MATERIAL. newDialog puts the label and routine flags in the fragment arguments
 * and the listener in a static field, and onCreateDialog builds the dialog through create. The
 * button handlers are attached once the dialog is shown, so failed validation leaves it open. The
 * dialog closes after the listener's onConfirme or onCancel has been called.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.TipoMaterial;
import br.com.selteren.cpmtracking.dasa.ui.adapter.TipoMaterialAdapter;

import java.util.List;

public class FormMaterialDialog extends DialogFragment
{
    /**
     * Returned by converteInt when parsing fails; being negative, it makes confereVolume reject
     * the text, e.g. "12a" gives -9999 and the volume error is shown.
     */
    private static final int ERRO_CONVERT_INT = -9999;
    public static final String ETIQUETA = "etiqueta";
    public static final String VOLUME = "volume";
    public static final String TIPO_MATERIAL = "tipoMaterial";
    private static final String ROTINA_INSUMO = "rotinaInsumo";
    private static final String ROTINA_AMOSTRA = "rotinaAmostra";
    /**
     * Static, so every instance shares it: each newDialog call replaces it, and any open dialog
     * calls whichever listener was set last.
     */
    private static ListenerDialog mOnClick;

    public interface ListenerDialog
    {
        void onConfirme(Bundle resultado);

        void onCancel();
    }

    /**
     * Both flags true shows the type spinner; only amostra fixes the type to
     * TIPO_AMOSTRA_PATOLOGICA; any other combination sends TIPO_INSUMO.
     */
    public static FormMaterialDialog newDialog(String etiqueta, boolean insumo, boolean amostra, ListenerDialog listener)
    {
        FormMaterialDialog dialogFragment = new FormMaterialDialog();
        Bundle bundle = getBundle(etiqueta, insumo, amostra);
        dialogFragment.setArguments(bundle);
        mOnClick = listener;
        return dialogFragment;
    }

    private static Bundle getBundle(String etiqueta, boolean insumo, boolean amostra)
    {
        Bundle bundle = new Bundle();
        bundle.putString(ETIQUETA, etiqueta);
        bundle.putBoolean(ROTINA_INSUMO, insumo);
        bundle.putBoolean(ROTINA_AMOSTRA, amostra);
        return bundle;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return create();
    }

    public AlertDialog create()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_form_materiais, null);
        String etiqueta = getArguments().getString(ETIQUETA,"");
        // Missing arguments default to an empty label, insumo true and amostra false, which
        // selects TIPO_INSUMO.
        boolean rotinaInsumo = getArguments().getBoolean(ROTINA_INSUMO,true);
        boolean rotinaAmostra = getArguments().getBoolean(ROTINA_AMOSTRA,false);
        final EditText editEtiqueta = vista.findViewById(R.id.etiqueta);
        final EditText editVolume = vista.findViewById(R.id.volume);
        final Spinner spinnerTipoMaterial = vista.findViewById(R.id.spinnerTipoMaterial);
        // A given label is shown locked; it is still read and revalidated on confirm like a typed
        // one.
        if(!etiqueta.equals("")){
            editEtiqueta.setText(etiqueta);
            editEtiqueta.setEnabled(false);
        }
        // The spinner is filled and shown only when both routines apply; otherwise its selection
        // is never read on confirm.
        if(rotinaAmostra && rotinaInsumo){
            List<TipoMaterial> listaTipoMaterial = TipoMaterial.listaTipoMaterial();
            spinnerTipoMaterial.setAdapter(new TipoMaterialAdapter(getContext(), listaTipoMaterial));
            spinnerTipoMaterial.setVisibility(View.VISIBLE);
        }
        builder.setView(vista);
        builder.setTitle("Coleta Material");
        // Null listeners here, replaced in the show listener, because the builder's own click
        // handling would close the dialog even on invalid input.
        builder.setPositiveButton("Confirmar", null);
        builder.setNegativeButton("Cancelar", null);
        setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        // getButton only returns the buttons once the dialog exists and is shown, which is why the
        // click handlers are set here.
        alertDialog.setOnShowListener(dialog ->
        {
            Button Pbutton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button Nbutton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            Pbutton.setOnClickListener(v ->
            {
                try
                {
                    String etiqueta1 = editEtiqueta.getText().toString().trim();
                    String volume1 = editVolume.getText().toString().trim();
                    TipoMaterial tipoMaterial = (TipoMaterial) spinnerTipoMaterial.getSelectedItem();
                    boolean isValido = true;
                    // Both checks always run, so both fields can show their errors at once; either
                    // failing makes isValido false.
                    isValido = confereEtiqueta(editEtiqueta,etiqueta1) ? isValido : false;
                    isValido = confereVolume(editVolume,volume1) ? isValido : false;
                    int tipoMaterial1 = ObjetoInsumo.TIPO_INSUMO;
                    if(rotinaAmostra && rotinaInsumo) {
                        // A selected type whose id equals TIPO_ESCOLHA is refused with a toast;
                        // any other id becomes the result type.
                        if (tipoMaterial.getId() == ObjetoInsumo.TIPO_ESCOLHA) {
                            Toast.makeText(getContext(), "Escolha um Tipo", Toast.LENGTH_LONG).show();
                            isValido = false;
                        }else{
                            tipoMaterial1 = tipoMaterial.getId();
                        }
                    }else if( rotinaAmostra ){
                        tipoMaterial1 = ObjetoInsumo.TIPO_AMOSTRA_PATOLOGICA;
                    }
                    if (isValido)
                    {
                        Bundle resultado = new Bundle();
                        resultado.putString(ETIQUETA,etiqueta1);
                        // volume1 has passed confereVolume, so this parse gives the positive
                        // value, e.g. "15" gives 15.
                        resultado.putInt(VOLUME,converteInt(volume1));
                        resultado.putInt(TIPO_MATERIAL,tipoMaterial1);
                        // The listener runs before dismissal; an exception thrown in it is caught
                        // below and the dialog stays open.
                        mOnClick.onConfirme(resultado);
                        alertDialog.dismiss();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
            Nbutton.setOnClickListener(v ->
            {
                mOnClick.onCancel();
                alertDialog.dismiss();
            });
        });
        return alertDialog;
    }

    /**
     * Accepts only a non-empty run of ASCII letters and digits; "AB-12" or "" sets the field error
     * and returns false.
     */
    private boolean confereEtiqueta(EditText etiqueta, String etiqueta1) {
        if(etiqueta1.equals("") || !etiqueta1.matches("[a-zA-Z0-9]+")){
            etiqueta.setError("Etiqueta fora de padrão.");
            return false;
        }
        return true;
    }

    /**
     * Rejects empty text, "0", and anything converteInt maps to zero or below, e.g. "00" gives 0
     * and "x" gives ERRO_CONVERT_INT.
     */
    private boolean confereVolume(EditText editVolume, String volume) {
        if(volume.equals("") || volume.equals("0") || converteInt(volume)<=0){
            editVolume.setError("Volume tem que ser maior que 0.");
            return false;
        }
        return true;
    }

    /**
     * Parses decimal text; non-numeric or out-of-range text such as "3000000000" returns
     * ERRO_CONVERT_INT instead of throwing.
     */
    private int converteInt(String valor) {
        try{
            return Integer.parseInt(valor);
        }catch (Exception e){
            return ERRO_CONVERT_INT;
        }
    }
}
