/*
 * Static helpers that build and show AlertDialogs directly on a given Activity, with no fragment
 * involved. show displays a non-cancelable HTML message with an Ok button;
 * showOcorrenciaPrivadoEHub asks, with wording chosen by obterMensagem from tipo, whether to
 * register an occurrence and on OK opens ListaOcorrencias for the given point.
 */
package br.com.selteren.cpmtracking.dasa.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaOcorrencias;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;

public class MsgDialog
{
    public static void show(Activity activity, String titulo, String msg)
    {
        AlertDialog.Builder builder;
        // Above Android 8.1 the custom theme and, further down, a warning icon are used; older
        // versions get the default theme and no icon.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogTheme);
        }else{
            builder = new AlertDialog.Builder(activity);
        }
        builder.setTitle(titulo);
        // msg is parsed as HTML, so its tags are rendered; the leading <br> adds a line break
        // before the text.
        builder.setMessage(Html.fromHtml("<br>"+ msg));
        builder.setCancelable(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            builder.setIcon(R.drawable.ic_warning);
        }

        builder.setPositiveButton("Ok", (dialog, which) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void showOcorrenciaPrivadoEHub(Activity activity, Ponto proximoPonto, int tipo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Atenção!");
        builder.setMessage(obterMensagem(tipo));
        builder.setPositiveButton("OK", (dialog, which) -> {
            Intent intent = new Intent(activity, ListaOcorrencias.class);
            intent.putExtra("ponto", proximoPonto);
            // origem and tipo are sent as 2 whatever tipo was passed in; tipo only picks the
            // message.
            intent.putExtra("origem", 2);
            intent.putExtra("tipo", 2);
            // Required because the activity is started from the application context, not from the
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.getApplicationContext().startActivity(intent);
            dialog.dismiss();
        });
        builder.setNegativeButton("CANCELAR", (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Global.ENTREGA and Global.COLETA pick the delivery or collection wording; any other tipo
     * gets "Sem Mensagem".
     */
    private static String obterMensagem(int tipo) {
        switch (tipo) {
            case Global.ENTREGA:
                return "Nenhuma caixa ou malote foi entregue, é necessário inserir uma ocorrência.\nDeseja fazer isso agora?";
            case Global.COLETA:
                return "Nenhuma caixa foi coletada, é necessário inserir uma ocorrência.\nDeseja fazer isso agora?";
            default:
                return "Sem Mensagem";
        }
    }

}
