package br.com.selteren.cpmtracking.dasa.ui.dialog.old;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarCaixa;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.FinalizarPonto;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

/**
 * A quantidade coletada difere da prevista: finalizar mesmo assim? Com tipo
 * Global.ITEM_PRIVADO_CAIXA (1) a tela é FinalizarCaixa (finalizar / cancelaFinalizacao); sem tipo
 * é FinalizarPonto (finalizaPrivado / cancelaPrivado). O tipo fica nos argumentos, para o fragmento
 * ser recriado pelo construtor vazio.
 */
public class ConfirmaFinalizacaoPrivadoDialogFragment extends DialogFragment {

    private static final String TIPO = "tipo";

    public ConfirmaFinalizacaoPrivadoDialogFragment() {
    }

    public ConfirmaFinalizacaoPrivadoDialogFragment(int tipo) {
        Bundle args = new Bundle();
        args.putInt(TIPO, tipo);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean caixa = getArguments() != null && getArguments().getInt(TIPO) == Global.ITEM_PRIVADO_CAIXA;
        // Sem voltar nem toque fora: a tela sempre recebe a resposta.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle("Confirmar Finalização")
                .setMessage(caixa ? "A quantidade de caixas coletadas é diferente da prevista. Deseja finalizar assim mesmo?"
                        : "A quantidade de caixas e malotes coletados é diferente da prevista. Deseja finalizar assim mesmo?")
                .setPositiveButton("Finalizar", (d, w) -> {
                    if (caixa)
                        ((FinalizarCaixa) requireActivity()).finalizar();
                    else
                        ((FinalizarPonto) requireActivity()).finalizaPrivado();
                })
                .setNegativeButton("Cancelar", (d, w) -> {
                    if (caixa)
                        ((FinalizarCaixa) requireActivity()).cancelaFinalizacao();
                    else
                        ((FinalizarPonto) requireActivity()).cancelaPrivado();
                })
                .create();
    }
}
