/*
 * Looks up a D-Zero request by the number typed in. An empty field or a missing connection is
 * rejected first. Otherwise the button is disabled, a progress dialog is shown and BuscaSolDZero
 * runs. Its onFinish closes the dialog, re-enables the button and reads the result Bundle. Success
 * shows the server message and closes the screen; any other outcome shows the server message, or a
 * generic connection error when the message is empty.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.api.BuscaSolDZero;
import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * Busca uma solicitação D-Zero pelo número: encontrada, vira um novo ponto da rota e a tela volta à
 * lista de pontos; senão mostra a mensagem do servidor.
 */
public class NovaSolDZero extends BaseActivity {

    private EditText editIdSol;
    private Button btnBuscar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nova_sol_dzero);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Solicitação D-Zero");
        setSupportActionBar(toolbar);

        editIdSol = findViewById(R.id.editIdSol);
        btnBuscar = findViewById(R.id.btnBuscar);
        btnBuscar.setOnClickListener(v -> buscar());
    }

    private void buscar() {
        // Trimming makes a field of only spaces count as empty.
        String idSol = editIdSol.getText().toString().trim();
        if (idSol.equals("")) {
            editIdSol.setError("Informe o número da solicitação");
            return;
        }
        if (!Utils.isOnline(getApplicationContext())) {
            msg("Sem conexão com a internet!");
            return;
        }
        // The button stays disabled until onFinish re-enables it, so a second tap cannot start a
        // parallel lookup.
        btnBuscar.setEnabled(false);
        progressDialog(this, "Buscando solicitação D-Zero.");
        new BuscaSolDZero(getApplicationContext(), idSol, new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) { }

            @Override
            public void onFinish(Bundle bundle) {
                closeProgressDialog();
                btnBuscar.setEnabled(true);
                String mensagem = bundle.getString(BuscaSolDZero.STR_MENSAGEM, "");
                // A missing "retorno" defaults to "erro", so only an explicit "ok" counts as
                // found.
                if (bundle.getString("retorno", "erro").equals("ok")) {
                    msg(mensagem);
                    finish();
                } else {
                    msg(mensagem.equals("") ? "Erro ao buscar a solicitação. Verifique sua conexão." : mensagem, true);
                }
            }
        }).run();
    }
}
