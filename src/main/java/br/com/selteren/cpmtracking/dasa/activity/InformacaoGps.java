/*
 * Guides the user through turning on GPS and granting location permission, in an order enforced by
 * which buttons are enabled: GPS first, then permissions, then finish. The GPS button asks the
 * Play services SettingsClient whether high-accuracy location settings are met. Success enables
 * the permissions step, and a resolvable failure shows the system dialog, whose answer returns
 * through onActivityResult. The permissions button delegates to PermissaoUtils; its immediate
 * answer or the later permission callback enables the finish button. Finishing clears the stored
 * GPS info and removes the task.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;

public class InformacaoGps extends BaseActivity {

    /**
     * Pairs startResolutionForResult with onActivityResult; the switch there ignores any other
     * request code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 214;
    private Button btnGPS, btnPermissoes, btnFinalizar;
    private PermissaoUtils permissao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacao_gps);

        permissao = new PermissaoUtils(this);

        inflateXml();
        // Only warns; the buttons stay in their initial state whatever the GPS status is.
        verificaGps();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The requestCode is not checked, so any permission result ends here; PermissaoUtils
        // decides whether the flow is complete. If it is not, the button comes back for a retry.
        if (permissao.getFimRegressivo()) {
            btnPermissoes.setText("Permissões habilitadas");
            btnPermissoes.setEnabled(false);
            btnFinalizar.setEnabled(true);
        } else {
            btnPermissoes.setEnabled(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                // Only OK and CANCELED are handled. On cancel the GPS button remains enabled, as
                // set in onFailureListener, so the user can try again.
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // O usuário ligou o GPS
                        msg("O GPS está habilitado.");
                        btnGPS.setText("GPS Ativo");
                        btnGPS.setEnabled(false);
                        btnPermissoes.setEnabled(true);
                        break;
                    case Activity.RESULT_CANCELED:
                        // O usuário não ligou o GPS e a caixa de dialogo foi fechada.
                        msg("Ação recusada pelo usuário. O GPS não está habilitado.");
                        break;
                }
                break;
        }
    }

    public void checaGPS() {
        LocationRequest mLocationRequest = new LocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY));
        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // Each outcome of the settings check lands in exactly one of the three handlers below.
        task.addOnSuccessListener(locationSettingsResponse -> onSuccessListener())
                .addOnFailureListener(this::onFailureListener)
                .addOnCanceledListener(this::onCanceledListener);
    }

    private void onSuccessListener() {
        btnGPS.setText("GPS Ativo");
        btnGPS.setEnabled(false);
        btnPermissoes.setEnabled(true);
        msg("O GPS está habilitado.");
    }

    private void onFailureListener(@NonNull Exception e) {
        btnGPS.setEnabled(true);
        // Only RESOLUTION_REQUIRED triggers the system dialog; any other status code just leaves
        // the GPS button enabled.
        int statusCode = ((ApiException) e).getStatusCode();
        switch (statusCode) {
            case CommonStatusCodes.RESOLUTION_REQUIRED:
                // Localização não está habilitada. UI deve lidar com este caso.
                // Dialogo pop-up deverá aparecer pedindo pela localização.
                try {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    // The user's choice arrives later in onActivityResult under
                    // REQUEST_CHECK_SETTINGS.
                    resolvable.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException sendEx) {
                    sendEx.getStackTrace();
                    Log.e("GPS", "Unable to execute request.");
                }
                break;
        }
    }

    private void onCanceledListener() {
        btnGPS.setEnabled(true);
    }

    private void verificaGps() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Checks the device GPS provider directly, without Play services, just for the opening
        // message.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            msg("O GPS não está habilitado.");
        }
    }

    private void inflateXml() {
        setSupportActionBar(findViewById(R.id.my_toolbar));
        btnGPS = findViewById(R.id.btnGPS);
        btnPermissoes = findViewById(R.id.btnPermissoes);
        btnFinalizar = findViewById(R.id.btnFinalizar);

        // Initial state: only the GPS button works until the settings check succeeds.
        btnPermissoes.setEnabled(false);
        btnFinalizar.setEnabled(false);

        btnGPS.setOnClickListener(view -> acaoBtnGPS());
        btnPermissoes.setOnClickListener(view -> acaoBtnPermissoes());
        btnFinalizar.setOnClickListener(view -> acaoBtnFinalizar());
    }

    private void acaoBtnGPS() {
        // Disabled while the check runs; success keeps it disabled, while failure and cancel
        // re-enable it.
        btnGPS.setEnabled(false);
        checaGPS();
    }

    private void acaoBtnPermissoes() {
        // Re-enabled only by onRequestPermissionsResult when permissions are still incomplete.
        btnPermissoes.setEnabled(false);

        if (permissao.confereLocalizacao()) {
            btnFinalizar.setEnabled(true);
        }
    }

    private void acaoBtnFinalizar() {
        // Clears the stored GPS info first; finishAndRemoveTask then also removes the task from
        // recents.
        new SharedUtils(getApplicationContext()).limparInfoGps();
        finishAndRemoveTask();
    }
}
