/*
 * Red-themed confirmation screen, opened by FotoCaixaDanificada when its photo list is empty.
 * Refusing only closes the screen. Confirming sets the same fotoCaixaDanificada flag in
 * SharedUtils that FotoCaixaDanificada sets after finishing with photos, then closes. Both system
 * bars are colored dangerLight at creation.
 */
package br.com.selteren.cpmtracking.dasa.activity.fotos;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

public class FotoCaixaDanificadaInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto_caixa_danificada_info);

        statusBarChangeColor();
        navigationBarChangeColor();

        initEventos();
    }


    private void initEventos(){
        Button btnRecusar = findViewById(R.id.btnRecusar);
        btnRecusar.setOnClickListener(v -> finish());

        Button btnConfirmar = findViewById(R.id.btnConfirmar);
        // Only the flag is written here; no photo rows are touched.
        btnConfirmar.setOnClickListener(v -> {
            SharedUtils sp = new SharedUtils(this);
            sp.setFotoCaixaDanificada(true);
            finish();
        });
    }


    private void statusBarChangeColor() {
        Window window = getWindow();
        // Clearing the translucent flag and adding the system-bar background flag let
        // setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.dangerLight));

    }


    private void navigationBarChangeColor() {
        Window window = getWindow();
        window.setNavigationBarColor(getResources().getColor(R.color.dangerLight));
    }
}
