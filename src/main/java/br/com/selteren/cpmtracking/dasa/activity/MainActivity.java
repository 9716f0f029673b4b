/*
 * Routes the device either to registration or to login. Each onStart deletes the leftover
 * downloaded file named by Global.FILE_DOWNLOAD, then checks the stored phone number. With no
 * number it shows a button leading to FormularioUsuario. With a number, it goes straight to Login
 * when PermissaoUtils.permissaoCascata returns true; otherwise the same button, relabelled
 * "Avançar", leads to Login on tap. Every path out finishes this activity.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.io.File;

public class MainActivity extends BaseActivity {

    private Button btnCadastrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        inflateXml();
    }

    /**
     * Placed in onStart, so the file cleanup and the routing decision repeat each time the screen
     * becomes visible, not just on creation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        limparFileApk();
        iniciarAtivacao();
    }

    private void iniciarAtivacao() {
        mostrarMenu();
        btnCadastrar = findViewById(R.id.btnCadastrar);

        permissao = new PermissaoUtils(this);
        boolean permissaoWrite = permissao.permissaoCascata();
        String numero = new SharedUtils(getApplicationContext()).getNumCel();

        // Aplicativo já foi cadastrado no celular
        if (!numero.equals("")) {
            // permissaoCascata is called before this branch even when no number is stored, so its
            // side effects happen on every start.
            if (permissaoWrite) {
                iniciarLogin();
            } else {
                acaoLogin();
            }
        } else { // Aplicativo ainda não foi cadastrado no celular
            acaoCadastrarCelular();
        }
    }

    private void iniciarLogin() {
        Intent it = new Intent(MainActivity.this, Login.class);
        startActivity(it);
        this.finish();
    }

    private void acaoCadastrarCelular() {
        btnCadastrar.setVisibility(View.VISIBLE);
        btnCadastrar.setOnClickListener(v -> {
            // Disabling the button first keeps a second tap from starting another
            // FormularioUsuario before finish takes effect.
            btnCadastrar.setEnabled(false);
            Intent it = new Intent(MainActivity.this, FormularioUsuario.class);
            startActivity(it);
            MainActivity.this.finish();
        });
    }

    private void acaoLogin() {
        btnCadastrar.setVisibility(View.VISIBLE);
        btnCadastrar.setText("Avançar");
        btnCadastrar.setOnClickListener(v -> {
            // Disabled for the same reason, so Login is not launched twice.
            btnCadastrar.setEnabled(false);
            iniciarLogin();
        });
    }

    /**
     * The boolean returned by delete is not checked. A SecurityException is caught and logged, so
     * startup continues either way.
     */
    private void limparFileApk() {
        try {
            // Verifica se existe o arquivo e da um delete
            File f1 = new File(getFilesDir(), Global.FILE_DOWNLOAD);
            if (f1.exists())
                f1.delete();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Bem Vindo!");
        setSupportActionBar(toolbar);
    }

    private void mostrarMenu() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.imgLogo).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionLimparDados) {
            startActivity(new Intent(this, LimparDadosApp.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
