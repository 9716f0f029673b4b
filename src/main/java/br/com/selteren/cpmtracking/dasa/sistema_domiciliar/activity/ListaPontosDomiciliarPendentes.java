/*
 * Waits for a finished home-visit operation to finish syncing by repeatedly checking local
 * storage. atualizaContador counts points with situation 100 and, when none remain, checks for
 * finished routes still stored. It then shows one of three states: a pending count, a waiting
 * message, or a final message with an OK button. While work remains it schedules itself again
 * after 10 seconds on the shared Timer and stops in the final state. The timer is cancelled in
 * onStop and rebuilt in onRestart.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows how many home-visit points are still pending and polls every 10 s until no point and no
 * finished route (situacao 100 or 101) remain.
 */
public class ListaPontosDomiciliarPendentes extends AppCompatActivity {
    private TextView textQtdePontos;
    private TextView textInfo;
    private TextView textEntregador;
    private TextView textCelular;

    private Button btnOk;
    /**
     * A cancelled java.util.Timer rejects new tasks, so onRestart must create a new one before
     * polling again.
     */
    private Timer timer;
    private List<PontoAtendimento> pontosAtendimento;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pontos_domiciliar_pendentes);
        timer = new Timer();
        inflateXml();
        // Background sync jobs are requested as soon as the screen opens, before the first count.
        ServiceUtils.verificarJobsDomiciliar(getApplicationContext());
        atualizaContador();
    }

    @Override
    protected void onStop() {
        super.onStop();
        fecharAgenda();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        timer = new Timer();
        atualizaContador();
    }

    /**
     * Example: 3 pending points shows "3" and polls again in 10 s. 0 points with a finished route
     * still stored shows the waiting text and polls again. 0 points and no such route shows the OK
     * button and stops the timer.
     */
    public void atualizaContador() {
        pontosAtendimento = PontoAtendimentoModel.listaPontosAtendimentoBySituacao(this, 100);

        if (pontosAtendimento.size() == 0) {
            List<RotaDomiciliar> rota = RotaDomiciliarModel.listaRotasFinalizados(this);
            if (rota.size() > 0) {
                textInfo.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.GONE);
                textQtdePontos.setVisibility(View.GONE);
                textInfo.setText("Enviando finalização da rota. Aguarde para prosseguir.");
                Toast.makeText(getApplicationContext(), "Transmitindo informações.", Toast.LENGTH_SHORT).show();
                agendar();
            } else {
                textInfo.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.VISIBLE);
                textQtdePontos.setVisibility(View.GONE);
                textInfo.setText("Todos os atendimentos da operação Domiciliar foram sincronizados.\n\n A partir deste momento você pode desligar o celular ou iniciar uma nova rota.");
                fecharAgenda();
            }
        } else {
            textInfo.setVisibility(View.GONE);
            btnOk.setVisibility(View.GONE);
            textQtdePontos.setVisibility(View.VISIBLE);
            textQtdePontos.setText(pontosAtendimento.size() + "");
            Toast.makeText(getApplicationContext(), "Transmitindo informações.", Toast.LENGTH_SHORT).show();
            agendar();
        }
    }

    /**
     * Schedules a single run 10000 ms ahead; continuous polling comes from atualizaContador
     * calling this again each time. Scheduling on a cancelled timer throws, which is caught and
     * only logged.
     */
    private void agendar() {
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // The timer runs on its own thread, so the view updates in atualizaContador
                    // are posted to the UI thread.
                    runOnUiThread(() -> atualizaContador());
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also called from the all-synced state, so a later onStop cancels an already cancelled timer,
     * which has no effect.
     */
    private void fecharAgenda() {
        if (timer != null) {
            Log.d("AGENDAR", "stop: ListaPontosPendentes");
            timer.cancel();
        }
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        textQtdePontos = findViewById(R.id.textQtdePontos);
        textInfo = findViewById(R.id.textInfo);
        btnOk = findViewById(R.id.btnOk);
        btnOk.setOnClickListener(view -> finish());

        SharedUtils sp = new SharedUtils(getApplicationContext());

        textCelular = findViewById(R.id.textCelular);
        textCelular.setText(sp.getNumCel());

        textEntregador = findViewById(R.id.textEntregador);
        textEntregador.setText(sp.getNomeEntregador());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pontos_pendentes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only re-requests the background jobs; the displayed count changes at the next scheduled
        // poll.
        if (item.getItemId() == R.id.actionSincronizar) {
            ServiceUtils.verificarJobsDomiciliar(getApplicationContext());
            Toast.makeText(getApplicationContext(), "Forçando sincronias em background", Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
