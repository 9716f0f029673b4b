/*
 * Home screen of a home-visit route: it reads the open route and the open service point from local
 * storage, enables the buttons that fit that state, and sends each button to its next screen.
 * Starting a route first posts a version check to the server on a background task. A newer version
 * either goes to DownloadActivity on Android Q and up, or is downloaded here into app storage with
 * a progress notification before AtualizarApp opens. Starting a service point saves a record with
 * the arrival time, lets fused location fixes overwrite its start coordinates, and after six
 * seconds falls back to the cached position and reloads the buttons. The Google API client is
 * built in onCreate, connected in onStart and disconnected in onStop.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.DialogFragment;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.download.AtualizarApp;
import br.com.selteren.cpmtracking.dasa.download.DownloadActivity;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento.PontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog.InicioPontoAtendimentoDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.NetUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexDomiciliar extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private SharedUtils sp;
    /**
     * Holds the open service point (situação 1) or a new empty bean; carregarDados replaces it,
     * while the start-of-service flow fills it, inserts it and then updates the same row from
     * location fixes or the timer task.
     */
    private PontoAtendimento pontoAtendimento;
    private RotaDomiciliar rotaDomiciliar;
    private PermissaoUtils permissao;
    /**
     * Both intervals are 2000 ms, so the fused provider is asked for a fix every two seconds and
     * no faster.
     */
    private static final long UPDATE_INTERVAL = 2000;
    private static final long FASTEST_INTERVAL = 2000;
    /**
     * Built only in onConnected, so it stays null until the client has connected at least once.
     */
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private ProgressDialog dialog;
    /**
     * Set by checaVersao() on the worker thread and read afterwards on the UI thread; when the
     * reply has no usable "dados" they keep their earlier values (0 and null on the first check).
     */
    private int versaoApk;
    private String urlApk;
    /**
     * A new one-shot timer is created for each start of service, and its task cancels it when it
     * runs.
     */
    private Timer timer;

    //Layout
    private Button btnPendencia;
    private Button btnIniciarRota;
    private Button btnIniciarAtendimento;
    private Button btnFinalizarAtendimento;
    private Button btnFinalizarRota;
    private ProgressBar mProgressBar;
    private TextView textDownload;

    // Notification
    private NotificationManagerCompat notificationManager;

    /**
     * A handler created as an activity field is bound to the main looper, so carregarDados, which
     * touches views, runs on the UI thread when the timer task posts here; any message triggers a
     * reload and its content is ignored.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            carregarDados();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_domiciliar);

        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        notificationManager = NotificationManagerCompat.from(this);

        inflateXml();
        // On API 24 and up this turns off the StrictMode check on exposed file URIs before any APK
        // download.
        confereVersao(Build.VERSION_CODES.N);
        getGoogleApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume makes the buttons match what the finish screens saved after
        // returning from them.
        carregarDados();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting here and disconnecting in onStop ties location access to the visible lifetime
        // of the screen.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Chooses the buttons from two lookups: open route and open point gives only Finalizar
     * atendimento; open route without an open point gives Finalizar rota and Iniciar atendimento;
     * no open route gives only Iniciar rota. The Pendência button is never changed here.
     */
    private void carregarDados() {
        List<RotaDomiciliar> lstRota = RotaDomiciliarModel.listaRotasBySituacao(getApplicationContext(), 1);
        // If several routes are open, only the first in the returned list is used.
        rotaDomiciliar = lstRota.size() == 0 ? new RotaDomiciliar() : lstRota.get(0);

        List<PontoAtendimento> lstPontoAtendimento = PontoAtendimentoModel.listaPontosAtendimentoBySituacao(this, 1);
        pontoAtendimento = lstPontoAtendimento.size() == 0 ? new PontoAtendimento() : lstPontoAtendimento.get(0);

        // Example: route situação 1 and point situação 0 gives mostrarBtnXml(false, true, true,
        // false), so Finalizar rota and Iniciar atendimento are enabled.
        if (rotaDomiciliar.getSituacao() == 1) {
            if (pontoAtendimento.getSituacao() == 1) {
                mostrarBtnXml(false, false, false, true);
            } else {
                mostrarBtnXml(false, true, true, false);
            }
        } else {
            mostrarBtnXml(true, false, false, false);
        }
    }

    /**
     * Runs on the AsyncTask worker thread and posts the app key, control version, app version and
     * device id to buscaVersao.php. Only a JSONException yields "erro"; a reply without "dados",
     * or with an empty one, still returns "ok" and leaves versaoApk unchanged.
     */
    private String checaVersao() {
        String resposta = "ok";
        HashMap<String, String> mapPost = new HashMap<>();
        mapPost.put("chave", getString(R.string.chaveApp));
        mapPost.put("versaoControle", getString(R.string.versaoAtual));
        mapPost.put("versaoApp", getString(R.string.versaoApp));
        mapPost.put("idCel", String.valueOf(sp.getIdCel()));

        try {
            String strResposta = NetUtils.performPostCall(getString(R.string.urlDominio) + getString(R.string.pathMobile) + "buscaVersao.php", mapPost);
            JSONObject jObject = new JSONObject(strResposta);
            // "dados" carries a nested JSON text, so it is parsed a second time to read
            // ultimaVersao and urlVersao.
            if (jObject.has("dados")) {
                if (!jObject.getString("dados").equals("")) {
                    jObject = new JSONObject(jObject.getString("dados"));
                    versaoApk = jObject.getInt("ultimaVersao");
                    urlApk = jObject.getString("urlVersao");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "erro";
        }

        return resposta;
    }

    private void checaVersao(String resposta) {
        // Runs on the UI thread from onPostExecute and closes the progress dialog opened in
        // onPreExecute before acting on the result.
        dialog.dismiss();

        if (resposta.equals("ok")) {
            // Example: server version 12 against local versaoAtual 11 starts the update, while 11
            // or lower opens InicioRotaDomiciliar so the route can begin.
            int versaoApp = Integer.parseInt(getString(R.string.versaoAtual));

            if (versaoApk > versaoApp) {
                Toast.makeText(this, "Nova versão encontrada.", Toast.LENGTH_SHORT).show();

                // From Android Q the URL is handed to DownloadActivity and this screen closes;
                // older versions delete any earlier file and download it here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startActivity(new Intent(this, DownloadActivity.class).putExtra("apkUrl", urlApk));
                    finish();
                } else {
                    /**
                     * Deletando arquivo antes do download
                     * */
                    File file = new File(getFilesDir(), Global.FILE_DOWNLOAD);
                    if (file.exists()) {
                        file.delete();
                    }

                    /**
                     * Chamando execute DownloadTask.
                     * */
                    new DownloadTask().execute();
                }
            } else {
                startActivity(new Intent(this, InicioRotaDomiciliar.class));
            }
        } else {
            Toast.makeText(getApplicationContext(), "Erro ao verificar informações. Tente Novamente",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Atualizando o APP
     * */
    private String atualizaApp() {
        // Runs on the worker thread: a GET on urlApk streamed in 1024-byte chunks into
        // Global.FILE_DOWNLOAD under the app's files directory. Any exception is logged and turned
        // into "erro".
        try {
            URL url = new URL(urlApk);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.connect();

            /**
             * Salve o arquivo em file.apk, na pasta do app
             * */
            File PATH = getFilesDir();
            PATH.mkdirs();
            File file = new File(PATH, Global.FILE_DOWNLOAD);
            if (file.exists()) {
                file.delete();
            }

            // Try-with-resources closes both the file and the network stream, even when the copy
            // fails midway.
            try (FileOutputStream fos = new FileOutputStream(file); InputStream is = c.getInputStream()) {
                byte[] buffer = new byte[1024];
                int len1 = 0;

                // read returns -1 at end of stream, and only the len1 bytes actually read are
                // written, so a short last chunk adds no stale bytes.
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);
                }
            }

            return "ok";
        } catch (Exception e) {
            Log.e("UpdateAPP", "Update error! " + e.getMessage());
            return "erro";
        }
    }

    private void atualizaApp(String resposta) {
        // Success replaces the progress notification, brings the buttons back and opens
        // AtualizarApp; failure removes notification 1. The screen finishes in both cases.
        if (resposta.equals("ok")) {
            sendDownloadFinishedNotification();
            loadDownloadXml(false);
            Toast.makeText(getApplicationContext(), "Download concluído.", Toast.LENGTH_LONG).show();
            startActivity(new Intent(this, AtualizarApp.class));
        } else {
            notificationManager.cancel(1);
            Toast.makeText(getApplicationContext(), "Erro ao realizar download. Tente novamente.",
                    Toast.LENGTH_LONG).show();
        }

        finish();
    }

    public void sendDownloadNotification() {
        // On API 26 and up a notification is only shown if a channel with this id is registered.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_atualizacao")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Atualização: LogCare - Dasa")
                .setContentText("Download em andamento")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(100, 0, true);

        // Both download notifications use id 1, so the finished one replaces the in-progress one
        // instead of adding a second.
        notificationManager.notify(1, builder.build());
    }

    public void sendDownloadFinishedNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "channel_atualizacao")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Atualização: LogCare - Dasa")
                .setContentText("Download concluído")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setProgress(0, 0, false);

        // setProgress(0, 0, false) removes the progress bar from the notification.
        notificationManager.notify(1, builder.build());
    }

    private class ChecaVersaoTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // The last argument makes this dialog cancelable, unlike the one shown while starting
            // a service point.
            dialog = ProgressDialog.show(IndexDomiciliar.this, "Aguarde...", "Verificando versão.", true, true);
        }

        @Override
        protected String doInBackground(String... params) {
            return checaVersao();
        }

        @Override
        protected void onPostExecute(String resultado) {
            checaVersao(resultado);
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download starts, hiding the buttons so no other
            // action begins meanwhile.
            sendDownloadNotification();
            loadDownloadXml(true);
        }

        @Override
        protected String doInBackground(String... arg0) {
            return atualizaApp();
        }
        @Override
        protected void onPostExecute(String resultado) {
            atualizaApp(resultado);
        }
    }

    private void getGoogleApi() {
        // Registers this activity for connection and failure callbacks; no connection is made
        // until onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Public entry point for starting a service point; it only forwards to the location flow.
     */
    public void confirmaInicioAtendimento() {
        startLocationUpdatesChegadaAtendimento();
    }

    protected void createLocationRequest() {
        // Rebuilt on every successful connection, so each reconnection from onStart gets a fresh
        // request.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    protected void startLocationUpdatesChegadaAtendimento() {
        // When the permission check fails nothing happens: no dialog, no record and no timer.
        if (permissao.confereLocalizacao()) {
            dialog = ProgressDialog.show(this, "Aguarde", "Sincronizando dados.", true,
                    false);

            // Without a connection (not made yet, or failed) no fix is asked for; the timer's task
            // then takes the cached position.
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);

            String horario = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            // The point takes its route id, mobile operation and movement id from the open route,
            // and the courier's id and name from stored preferences.
            pontoAtendimento.setIdRotaDomiciliar(rotaDomiciliar.get_id());
            pontoAtendimento.setHorarioChegada(horario);
            pontoAtendimento.setSituacao(1);
            pontoAtendimento.setOperacaoMobile(rotaDomiciliar.getOperacaoMobile());
            pontoAtendimento.setIdEntregador(sp.getIdEntregador());
            pontoAtendimento.setNomeEntregador(sp.getNomeEntregador());
            pontoAtendimento.setIdMov(rotaDomiciliar.getIdMov());

            // The record is inserted before any fix arrives so that onLocationChanged and the
            // timer task update this row; the returned long row id is narrowed to int.
            long idPontoAtendimento = PontoAtendimentoModel.inserir(this, pontoAtendimento);
            pontoAtendimento.set_id((int) idPontoAtendimento);

            timer = new Timer();
            // The task runs once after 6000 ms, which is how long fixes can arrive before the
            // fallback check.
            timer.schedule(new InicioAtendimentoTask(), 6000);
        }
    }

    /**
     * Runs on the Timer's own background thread; cancelling the timer first ends that thread once
     * this run finishes.
     */
    class InicioAtendimentoTask extends TimerTask {
        @Override
        public void run() {
            timer.cancel();
            dialog.dismiss();

            // A missing or empty start coordinate means no fix was saved in time, so the cached
            // position and its timestamp are used instead; the timestamp is set only on this path.
            if (pontoAtendimento.getLatitudeInicio() == null
                    || pontoAtendimento.getLongitudeInicio() == null
                    || pontoAtendimento.getLatitudeInicio().equals("")
                    || pontoAtendimento.getLongitudeInicio().equals(""))
            {
                pontoAtendimento.setLatitudeInicio(sp.getLatCache());
                pontoAtendimento.setLongitudeInicio(sp.getLonCache());
                pontoAtendimento.setDtPosicaoCacheInicio(sp.getDtPosicaoCache());
                PontoAtendimentoModel.atualizar(getApplicationContext(), pontoAtendimento);
            }
            // Disconnecting the client ends the location updates; the message then moves the
            // button reload onto the main thread.
            mGoogleApiClient.disconnect();
            mHandler.obtainMessage(1).sendToTarget();
        }
    }

    ///
    /// LOCATION
    ///

    @Override
    public void onConnected(Bundle bundle) {
        // Only the request is prepared here; updates are asked for later, when a service point
        // starts.
        createLocationRequest();
    }

    @Override
    public void onConnectionSuspended(int i) {}

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {}

    @Override
    public void onLocationChanged(Location location) {
        // Each fix overwrites the start coordinates and saves the row again, so the last fix
        // before the disconnect is kept.
        pontoAtendimento.setLatitudeInicio(String.valueOf(location.getLatitude()));
        pontoAtendimento.setLongitudeInicio(String.valueOf(location.getLongitude()));
        PontoAtendimentoModel.atualizar(getApplicationContext(), pontoAtendimento);
    }

    /**
     * The StrictMode method is looked up and invoked by reflection; if that fails the error is
     * only printed and startup goes on.
     */
    private void confereVersao(int sdkVersion) {
        // Download do apk, erro da versão 24 pra frente
        if(Build.VERSION.SDK_INT >= sdkVersion) {
            try{
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    ///
    /// XML
    ///

    private void inflateXml() {
        // Binds the toolbar, the five buttons and the download views, and wires each button to its
        // action method.
        Toolbar toolbar = findViewById(R.id.tb_IndexDomiciliar);
        setSupportActionBar(toolbar);

        btnPendencia = findViewById(R.id.btnPendencia);
        btnIniciarRota = findViewById(R.id.btnIniciarRota);
        btnIniciarAtendimento = findViewById(R.id.btnIniciarAtendimento);
        btnFinalizarAtendimento = findViewById(R.id.btnFinalizarAtendimento);
        btnFinalizarRota = findViewById(R.id.btnFinalizarRota);
        mProgressBar = findViewById(R.id.mProgressBar);
        textDownload = findViewById(R.id.textDownload);

        btnPendencia.setOnClickListener(v -> acaoBtnPendencia());
        btnIniciarRota.setOnClickListener(v -> acaoBtnIniciarRota());
        btnIniciarAtendimento.setOnClickListener(v -> acaoBtnIniciarAtendimento());
        btnFinalizarAtendimento.setOnClickListener(v -> acaoBtnFinalizarAtendimento());
        btnFinalizarRota.setOnClickListener(v -> acaoBtnFinalizarRota());
    }

    private void acaoBtnPendencia() {
        startActivity(new Intent(this, ListaPontosDomiciliarPendentes.class));
    }

    private void acaoBtnIniciarRota() {
        // Any point with situação 100 sends the user to the pending list instead of starting a
        // route; otherwise a connection is needed before the version check runs.
        if (PontoAtendimentoModel.listaPontosAtendimentoBySituacao(getApplicationContext(), 100).size() > 0) {
            startActivity(new Intent(this, ListaPontosDomiciliarPendentes.class));
        } else {
            if (Utils.isOnline(getApplicationContext())) {
                new ChecaVersaoTask().execute();
            } else {
                Toast.makeText(getApplicationContext(),
                        "Sem conexão, impossível prosseguir. Tente novamente",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void acaoBtnIniciarAtendimento() {
        // The dialog fragment is shown under this tag in the support fragment manager.
        DialogFragment dialogFragment = new InicioPontoAtendimentoDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "Confirmar Ínicio Atendimento");
    }

    private void acaoBtnFinalizarAtendimento() {
        // The current point and route are passed as extras so the finish screens work on the same
        // records loaded by carregarDados.
        startActivity(new Intent(this, FimPontoAtendimento.class).putExtra("pontoAtendimento", pontoAtendimento));
    }

    private void acaoBtnFinalizarRota() {
        startActivity(new Intent(this, FimRotaDomiciliar.class).putExtra("rotaDomiciliar", rotaDomiciliar));
    }

    /**
     * Parameter order is iniciarRota, finalizarRota, iniciarAtendimento, finalizarAtendimento;
     * calls in carregarDados follow it. Only the enabled state changes, not visibility.
     */
    private void mostrarBtnXml(boolean iniciarRota, boolean finalizarRota, boolean iniciarAtendimento, boolean finalizarAtendimento) {
        btnIniciarRota.setEnabled(iniciarRota);
        btnFinalizarRota.setEnabled(finalizarRota);
        btnIniciarAtendimento.setEnabled(iniciarAtendimento);
        btnFinalizarAtendimento.setEnabled(finalizarAtendimento);
    }

    private void loadDownloadXml(boolean b) {
        // true shows the progress bar and download text and hides all five buttons; false does the
        // reverse.
        int c = b ? View.VISIBLE : View.GONE;
        int d = b ? View.GONE : View.VISIBLE;

        mProgressBar.setVisibility(c);
        textDownload.setVisibility(c);

        btnPendencia.setVisibility(d);
        btnIniciarRota.setVisibility(d);
        btnIniciarAtendimento.setVisibility(d);
        btnFinalizarAtendimento.setVisibility(d);
        btnFinalizarRota.setVisibility(d);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to PermissaoUtils, which receives the request code and
        // grant results.
        permissao.onPermissao(requestCode, grantResults);
    }
}
