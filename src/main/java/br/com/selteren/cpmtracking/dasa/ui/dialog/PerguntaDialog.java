/*
 * Builds a yes/no or single-button alert from values held in instance fields, which the static
 * factories set. The shorter newDialog overloads chain into the full one with default texts and a
 * null no-callback. The message is parsed as HTML, and each button runs its listener if present,
 * after which the alert closes itself.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Pergunta de sim/não. A mensagem é HTML. Cada botão chama o seu Listener (null só fecha).
 */
public class PerguntaDialog extends DialogFragment {

    public interface Listener {
        void onClick();
    }

    private String titulo;
    private String msg;
    private String txtSim = "Sim";
    private String txtNao = "Não";
    private Listener onSim;
    private Listener onNao;
    /**
     * Set only by newDialogBtnConfirma. When true, the negative button is never added, so the null
     * txtNao it passes is never used.
     */
    private boolean somenteConfirma;

    public static PerguntaDialog newDialog(String titulo, String msg, Listener onSim) {
        return newDialog(titulo, msg, onSim, null);
    }

    public static PerguntaDialog newDialog(String titulo, String msg, Listener onSim, Listener onNao) {
        return newDialog(titulo, msg, "Sim", "Não", onSim, onNao);
    }

    public static PerguntaDialog newDialog(String titulo, String msg, String txtSim, String txtNao, Listener onSim, Listener onNao) {
        PerguntaDialog d = new PerguntaDialog();
        d.titulo = titulo;
        d.msg = msg;
        d.txtSim = txtSim;
        d.txtNao = txtNao;
        d.onSim = onSim;
        d.onNao = onNao;
        return d;
    }

    public static PerguntaDialog newDialogBtnConfirma(String titulo, String msg, String txtBtn, Listener onConfirma) {
        PerguntaDialog d = newDialog(titulo, msg, txtBtn, null, onConfirma, null);
        d.somenteConfirma = true;
        return d;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null message is turned into an empty string before parsing, which gives an empty body.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(titulo)
                .setMessage(Html.fromHtml(msg == null ? "" : msg))
                .setPositiveButton(txtSim, (d, w) -> {
                    if (onSim != null)
                        onSim.onClick();
                });
        if (!somenteConfirma) {
            builder.setNegativeButton(txtNao, (d, w) -> {
                if (onNao != null)
                    onNao.onClick();
            });
        }
        // Back and outside touches can't cancel it, so one of the buttons always ends it.
        setCancelable(false);
        return builder.create();
    }
}
