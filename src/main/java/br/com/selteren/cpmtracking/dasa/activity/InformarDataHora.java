/*
 * Shown when the server rejects the phone's date and time (see InicioRota); its only button
 * returns to IndexApps and closes this screen.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;

public class InformarDataHora extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informar_data_hora);
        Button btn = findViewById(R.id.btnVoltar);
        btn.setOnClickListener(view -> {
            startActivity(new Intent(InformarDataHora.this, IndexApps.class));
            finish();
        });
    }
}
