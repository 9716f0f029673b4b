/*
 * Ends a home-service visit. The user enters an observation and a quantity and confirms; the
 * record is then stamped with an end time and status, saved, and given about six seconds to
 * collect a location fix. A Timer task then saves the record again with the fix, or with the
 * cached position, shows a toast through the main-thread handler, checks jobs and closes the
 * activity. The Google API client connects in onStart and disconnects in onStop, and onConnected
 * builds the request. pontoAtendimento is changed by the UI, by the location callback and by the
 * Timer thread.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog.FimPontoAtendimentorDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.Timer;
import java.util.TimerTask;

public class FimPontoAtendimento extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Both are 2000 ms, so the 6000 ms wait allows about three fixes, each overwriting the
     * previous coordinates.
     */
    private static final long UPDATE_INTERVAL = 2000;
    private static final long FASTEST_INTERVAL = 2000;

    private SharedUtils sp;
    private PermissaoUtils permissao;
    private PontoAtendimento pontoAtendimento;
    private EditText editObservacao, editQtdeAtendimento;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Timer timer;
    private ProgressDialog dialog;

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler uses the
     * main looper. This lets the Timer thread show the toast; the message content is ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(),"Atendimento finalizado com sucesso.",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fim_ponto_atendimento);

        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        // Must be supplied in the intent, since every step later dereferences it.
        pontoAtendimento = (PontoAtendimento) getIntent().getSerializableExtra("pontoAtendimento");

        inflateXml();
        // Only builds the client; the connection is made in onStart.
        getGoogleApi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Runs from onConnected, so mLocationRequest stays null until a connection succeeds, and each
     * reconnect replaces it.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdatesSaidaAtendimento() {
        String dataHora = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        pontoAtendimento.setHorarioFim(dataHora);
        pontoAtendimento.setSituacao(100);

        // Without location permission, nothing is saved here and no progress dialog appears, but
        // the timed task below still saves the record with the cached position.
        if(permissao.confereLocalizacao()) {
            // Without a connection (not made yet, or failed) there is no mLocationRequest and no fix
            // is asked for; FimAtendimentoTask then takes the cached position.
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            // Indeterminate and non-cancelable, so input is blocked until FimAtendimentoTask
            // dismisses it.
            dialog = ProgressDialog.show(this, "Aguarde", "Sincronizando dados.", true, false);

            // This first save stores the end time and status before any coordinates exist.
            PontoAtendimentoModel.atualizar(getApplicationContext(), this.pontoAtendimento);
        }

        // Gives the location updates time to arrive before saving
        timer = new Timer();
        // Runs once, on the Timer's background thread.
        timer.schedule(new FimAtendimentoTask(), 6000);
    }

    private void inflateXml(){
        setSupportActionBar(findViewById(R.id.toolbar));
        editObservacao = findViewById(R.id.editObservacao);
        editQtdeAtendimento = findViewById(R.id.editQtdeAtendimento);
        Button btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setOnClickListener(view -> acaoBtnFinalizar());
    }

    /**
     * The observation is copied before validation, so it is set even when the quantity is
     * rejected.
     */
    private void acaoBtnFinalizar() {
        pontoAtendimento.setObservacao(editObservacao.getText().toString());

        if(editQtdeAtendimento.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "A quantidade deve ser preenchida.", Toast.LENGTH_LONG).show();
        } else {
            int qtde = Integer.parseInt(editQtdeAtendimento.getText().toString());

            // Zero is accepted and only negative values are rejected.
            if(qtde >= 0) {
                pontoAtendimento.setQtdeAtendimento(qtde);
                // Only asks for confirmation; the save starts when confirmaFimAtendimento is
                // called.
                FimPontoAtendimentorDialogFragment confirm = new FimPontoAtendimentorDialogFragment();
                confirm.show(getSupportFragmentManager(), "Confirmar Finalização de atendimento");
            } else {
                Toast.makeText(getApplicationContext(), "A quantidade não pode ser inferior a 0", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void getGoogleApi() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    public void confirmaFimAtendimento() {
        startLocationUpdatesSaidaAtendimento();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) { }

    /**
     * Each fix overwrites the last, so the latest one before the task runs is the one saved,
     * stored as String.valueOf of the double.
     */
    @Override
    public void onLocationChanged(Location location) {
        pontoAtendimento.setLatitudeFim(String.valueOf(location.getLatitude()));
        pontoAtendimento.setLongitudeFim(String.valueOf(location.getLongitude()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissao.onPermissao(requestCode, grantResults);
    }

    class FimAtendimentoTask extends TimerTask {

        @Override
        public void run() {
            // Ends the Timer thread after this single run.
            timer.cancel();
            if(dialog != null)
                dialog.dismiss();

            // Falls back to the cached position when no location arrived
            if(pontoAtendimento.getLatitudeFim() == null ||
                    pontoAtendimento.getLongitudeFim() == null ||
                    pontoAtendimento.getLatitudeFim().equals("") ||
                    pontoAtendimento.getLongitudeFim().equals("")) {

                // The cache timestamp is set only on this fallback path, so dtPosicaoCacheFim
                // marks a cached position.
                pontoAtendimento.setLatitudeFim(sp.getLatCache());
                pontoAtendimento.setLongitudeFim(sp.getLonCache());
                pontoAtendimento.setDtPosicaoCacheFim(sp.getDtPosicaoCache());
            }

            // Second save, now carrying the end coordinates.
            PontoAtendimentoModel.atualizar(FimPontoAtendimento.this, pontoAtendimento);
            // Disconnecting also stops the location updates requested earlier.
            mGoogleApiClient.disconnect();

            mHandler.obtainMessage(1).sendToTarget();

            ServiceUtils.verificarJobsDomiciliar(getApplicationContext());
            finish();
        }
    }
}
