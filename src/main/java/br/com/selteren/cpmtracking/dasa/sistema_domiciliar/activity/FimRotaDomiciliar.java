/*
 * Finishes a home route: the user enters the final odometer reading, may attach one photo of the
 * routine sheet, and the route is saved with its end time and end position. Pressing finish
 * validates the odometer and shows a confirmation dialog fragment, while confirmaFimRota is public
 * and not called from inside this class. That method stamps the route, saves the photo as ten text
 * pieces and starts location updates plus a six-second timer. FimRotaTask then falls back to the
 * cached position if no fix arrived, saves the route, checks the home jobs and closes the screen.
 * The GoogleApiClient connects in onStart and disconnects in onStop.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.camera.CameraActivity;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.FolhaRotinaPontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto.FolhaRotinaPontoAtendimentoModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar.RotaDomiciliarModel;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.ui.dialog.FimRotaDomiciliarDialogFragment;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class FimRotaDomiciliar extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    private Button btnFotoFolhaRotina, btnExcluirFotoFolhaRotina;
    private EditText editOdometro;
    private ImageView imgFolhaRotina;
    /**
     * An empty arquivoFotoRotina64 means no photo is attached, and confirmaFimRota then skips the
     * pieces. odometro holds the text read by the last acaoBtnFinalizar.
     */
    private String arquivoFotoRotina64 = "", odometro;
    private RotaDomiciliar rotaDomiciliar;
    private TextView odometroFinal;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int TIRA_FOTO = 102;
    private PermissaoUtils permissao;
    private static final long UPDATE_INTERVAL = 2000, FASTEST_INTERVAL = 2000; /* 2 secs */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Stays null when the location permission check fails, so FimRotaTask checks it before
     * dismissing.
     */
    private ProgressDialog dialog;
    private Timer timer;
    /**
     * Supplies the cached latitude, longitude and timestamp used when no live fix arrives in time.
     */
    private SharedUtils sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finalizar_rota_domiciliar);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        // The caller must pass the route under "rotaDomiciliar". Without it the next lines throw a
        // NullPointerException.
        rotaDomiciliar = (RotaDomiciliar) getIntent().getSerializableExtra("rotaDomiciliar");

        odometroFinal = findViewById(R.id.odometroFinal);
        odometroFinal.setText("Odômetro Inicial: " + rotaDomiciliar.getOdometroInicio());

        inflateXml();

        // Only builds the client. The connection is made in onStart.
        getGoogleApi();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connecting is asynchronous. mLocationRequest exists only after onConnected runs.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    public void confirmaFimRota() {
        String dataHoraFim = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
        rotaDomiciliar.setHorarioFim(dataHoraFim);
        rotaDomiciliar.setSituacao(100);
        // Uses the text that acaoBtnFinalizar validated before the confirmation dialog was shown.
        rotaDomiciliar.setOdometroFim(odometro);
        rotaDomiciliar.setFolhaRotina(arquivoFotoRotina64);

        //insere as fotos da folha de rotina
        if (!arquivoFotoRotina64.equals("")) {
            String foto = rotaDomiciliar.getFolhaRotina();

            // The Base64 text is cut into a fixed ten pieces. For a length of 1005, tamanhoBase is
            // 100, pieces 1 to 9 take 100 characters each, and the last takes from index 900 to
            // the end, 105 characters. With fewer than ten characters tamanhoBase is 0, so the
            // first nine pieces are empty and the last holds the whole string.
            int partes = 10;
            int tamanhoBase = foto.length() / partes;
            String[] imagensBase64 = new String[partes];

            for (int p = 0; p < partes; p++) {
                if (p == 0) {
                    imagensBase64[p] = foto.substring(0, tamanhoBase);
                } else if (p == partes - 1) {
                    // a última parte leva o resto da divisão
                    imagensBase64[p] = foto.substring(tamanhoBase * p);
                } else if (p > 0 && p <= partes - 1) {
                    // A middle piece p covers [tamanhoBase*p, tamanhoBase*(p+1)), so the pieces
                    // meet with no gap or overlap.
                    imagensBase64[p] = foto.substring((tamanhoBase * p), (tamanhoBase * (p + 1)));
                }
            }

            for (int i = 0; i < partes; i++) {
                // Each piece becomes its own record: parte runs 1 to 10, partes is 10 and tamanho
                // is that piece's length, so the pieces can be put back in order.
                final FolhaRotinaPontoAtendimento folhaRotinaPonto = new FolhaRotinaPontoAtendimento();
                folhaRotinaPonto.setIdRota(rotaDomiciliar.get_id());
                folhaRotinaPonto.setParte(i + 1);
                folhaRotinaPonto.setPartes(partes);
                folhaRotinaPonto.setTamanho(imagensBase64[i].length());
                folhaRotinaPonto.setImagem(imagensBase64[i]);
                // The operation value is the route's operation text followed by the route id, as a
                // string concatenation.
                folhaRotinaPonto.setOperacaoMobile(rotaDomiciliar.getOperacaoMobile()+rotaDomiciliar.get_id());
                FolhaRotinaPontoAtendimentoModel.inserir(getApplicationContext(), folhaRotinaPonto);
            }
        }

        // The position is captured after the pieces are saved. The route itself is written later,
        // by FimRotaTask.
        startLocationUpdatesSaida();
    }

    protected void startLocationUpdatesSaida() {
        // Without location permission, no updates are requested and no dialog is shown, but the
        // timer below still runs and uses the cached position.
        if (permissao.confereLocalizacao()) {
            // Without a connection (not made yet, or failed) no fix is asked for; the timer's task
            // then takes the cached position.
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);

            // The indeterminate dialog cannot be cancelled, which keeps the user on the screen
            // while the timer waits.
            dialog = ProgressDialog.show(this, "Aguarde",
                    "Sincronizando dados.", true, false);
        }

        timer = new Timer();
        // The six-second delay gives onLocationChanged time to set the end coordinates before the
        // single run of FimRotaTask.
        timer.schedule(new FimRotaTask(), 6000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TIRA_FOTO) {
            if (resultCode == RESULT_OK) {
                // CameraActivity returns the path of the saved picture in the "arquivo" extra.
                String filename = data.getStringExtra("arquivo");

                Bitmap bm = BitmapFactory.decodeFile(filename);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                byte[] b = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks. The stored text, and so the ten pieces,
                // include them.
                arquivoFotoRotina64 = Base64.encodeToString(b, Base64.DEFAULT);

                // The encoded text is decoded back into a bitmap only to build the on-screen
                // thumbnail.
                byte[] bImagem = Base64.decode(arquivoFotoRotina64, Base64.DEFAULT);
                Bitmap b2 = BitmapFactory.decodeByteArray(bImagem, 0, bImagem.length);

                Bitmap thumbnail = Bitmap.createScaledBitmap(b2, 213, 160, true);
                imgFolhaRotina.setImageBitmap(thumbnail);
                if (filename != null) {
                    File foto = new File(filename);
                    // The camera file is deleted once its contents are held as Base64 in memory.
                    foto.delete();
                }

                // Only one photo is kept at a time. Taking one disables the camera button until it
                // is removed.
                btnFotoFolhaRotina.setEnabled(false);
                btnExcluirFotoFolhaRotina.setEnabled(true);
            }
        }
    }

    private void inflateXml() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Mapeamento dos Controles
        editOdometro = findViewById(R.id.editOdometro);

        btnFotoFolhaRotina = findViewById(R.id.btnFotoFolhaRotina);
        btnExcluirFotoFolhaRotina = findViewById(R.id.btnExcluirFotoFolhaRotina);
        imgFolhaRotina = findViewById(R.id.imgFolhaRotina);

        // Handlers dos Eventos
        btnFotoFolhaRotina.setOnClickListener(view -> acaoBtnFotoFolhaRotina());
        btnExcluirFotoFolhaRotina.setOnClickListener(view -> acaoBtnExcluirFotoFolhaRotina());
        findViewById(R.id.btnFinalizar).setOnClickListener(view -> acaoBtnFinalizar());
    }

    private void acaoBtnFotoFolhaRotina() {
        // Leaves without opening the camera unless both the camera and storage checks pass.
        if (!permissao.confereCamera() || !permissao.confereArmazenamento()) {
            return;
        }

        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("titulo", "Folha de Rotina");
        startActivityForResult(intent, TIRA_FOTO);
    }

    private void acaoBtnExcluirFotoFolhaRotina() {
        imgFolhaRotina.setImageResource(R.drawable.icone_camera);
        // Clearing the text is what makes confirmaFimRota save no photo pieces.
        arquivoFotoRotina64 = "";
        btnFotoFolhaRotina.setEnabled(true);
        btnExcluirFotoFolhaRotina.setEnabled(false);
    }

    private void acaoBtnFinalizar() {
        odometro = editOdometro.getText().toString();

        boolean odometroInformado = true;
        boolean odometroNaoMenor = true;
        boolean odometroIntervalo = true;

        // All three checks start true, and only a failing check clears its own flag.
        if (odometro.equals("")) {
            odometroInformado = false;
            editOdometro.setError("Campo obrigatório");
        } else {
            // Integer.parseInt throws NumberFormatException if either value is not a plain
            // integer.
            if (Integer.parseInt(odometro) < Integer.parseInt(rotaDomiciliar.getOdometroInicio())) {
                odometroNaoMenor = false;
                editOdometro.setError("Não pode ser menor que odômetro inicial");
            }

            // With a start of 5000, 6000 passes (a difference of 1000), while 6200 fails (1200 >
            // 1000).
            if ((Integer.parseInt(odometro) - Integer.parseInt(rotaDomiciliar.getOdometroInicio())) > 1000) {
                odometroIntervalo = false;
                editOdometro.setError("Não pode ser maior que 1000km a diferença entre odômetro inicial e final");
            }
        }

        // The confirmation appears only when every check has passed.
        if (odometroInformado && odometroNaoMenor && odometroIntervalo) {
            FimRotaDomiciliarDialogFragment fimRotaDomiciliarDialogFragment = new FimRotaDomiciliarDialogFragment();
            fimRotaDomiciliarDialogFragment.show(getSupportFragmentManager(), "Confirmar Fim Rota");
        }
    }

    private void getGoogleApi() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    protected void createLocationRequest() {
        // Asks for high-accuracy fixes every 2 seconds, with the fastest rate also set to 2
        // seconds.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // The request is created here, so startLocationUpdatesSaida asks for updates only while
        // the client is connected.
        createLocationRequest();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Coordinates are kept as strings on the route. Each new fix overwrites the previous one
        // until FimRotaTask reads them.
        rotaDomiciliar.setLatitudeFim(String.valueOf(location.getLatitude()));
        rotaDomiciliar.setLongitudeFim(String.valueOf(location.getLongitude()));
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to PermissaoUtils, which performed the checks.
        permissao.onPermissao(requestCode, grantResults);
    }

    /**
     * Runs once on the Timer's background thread, not on the UI thread.
     */
    class FimRotaTask extends TimerTask {
        @Override
        public void run() {
            // Cancelling after the single run lets the timer thread end.
            timer.cancel();
            if (dialog != null) {
                dialog.dismiss();
            }

            // A null or empty coordinate means no fix arrived in the six seconds, so the cached
            // position is used instead.
            if (rotaDomiciliar.getLatitudeFim() == null || rotaDomiciliar.getLongitudeFim() == null ||
                    rotaDomiciliar.getLatitudeFim().equals("") || rotaDomiciliar.getLongitudeFim().equals("")) {
                rotaDomiciliar.setLatitudeFim(sp.getLatCache());
                rotaDomiciliar.setLongitudeFim(sp.getLonCache());
                // The cache timestamp is recorded only in the fallback path, which tells cached
                // end positions apart from live ones.
                rotaDomiciliar.setDtPosicaoCacheFim(sp.getDtPosicaoCache());
            }

            // Saves the route with its end time, status, odometer, photo text and end coordinates,
            // then checks the home jobs and closes the screen.
            RotaDomiciliarModel.atualizar(FimRotaDomiciliar.this, rotaDomiciliar);
            ServiceUtils.verificarJobsDomiciliar(FimRotaDomiciliar.this);
            finish();
        }
    }
}
