/*
 * Wipes the app's local data only after a countdown of confirmations. The button opens a yes/no
 * dialog whose yes path runs confirmar. confirmar lowers the counter kept in SharedUtils and
 * refreshes the info text until the counter reaches zero. At zero, limpar deletes both databases
 * and clears the settings preferences, then MainActivity starts in a fresh task and this screen
 * finishes.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.DataBaseDomiciliar;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.DBUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

/**
 * Apaga os dados locais do aplicativo (bancos e preferências). Cada confirmação conta uma vez
 * (SharedUtils.limparDados começa em 3); na última os dados são apagados e o aplicativo volta ao
 * início, sem celular cadastrado.
 */
public class LimparDadosApp extends BaseActivity {

    private SharedUtils sp;
    private TextView textInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limpar_dados_app);
        sp = new SharedUtils(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Limpar dados");
        setSupportActionBar(toolbar);

        textInfo = findViewById(R.id.textInfo);
        Button btnLimpar = findViewById(R.id.btnLimpar);
        btnLimpar.setOnClickListener(v -> PerguntaDialog.newDialog("Limpar dados",
                "Todos os dados do aplicativo serão apagados, inclusive os que ainda não foram enviados.<br><br>Deseja continuar?",
                this::confirmar).show(getSupportFragmentManager(), "limpar_dados"));
        mostrarInfo();
    }

    private void mostrarInfo() {
        // The pending count only adds a warning line; with none pending, the text shows just the
        // remaining confirmations, e.g. "Confirme 2 vez(es) para apagar os dados."
        int pendentes = DBUtils.getDadosPendentes(getApplicationContext(), 0);
        textInfo.setText((pendentes > 0 ? "Há " + pendentes + " dado(s) ainda não enviado(s).\n" : "")
                + "Confirme " + sp.getLimparDados() + " vez(es) para apagar os dados.");
    }

    private void confirmar() {
        // The counter drops before the check. Starting at 3, the first two confirmations store 2
        // and 1 and only refresh the text, and the third stores 0 and wipes. A stored value of 0
        // or less also wipes on the next confirmation.
        int restantes = sp.getLimparDados() - 1;
        sp.setLimparDados(restantes);
        if (restantes > 0) {
            mostrarInfo();
            return;
        }
        limpar(getApplicationContext());
        msg("Dados apagados.");
        Intent it = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back cannot return to screens
        // built on the deleted data.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(it);
        finish();
    }

    private static void limpar(Context context) {
        // The database helpers are built only to read their file names; deleteDatabase removes
        // each file by that name.
        context.deleteDatabase(new DataBase(context).getDatabaseName());
        context.deleteDatabase(new DataBaseDomiciliar(context).getDatabaseName());
        // commit writes synchronously, so the preferences are already empty when MainActivity
        // starts.
        context.getSharedPreferences(context.getString(R.string.SHAREDPREF_SETTINGS), Context.MODE_PRIVATE)
                .edit().clear().commit();
    }
}
