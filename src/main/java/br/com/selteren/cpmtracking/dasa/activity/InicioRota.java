/*
 * Starts a route: shows the route from the "rota" extra and the driver's name, collects odometer
 * and plate, and registers the start with the server. Sending needs GPS on and a network
 * connection before the confirmation dialog appears. confirmaInicio validates the fields and
 * starts location updates from BaseActivityGps; a Timer waits 6 seconds for a fix, then an
 * AsyncTask posts the data and reads idMov from the reply. A positive idMov saves the route, logs
 * the start location and opens Atividades; -1 opens InformarDataHora; anything else shows an
 * error. Leaving by back or with no route deletes all stored routes.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacao;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;
import br.com.selteren.cpmtracking.dasa.db.model.rota.RotaModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.old.InicioRotaDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InicioRota extends BaseActivityGps {

    private Rota rota;
    private SharedUtils sp;
    private EditText editOdometro, editPlaca;
    private String odometro, placa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_rota);
        setSupportActionBar(findViewById(R.id.my_toolbar));

        sp = new SharedUtils(getApplicationContext());
        // Assigns the field inherited from BaseActivityGps; startLocationUpdates relies on it.
        permissao = new PermissaoUtils(this);

        rota = (Rota) getIntent().getSerializableExtra("rota");

        // Without a route the screen cannot work; return stops inflateXml from dereferencing null.
        if (rota == null) {
            goTo();
            msg("Rota inválida!", true);
            return;
        }

        inflateXml();
    }

    @Override
    public void onBackPressed() {
        // The superclass call finishes the screen; goTo still wipes the stored routes and reopens
        // ListaRotas.
        super.onBackPressed();
        goTo();
    }

    private void goTo() {
        // Every stored route is deleted before returning; CLEAR_TOP with SINGLE_TOP reuses an
        // existing ListaRotas instance.
        RotaModel.deletarTodos(getApplicationContext());

        Intent intent = new Intent(InicioRota.this, ListaRotas.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void inflateXml() {
        editOdometro = findViewById(R.id.editOdometro);
        editPlaca = findViewById(R.id.editPlaca);

        TextView textNomeRota = findViewById(R.id.textNomeRota);
        textNomeRota.setText(rota.getRota());

        TextView textNomeEntregador = findViewById(R.id.textNomeMotorista);
        textNomeEntregador.setText(sp.getNomeEntregador());

        Button btnEnviar = findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(view -> acaoBtnEnviar());
    }

    public void acaoBtnEnviar() {
        Bundle args = new Bundle();
        args.putSerializable("rota", rota.getRota());

        // GPS is checked before the network, so the first failing check decides which message is
        // shown.
        if (!Utils.isLocationEnabled(getApplicationContext())) {
            msg("O GPS está desligado!");
            return;
        }

        if (Utils.isOnline(getApplicationContext())) {
            InicioRotaDialogFragment dialog = new InicioRotaDialogFragment();
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "Início Rota");
        } else {
            msg("Impossível iniciar rota. Sem conexão com a internet.");
        }
    }

    public void confirmaInicio() {
        // Stored in fields because IniciaRotaTask reads them later on a background thread.
        odometro = editOdometro.getText().toString().trim();
        placa = editPlaca.getText().toString().trim();

        boolean isOdometro = true, isPlaca;
        if (odometro.equals("")) {
            editOdometro.setError("Campo obrigatório");
            isOdometro = false;
        }

        // The plate is validated even when the odometer is empty, so both fields can show errors
        // at once.
        isPlaca = Utils.validaPlaca(placa);
        if (!isPlaca) {
            editPlaca.setError("Padrão de pláca inválido");
        }

        if (isOdometro && isPlaca) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {
        // The progress dialog opened here stays up until onPostExecute closes it.
        if (permissao.confereLocalizacao()) {
            progressDialog(InicioRota.this, "Sincronizando dados.");
            startLocation();
            timerGps = new Timer();
            // One-shot delay of 6000 ms that gives startLocation time to fill latitude and
            // longitude before sending.
            timerGps.schedule(new InicioTask(), 6000);
        } else {
            msg("GPS desligado ou fora de área!");
        }
    }

    class InicioTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer's thread; the timer is cancelled and the network work moves to the
            // AsyncTask pool.
            timerGps.cancel();
            new InicioRota.IniciaRotaTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
    }

    private class IniciaRotaTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String, String> dados = new HashMap<>();
                dados.put("idCel", String.valueOf(sp.getIdCel()));
                dados.put("idBase", String.valueOf(sp.getIdBase()));
                dados.put("numCel", sp.getNumCel());
                dados.put("odometro", odometro);
                dados.put("placa", placa);
                dados.put("idRota", String.valueOf(rota.getIdRota()));
                dados.put("entregador", sp.getNomeEntregador());
                // A missing fix is sent as an empty string rather than null.
                dados.put("latIni", latitude != null ? latitude : "");
                dados.put("lonIni", longitude != null ? longitude : "");
                // The same pipe-separated timestamp is sent to the server and saved as the route
                // start in iniciarRota.
                String dataHora = Utils.getDataHoraAtual("yyyy|MM|dd|HH|mm|ss");
                dados.put("dtHoraCel", dataHora + "");

                String response = NetUtils.performPostCall(getString(R.string.urlDominio) +
                        getString(R.string.pathMobile) + "inicioRota_v5.php", dados);

                JSONObject res = new JSONObject(response);

                // A positive idMov means success (passed as both of the first two arguments), -1
                // means the server rejected the phone's time, and 0 or any other value is a
                // generic error.
                if (res.getInt("idMov") > 0) {
                    sp.iniciarRota(res.getInt("idMov"), res.getInt("idMov"),
                            rota.getIdRota(), rota.getIdRotaPonto(), rota.getRota(), rota.getTipoOperacao(),
                            rota.getFolhaRotina(), rota.getCaixa(), odometro, dataHora, rota.getRotinaInsumo(),
                            rota.getRotinaBiologico(), rota.getRotinaAmostraPatologica());
                    return "ok";
                } else if (res.getInt("idMov") == -1) {
                    return "erroDtHora";
                } else {
                    return "erro";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return "erro";
        }

        @Override
        protected void onPostExecute(String result) {
            closeProgressDialog();

            if (result.equals("ok")) {
                msg("Dados enviados com sucesso. Rota iniciada.");
                final int idMov = sp.getIdMov();
                int tipoGps = Global.TP_LOCATION_API_GPS;

                // Falls back to the cached coordinates and tags the record as cache-sourced when
                // no fix arrived during the 6-second wait.
                if (latitude == null || longitude == null || latitude.equals("") || longitude.equals("")) {
                    latitude = sp.getLatCache();
                    longitude = sp.getLonCache();
                    tipoGps = Global.TP_LOCATION_CACHE_GPS;
                }

                // Uses the idMov just saved by iniciarRota, so the start location is tied to the
                // new route.
                HistoricoLocalizacaoModel.insere(getApplicationContext(), new HistoricoLocalizacao(latitude, longitude, idMov,
                        0, 0, Utils.getDataHoraAtual("ddMMyyyyHHmmss"), tipoGps));

                Intent intent = new Intent(InicioRota.this, Atividades.class);
                intent.putExtra("inicioRota", true);
                startActivity(intent);
                finish();
            } else if (result.equals("erroDtHora")) {
                startActivity(new Intent(InicioRota.this, InformarDataHora.class));
                finish();
            } else {
                // The screen stays open with its fields filled, so the user can send again.
                msg("Erro ao iniciar rota. Tente Novamente");
            }
        }
    }
}
