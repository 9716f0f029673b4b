package br.com.selteren.cpmtracking.dasa.download;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;

/**
 * Avisa que há uma nova versão quando o app não é atualizado por download direto (tipoLoja
 * diferente de "SELTEREN"). OK fecha a tela.
 */
public class DownloadInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Nova versão");
        setSupportActionBar(toolbar);
        findViewById(R.id.btnOk).setOnClickListener(v -> finish());
    }
}
