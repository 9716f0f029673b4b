/*
 * Unlocks the app by matching a typed password against couriers stored on the device, and manages
 * the bound location-updates service that route tracking depends on. onCreate binds
 * LocationUpdatesService, and the ServiceConnection publishes the bound instance in the static
 * mService. The start-of-work button, the post-login path and the permission result all call
 * requestLocationUpdates on it. A successful login either reopens an unfinished fleet checklist,
 * or records the courier, schedules background jobs and moves on to IndexApps or to the
 * start-of-work panel. A menu action downloads couriers and dedicated-operation settings from the
 * server in an AsyncTask. Two scroll views switch between the login form and the work-routine
 * panel.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.assistant.contadores.InfoImgPendentes;
import br.com.selteren.cpmtracking.dasa.assistant.contadores.InfoPontosPendentes;
import br.com.selteren.cpmtracking.dasa.assistant.controller.PontoEnderecoController;
import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.entregador.EntregadorModel;
import br.com.selteren.cpmtracking.dasa.gps.GpsUtils;
import br.com.selteren.cpmtracking.dasa.gps.LocationUpdatesService;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.activity.CheckListFrota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.utils.JsonUtils;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;

    /**
     * Public and static, so it is reachable outside this activity. It is null until
     * onServiceConnected runs and becomes null again after onServiceDisconnected.
     */
    public static LocationUpdatesService mService;

    private boolean mBound = false;
    /**
     * Assigned only in carregarRotinaTrabalho, so it reflects whether the service was running when
     * this activity was created. iniciarRotinaTrabalho uses it to skip requestLocationUpdates in
     * that case.
     */
    private boolean servicoAtivo = false;
    private MyReceiver myReceiver;

    private SharedUtils sp;

    private ScrollView scrollLogin;
    private ScrollView scrollRotinaTrabalho;
    private TextView textNumCel;
    private EditText textSenha;
    private Button btnInicioTrabalho;

    // Monitora o ciclo de vida do serviço, auxilia  na verificação do estado da
    // instancia do serviço
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LocationUpdatesService.LocalBinder binder = (LocationUpdatesService.LocalBinder) service;
            mService = binder.getService();
            // onStop checks this flag because unbindService on a connection that is not bound
            // throws IllegalArgumentException.
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this when the service's process goes away unexpectedly, not on
            // unbindService, so onStop clears mBound itself.
            mService = null;
            mBound = false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inflateToolbar();
        inflateXml();

        // Creates myReceiver here, before onResume registers it, so registration never sees a null
        // receiver.
        carregarRotinaTrabalho();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // sp is first set here, not in onCreate. logarUsuario and syncSenhas read it, which works
        // because user input and menu actions only arrive after onResume.
        sp = new SharedUtils(getApplicationContext());
        sp.showLogAll();

        textNumCel.setText(sp.getNumCel());

        getPendenciasSync();

        // Registration here must stay paired with the unregister in onPause, so the receiver is
        // active only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(myReceiver, new IntentFilter("com.google.android.gms.location.sample.locationupdatesforegroundservice.broadcast"));

        confereInternet();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myReceiver);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unbound the service; coming back binds it again, as carregarRotinaTrabalho did.
        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    private void inflateToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    private void getPendenciasSync() {
        // Both pending-item counters are refreshed on every resume, each given the view it
        // updates.
        InfoImgPendentes.getInstance(this, findViewById(R.id.textFotosPendentes)).run();
        InfoPontosPendentes.getInstance(this, findViewById(R.id.btnPontosPendentes)).run();
    }

    private void inflateXml() {
        textNumCel = findViewById(R.id.textNumCel);
        scrollLogin = findViewById(R.id.scrollLogin);
        scrollRotinaTrabalho = findViewById(R.id.scrollRotinaTrabalho);

        textSenha = findViewById(R.id.editSenha);
        // The listener returns logarUsuario's result, so the keyboard action is consumed only when
        // login succeeds. A false result leaves the default editor handling in place.
        textSenha.setOnEditorActionListener((v, actionId, event) -> logarUsuario());

        Button btnLogar = findViewById(R.id.btnLogin);
        btnLogar.setOnClickListener(v -> logarUsuario());

        btnInicioTrabalho = findViewById(R.id.btnInicioTrabalho);
        btnInicioTrabalho.setOnClickListener(v -> acaoBtnInicioTrabalho());
    }

    /**
     * A blank or whitespace-only password skips the database lookup entirely. When a courier
     * matches and an unfinished fleet checklist exists, the checklist screen opens without
     * registering the courier or starting jobs. Returns true only when a courier was found.
     */
    private boolean logarUsuario() {
        boolean conferirSenha = false;

        String textoSenha = textSenha.getText().toString().trim();

        Entregador entregador = null;
        if (!textoSenha.equals("")) {
            entregador = EntregadorModel.getEntregadorBySenha(getApplicationContext(), textoSenha);

            if (entregador != null)
                conferirSenha = true;
            else
                textSenha.setError("Usuário NÃO encontrado");
        } else {
            textSenha.setError("Preencha a senha corretamente.");
        }

        // Cleared on every attempt, successful or not, so a retry means typing the password again.
        textSenha.setText("");

        if (conferirSenha) {
            if (FormularioModel.getFormularioIniciado(getApplicationContext()) != null) {
                startActivity(new Intent(this, CheckListFrota.class));
            } else {
                // The courier is stored before jobs are scheduled and tracking starts.
                sp.registrarEntregador(entregador.getNome(), entregador.get_id());
                verificarJobService();
                iniciarRotinaTrabalho();
            }
            return true;
        }
        return false;
    }

    private void verificarJobService() {
        ServiceUtils.setAlarmeDados(getApplicationContext());
        ServiceUtils.verificarTodosJobs(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionSincronizar) {
            new SyncSenhasTask().execute();
            return true;
        } else if (id == R.id.actionLimparDados) {
            startActivity(new Intent(this, LimparDadosApp.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the AsyncTask worker thread. It posts idBase and idCelular to buscaSenhas.php and
     * returns "ok" when the whole response is processed, or "erro" on a JSONException. Local
     * points are deleted on every parsed response. Stored couriers are replaced only when
     * dadosEntregador passes JsonUtils.confereString; otherwise the existing ones stay. Each array
     * entry must carry idEntregador, entregador, senha and aplicativo. A missing key throws and
     * returns "erro", and entries inserted before it remain.
     */
    private String syncSenhas() {
        try {
            HashMap<String, String> jsonParams = new HashMap<>();
            jsonParams.put("idBase", String.valueOf(sp.getIdBase()));
            jsonParams.put("idCelular", String.valueOf(sp.getIdCel()));

            String json = NetUtils.performPostCall(getString(R.string.urlDominio) +
                    getString(R.string.pathMobile) + "buscaSenhas.php", jsonParams);

            JSONObject jsonObject = new JSONObject(json);

            sp.setDadosOperacaoDedicada(JsonUtils.getInt(jsonObject, "operacaoDedicada"),
                    JsonUtils.getInt(jsonObject, "idRotaDedicada"),
                    JsonUtils.getString(jsonObject, "rotaDedicada"));

            // Point data is removed before the courier block, whatever dadosEntregador contains.
            PontoEnderecoController.removeTodosPontos(getApplicationContext());
            PontoEnderecoDedicadaModel.deletar(getApplicationContext());

            if (JsonUtils.confereString(jsonObject, "dadosEntregador")) {
                EntregadorModel.deletarTodos(getApplicationContext());

                JSONArray jsonArray = jsonObject.getJSONArray("dadosEntregador");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    Entregador entregador = new Entregador();
                    entregador.set_id(obj.getInt("idEntregador"));
                    entregador.setNome(obj.getString("entregador"));
                    entregador.setSenha(obj.getString("senha"));
                    entregador.setAplicativo(obj.getString("aplicativo"));
                    EntregadorModel.inserir(getApplicationContext(), entregador);
                }
            }
            return "ok";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "erro";
    }

    /**
     * Called from onPostExecute on the main thread. Anything other than exactly "ok" is reported
     * as a sync error.
     */
    private void syncSenhas(String result) {
        closeProgressDialog();
        msg(result.equals("ok") ? "Dados sincronizados." : "Erro ao sincronizar. Tente Novamente!");
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, which
     * keeps the network call off the UI thread while the progress dialog is shown.
     */
    private class SyncSenhasTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog(Login.this, "Sincronizando Dados.");
        }

        @Override
        protected String doInBackground(String... strings) {
            return syncSenhas();
        }

        @Override
        protected void onPostExecute(String result) {
            syncSenhas(result);
        }
    }

    private void mostrarLogin() {
        scrollLogin.setVisibility(View.VISIBLE);
        scrollRotinaTrabalho.setVisibility(View.GONE);
    }

    private void mostrarRotinaTrabalho() {
        scrollLogin.setVisibility(View.GONE);
        scrollRotinaTrabalho.setVisibility(View.VISIBLE);
    }


    /**
     * Called only from onCreate. If tracking was already requested but fine location permission is
     * missing, it asks again. BIND_AUTO_CREATE creates the service if it is not running, so
     * mService becomes available asynchronously once the connection callback fires.
     */
    private void carregarRotinaTrabalho() {
        myReceiver = new MyReceiver();

        servicoAtivo = ServiceUtils.isMyServiceRunning(getApplicationContext(), LocationUpdatesService.class);

        // Restaura o estado de tracking do service caso já comece
        if (GpsUtils.requestingLocationUpdates(this) && !checkPermissions()) {
            requestPermissions();
        }

        bindService(new Intent(this, LocationUpdatesService.class), mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * If the tracking flag is set, location updates are requested unless the service was already
     * running at creation, IndexApps opens, and this screen resets to the login form. Otherwise
     * the work panel stays visible and verificaRotinaTrabalho decides whether the start button
     * shows.
     */
    private void iniciarRotinaTrabalho() {
        // Confere se o serviço já foi iniciado
        // Caso o cara tenha feito login e não quis começar a rota
        // O serviço não foi iniciado deste modo, vamos iniciar ele agora
        mostrarRotinaTrabalho();
        if (GpsUtils.requestingLocationUpdates(getApplicationContext())) {
            if (!servicoAtivo) {
                mService.requestLocationUpdates();
            }

            startActivity(new Intent(this, IndexApps.class));
            // Resets to the login form after launching IndexApps, so coming back to this activity
            // shows the password field again.
            mostrarLogin();
        } else {
            verificaRotinaTrabalho();
        }
    }

    /**
     * Without permission the first tap only asks for it. On grant, onRequestPermissionsResult
     * starts location updates but does not open IndexApps, so opening it takes a tap once
     * permission is held.
     */
    private void acaoBtnInicioTrabalho() {
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            mService.requestLocationUpdates();
            startActivity(new Intent(Login.this, IndexApps.class));
            mostrarLogin();
        }
    }

    private boolean checkPermissions() {
        return PackageManager.PERMISSION_GRANTED == ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                REQUEST_PERMISSIONS_REQUEST_CODE);
    }

    /**
     * Only code 34 is handled here; every other request code goes to PermissaoUtils.onPermissao.
     * An empty grantResults array means the request was interrupted. A denial shows the
     * explanation and PermissaoUtils' dialog for "Localização".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissaoUtils p = new PermissaoUtils(this);

        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length == 0) {
                // Request interrupted: Android hands back empty arrays, and nothing was decided.
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mService.requestLocationUpdates();
            } else {
                msg(getResources().getString(R.string.permission_denied_explanation));
                p.dialogPermission("Localização");
            }
        } else {
            p.onPermissao(requestCode, grantResults);
        }
    }

    public void verificaRotinaTrabalho() {
        // The start button is hidden while the tracking flag is set and shown otherwise.
        btnInicioTrabalho.setVisibility(GpsUtils.requestingLocationUpdates(this) ? View.GONE : View.VISIBLE);
    }

    private static class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

}
