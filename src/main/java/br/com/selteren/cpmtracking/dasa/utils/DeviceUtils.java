package br.com.selteren.cpmtracking.dasa.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

/**
 * Leitor de códigos de barras do aparelho. Um coletor (Zebra, Honeywell...) ou um leitor externo
 * funciona como teclado físico: digita o código no campo e termina com Enter. Num celular comum
 * não há leitor; o campo fica escondido e a leitura é feita pela câmera (botão de leitura).
 */
public class DeviceUtils {

    /**
     * Fabricantes de coletores com leitor embutido.
     */
    private static final String[] FABRICANTES_LEITOR = {"zebra", "honeywell", "datalogic", "urovo",
            "chainway", "newland", "point mobile", "cipherlab", "unitech", "bluebird", "sunmi"};

    public interface LeituraListener {
        void onLeitura(String codigo);
    }

    /**
     * True quando o aparelho tem leitor: o campo fica visível e com o foco, e o botão da câmera
     * fica escondido. Sem leitor o campo some e o botão fica.
     */
    public static boolean getDevice(EditText editCodigo, Button btnLeitura) {
        boolean leitor = temLeitor(editCodigo.getContext());
        editCodigo.setVisibility(leitor ? View.VISIBLE : View.GONE);
        btnLeitura.setVisibility(leitor ? View.GONE : View.VISIBLE);
        if (leitor)
            editCodigo.requestFocus();
        return leitor;
    }

    private static boolean temLeitor(Context context) {
        if (context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS)
            return true;
        String fabricante = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        for (String f : FABRICANTES_LEITOR) {
            if (fabricante.equals(f) || fabricante.startsWith(f + " "))
                return true;
        }
        return false;
    }

    /**
     * True quando a ação do editor é o fim de uma leitura: o Enter do leitor (só a descida da
     * tecla, a subida repete a ação com o campo já vazio) ou a ação "concluído" do teclado.
     */
    public static boolean confereDeviceConnected(int actionId, KeyEvent event, Activity activity) {
        boolean fim;
        if (event != null)
            fim = event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        else
            fim = actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND;
        if (fim)
            hideKeyboard(activity);
        return fim;
    }

    /**
     * Liga o campo ao leitor (quando há um) e entrega cada código lido ao listener.
     */
    public static void inputLeitorDeCodigos(Activity activity, EditText editCodigo, Button btnLeitura, LeituraListener listener) {
        if (getDevice(editCodigo, btnLeitura)) {
            editCodigo.setOnEditorActionListener((v, actionId, event) -> {
                String codigo = v.getText().toString().trim();
                v.setText("");
                v.requestFocus();
                if (confereDeviceConnected(actionId, event, activity)) {
                    listener.onLeitura(codigo);
                    return true;
                }
                return false;
            });
        }
        hideKeyboard(activity);
    }

    /**
     * O teclado virtual não abre sozinho: o leitor digita no campo sem ele.
     */
    public static void hideKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View foco = activity.getCurrentFocus();
        if (foco != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(foco.getWindowToken(), 0);
        }
    }
}
