/*
 * Lets a driver start a home-visit route by entering the odometer reading and a vehicle plate,
 * then captures a start position and registers the route with the server. A valid form creates a
 * fresh RotaDomiciliar and shows a confirmation dialog, and capture begins only when
 * confirmaInicioRota is called. It fills in arrival time, operation id and driver data, then opens
 * a 6-second window in which fused-location fixes write the start coordinates. When the window
 * closes, InicioRotaTask falls back to the cached position if needed and launches IniciarRotaTask.
 * That task posts the route and, on success, saves it locally with the server's idMov and closes
 * the screen.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog.InicioRotaDomiciliarDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InicioRotaDomiciliar extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private EditText editOdometro;
    private EditText editPlaca;
    /**
     * Created only after the form passes validation; location callbacks, both tasks and the POST
     * all read or write this same instance.
     */
    private RotaDomiciliar rotaDomiciliar;
    private SharedUtils sp;
    private Timer timer;
    private ProgressDialog dialog;
    /**
     * Kept from the form so that the background POST can send the plate the user typed.
     */
    private String placa;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private PermissaoUtils permissao;
    /**
     * Both intervals are 2000 ms, so during the 6-second window up to about three fixes can
     * arrive.
     */
    private static final long UPDATE_INTERVAL = 1000 * 2;
    private static final long FASTEST_INTERVAL = 1000 * 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_rota_domiciliar);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        inflateXml();

        // The client must be built here because onStart connects it right after onCreate.
        getGoogleApi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On success onConnected builds mLocationRequest, so no location request exists before the
        // connection is made.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Runs on the AsyncTask worker thread and returns "ok" only when the response JSON has idMov
     * greater than zero. For example, {"idMov":57} stores 57 on the route and gives "ok", while
     * {"idMov":0} gives "erro". A body that is not JSON, or that lacks idMov, throws JSONException
     * and also yields "erro".
     */
    private String iniciarRota() {
        String retorno = "erro";

        try {
            HashMap<String, String> parametros = new HashMap<>();
            parametros.put("numCel", sp.getNumCel());
            parametros.put("idCel", String.valueOf(sp.getIdCel()));
            parametros.put("idBase", String.valueOf(sp.getIdBase()));

            parametros.put("idEntregador", String.valueOf(rotaDomiciliar.getIdEntregador()));
            parametros.put("nomeEntregador", rotaDomiciliar.getNomeEntregador());
            // The operation id sent is the stored operacaoMobile with the record's _id appended.
            parametros.put("operacaoMobile", rotaDomiciliar.getOperacaoMobile() + rotaDomiciliar.get_id());

            parametros.put("dtChegada", rotaDomiciliar.getHorarioChegada());
            parametros.put("dtSaida", rotaDomiciliar.getHorarioFim());
            parametros.put("latIni", rotaDomiciliar.getLatitudeInicio());
            parametros.put("lonIni", rotaDomiciliar.getLongitudeInicio());
            parametros.put("dtPosicaoCacheInicio", rotaDomiciliar.getDtPosicaoCacheInicio());
            parametros.put("situacao", String.valueOf(rotaDomiciliar.getSituacao()));
            parametros.put("odoIni", rotaDomiciliar.getOdometroInicio());
            parametros.put("placa", placa);

            // The endpoint is the domain and mobile-path string resources followed by the script
            // name.
            String url = getString(R.string.urlDominio) + getString(R.string.pathMobile) + "inicioMovDomiciliar.php";
            String result = NetUtils.performPostCall(url, parametros);

            JSONObject jo = new JSONObject(result);
            int codigo = jo.getInt("idMov");

            if (codigo > 0) {
                rotaDomiciliar.setIdMov(jo.getInt("idMov"));
                retorno = "ok";
            } else
                retorno = "erro";

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retorno;
    }

    /**
     * Runs on the UI thread via onPostExecute. On "ok" the route, now holding idMov, is stored
     * locally and the activity finishes. Otherwise the form stays open so the user can press send
     * again.
     */
    private void iniciarRota(String retorno) {
        dialog.dismiss();
        if (retorno.equals("ok")) {
            Toast.makeText(getApplicationContext(), "Dados enviados com sucesso. Rota iniciada.", Toast.LENGTH_LONG).show();
            RotaDomiciliarModel.inserir(getApplicationContext(), rotaDomiciliar);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Erro ao iniciar rota. Tente Novamente", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * If the location permission check fails, nothing happens here: no progress dialog, no route
     * fields set and no timer.
     */
    protected void startLocationUpdatesChegada() {
        if (permissao.confereLocalizacao()) {
            // Without a connection (not made yet, or failed) no fix is asked for; the timer's task
            // then takes the cached position.
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);

            // The dialog is indeterminate and cannot be cancelled, so it blocks the screen until
            // InicioRotaTask dismisses it.
            dialog = ProgressDialog.show(InicioRotaDomiciliar.this, "Aguarde", "Sincronizando dados.", true, false);
            String data = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            // The operation id is the current time as ddMMyyyyHHmmss, then "_", then the phone
            // number from SharedUtils.
            String operacaoMobile = data + "_" + sp.getNumCel();
            rotaDomiciliar.setHorarioChegada(data);
            rotaDomiciliar.setOperacaoMobile(operacaoMobile);
            rotaDomiciliar.setIdEntregador(sp.getIdEntregador());
            rotaDomiciliar.setNomeEntregador(sp.getNomeEntregador());
            rotaDomiciliar.setSituacao(1);

            timer = new Timer();
            // One-shot task after 6000 ms; any fix arriving before then via onLocationChanged
            // becomes the start position.
            timer.schedule(new InicioRotaTask(), 6000L);
        }
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        editOdometro = findViewById(R.id.editOdometro);
        editPlaca = findViewById(R.id.editPlaca);
        TextView textNomeMotorista = findViewById(R.id.textNomeMotorista);
        textNomeMotorista.setText(sp.getNomeEntregador());
        Button btnEnviar = findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(view -> acaoBtnEnviar());
    }

    /**
     * Both checks always run, so an empty odometer and a bad plate can show errors at the same
     * time. Only when both pass does a new RotaDomiciliar replace any earlier one.
     */
    private void acaoBtnEnviar() {
        String odometro = editOdometro.getText().toString();
        placa = editPlaca.getText().toString();

        boolean camposPreenchidos = true;
        boolean campoValidado = true;

        // Only an exactly empty string is rejected; spaces pass this check.
        if (odometro.equals("")) {
            editOdometro.setError("Campo obrigatório");
            camposPreenchidos = false;
        }

        if (Utils.validaPlaca(placa) == false) {
            editPlaca.setError("Padrão de pláca inválido");
            campoValidado = false;
        }

        if (camposPreenchidos == true && campoValidado == true) {
            rotaDomiciliar = new RotaDomiciliar();
            rotaDomiciliar.setOdometroInicio(editOdometro.getText().toString());
            InicioRotaDomiciliarDialogFragment dialogFragment = new InicioRotaDomiciliarDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "Confirmar Ínicio Rota");
        }
    }

    // Após o tempo de espera pelo GPS, usa a última posição em cache se nenhuma foi obtida
    class InicioRotaTask extends TimerTask {

        @Override
        public void run() {
            // Cancelling releases the timer's thread, since this task is the only one scheduled on
            // it.
            timer.cancel();
            dialog.dismiss();
            // Coordinates that are null or empty mean no fix arrived in time. In that case the
            // cached coordinates and their cache timestamp are used instead. A real fix leaves
            // dtPosicaoCacheInicio unset.
            if (rotaDomiciliar.getLatitudeInicio() == null || rotaDomiciliar.getLongitudeInicio() == null || rotaDomiciliar.getLatitudeInicio().equals("") || rotaDomiciliar.getLongitudeInicio().equals("")) {
                rotaDomiciliar.setLatitudeInicio(sp.getLatCache());
                rotaDomiciliar.setLongitudeInicio(sp.getLonCache());
                rotaDomiciliar.setDtPosicaoCacheInicio(sp.getDtPosicaoCache());
            }
            new IniciarRotaTask().execute();
        }
    }

    /**
     * GPS
     **/
    private void getGoogleApi() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Public entry point that starts position capture and the timed send for the route built in
     * acaoBtnEnviar.
     */
    public void confirmaInicioRota() {
        startLocationUpdatesChegada();
    }

    @Override
    public void onConnected(Bundle bundle) {
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the previous one, so the last fix before the timer fires is the one
        // sent.
        rotaDomiciliar.setLatitudeInicio(String.valueOf(location.getLatitude()));
        rotaDomiciliar.setLongitudeInicio(String.valueOf(location.getLongitude()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissoes[], int[] grantResults) {
        permissao.onPermissao(requestCode, grantResults);
    }

    /**
     * Keeps the network POST off the main thread and hands its "ok"/"erro" result back to the UI
     * thread.
     */
    private class IniciarRotaTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            return iniciarRota();
        }

        @Override
        protected void onPostExecute(String s) {
            iniciarRota(s);
        }
    }
}
