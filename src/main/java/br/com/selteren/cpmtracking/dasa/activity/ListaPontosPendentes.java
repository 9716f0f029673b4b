/*
 * Shows what is still waiting to be uploaded after a route, and polls until nothing is left. The
 * counted items are finished stops plus object photos, signatures, routine sheets and supply
 * signatures flagged for sync. Each atualizaContador call counts them from the local database. If
 * the total is zero it shows the success panel and stops polling; otherwise it shows the summary
 * and schedules another count 10 seconds later. The Timer is created in onStart and cancelled in
 * onStop, onDestroy and transmissaoOk. The sync jobs themselves are started in onCreate when
 * online, or from the menu.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.PontoPendenteAdapter;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListaPontosPendentes extends BaseActivity {

    private ListView lv;
    private TextView textInfo;
    private TextView textQtdeFotosObjetos;
    private TextView textQtdeAssinaturas;
    private TextView textQtdeFolhaRotina;
    private TextView textCelular;
    private TextView textEntregador;
    private ConstraintLayout layoutResumo;
    private ConstraintLayout layoutResumoSucesso;

    private List<Ponto> pontos = new ArrayList<>();
    private int fotosObjetos = 0;
    private int assinaturas = 0;
    private int folhasRotina = 0;
    private int assInsumo = 0;
    /**
     * Set to 1 when opened from the ListaPontos menu, which switches the info and pending texts.
     */
    private int operacao = 0;
    /**
     * Once cancelled, a Timer rejects new tasks with IllegalStateException. agendar catches this,
     * so polling stays off until onStart creates a new Timer.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pontos_pendentes);
        operacao = getIntent().getIntExtra("operacao", 0);
        inflateXml();

        if (Utils.isOnline(getApplicationContext())) {
            sincronizarJob();
        } else {
            msg("Sem conexão com a internet!");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        timer = new Timer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        atualizaContador();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling stops the polling; onStart gives the screen a new Timer when it comes back.
        fecharAgenda();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fecharAgenda();
    }

    public void atualizaContador() {
        pontos = PontoModel.listaPontosFinalizados(getApplicationContext());
        fotosObjetos = FotoObjetoModel.countFotoObjetoBySincronizar(getApplicationContext(), Global.PERMITIR_SINCRONIA);
        assinaturas = AssinaturaPontoModel.countAssinaturasBySincronizar(getApplicationContext(), Global.PERMITIR_SINCRONIA);
        folhasRotina = FolhaRotinaPontoModel.countFolhaRotinaBySincronizarGroupBy(getApplicationContext(), Global.PERMITIR_SINCRONIA);
        assInsumo = FotoAssinaturaModel.countAssinaturasInsumosBySincronizar(getApplicationContext(), Global.PERMITIR_SINCRONIA);

        // Any single item keeps the screen pending. For example, 0 stops plus 2 photos gives a
        // total of 2, so the summary shows with the list hidden.
        if ((pontos.size() + fotosObjetos + assinaturas + folhasRotina + assInsumo) == 0)
            transmissaoOk();
        else
            transmissaoPendente();
    }

    private void transmissaoOk() {
        layoutResumo.setVisibility(View.GONE);
        layoutResumoSucesso.setVisibility(View.VISIBLE);
        // textInfo is only rewritten when operacao is 1; otherwise it keeps its layout text.
        if (operacao == 1)
            textInfo.setText(getString(R.string.msgSemPontosPendentesSync));
        fecharAgenda();
    }

    private void transmissaoPendente() {
        layoutResumo.setVisibility(View.VISIBLE);
        layoutResumoSucesso.setVisibility(View.GONE);
        // No stops left but other items pending: a message replaces the list. The adapter is still
        // set, with the empty list.
        if (pontos.size() == 0) {
            esconderLista();
        }
        lv.setAdapter(new PontoPendenteAdapter(getApplicationContext(), pontos));

        textQtdeFotosObjetos.setText(String.valueOf(fotosObjetos));
        // Ordinary and supply signatures are shown as one number. For example, 3 and 1 display 4.
        textQtdeAssinaturas.setText(String.valueOf(assinaturas + assInsumo));
        textQtdeFolhaRotina.setText(String.valueOf(folhasRotina));

        // This message is repeated on every 10-second poll while the device is online.
        if (Utils.isOnline(getApplicationContext()))
            msg("Transmitindo informações.");

        agendar();
    }

    private void esconderLista() {
        TextView textPontosFinalizados = findViewById(R.id.textPontosFinalizados);
        textPontosFinalizados.setVisibility(View.VISIBLE);
        if (operacao == 1)
            textPontosFinalizados.setText("Todos os dados das solicitações foram transmitidos. \n\n O sistema ainda está enviando os dados das imagens e das assinaturas.");
        else
            textPontosFinalizados.setText("Todos os dados das solicitações foram transmitidos. \n\n Não desligue o seu telefone pois o sistema ainda está enviando os dados das imagens e das assinaturas. \n\nCaso queira abrir nova rota clique no botão abaixo.");

        lv.setVisibility(View.GONE);
    }

    /**
     * Schedules a single run 10,000 ms ahead, not a repeating one. Polling continues only because
     * each pending result calls agendar again. The task posts to the UI thread because
     * atualizaContador updates views.
     */
    private void agendar() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> atualizaContador());
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fecharAgenda() {
        // The timer is null only if the screen is stopped or destroyed before the first onStart.
        if (timer != null)
            timer.cancel();
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lv = findViewById(R.id.listaPontos);
        textInfo = findViewById(R.id.textInfo);
        textQtdeFotosObjetos = findViewById(R.id.textQtdeFotosObjetos);
        textQtdeAssinaturas = findViewById(R.id.textQtdeAssinaturas);
        textQtdeFolhaRotina = findViewById(R.id.textQtdeFolhaRotina);
        layoutResumo = findViewById(R.id.layoutResumo);
        layoutResumoSucesso = findViewById(R.id.layoutResumoSucesso);

        // The phone number and courier name are read once at creation and not refreshed.
        SharedUtils sp = new SharedUtils(getApplicationContext());
        textCelular = findViewById(R.id.textCelular);
        textCelular.setText(sp.getNumCel());
        textEntregador = findViewById(R.id.textEntregador);
        textEntregador.setText(sp.getNomeEntregador());

        Button btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> finish());
    }

    private void sincronizarJob() {
        // Starts all background sync jobs. This screen only observes their effect through the
        // periodic counts.
        ServiceUtils.verificarTodosJobs(getApplicationContext());
    }

    // Inflate
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_pontos_pendentes, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.actionSincronizar) {
            if (Utils.isOnline(getApplicationContext())) {
                // Only starts the jobs; the counters update on the next scheduled poll or on
                // resume.
                sincronizarJob();
                msg("Forçando sincronias em background");
            } else {
                msg("Sem conexão com a internet!");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
