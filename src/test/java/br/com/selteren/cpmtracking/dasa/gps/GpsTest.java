package br.com.selteren.cpmtracking.dasa.gps;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.*;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.InformacaoGps;
import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final SharedUtils sp = new SharedUtils(app);

    private void fixo(double lat, double lon) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jornadaDeTrabalhoAtualizaCacheEGravaPosicoesAteSerEncerrada() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        sp.iniciarRota(77, 77, 5, 0, "Rota 5", 1, 0, 0, "100", "", 0, 1, 0);

        // O binder que o Login recebe de bindService.
        LocationUpdatesService servico = ((LocationUpdatesService.LocalBinder)
                Robolectric.setupService(LocationUpdatesService.class).onBind(new Intent())).getService();
        assertFalse(GpsUtils.requestingLocationUpdates(app));
        servico.requestLocationUpdates();
        assertTrue(GpsUtils.requestingLocationUpdates(app));
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(servico).getLastForegroundNotification());

        fixo(-23.5505, -46.6333);
        assertEquals("-23.5505,-46.6333", sp.getLatCache() + "," + sp.getLonCache());
        assertFalse(GpsUtils.confereTempo(Robolectric.setupActivity(Activity.class), sp.getDtPosicaoCache()));
        List<Posicao> posicoes = PosicaoModel.listaPosicao(app);
        assertEquals(1, posicoes.size());
        Posicao p = posicoes.get(0);
        assertEquals("-23.5505 gps 77", p.getLatitude() + " " + p.getProvider() + " " + p.getIdMov());

        servico.removeLocationUpdates();
        assertFalse(GpsUtils.requestingLocationUpdates(app));
        assertTrue(shadowOf(servico).isStoppedBySelf());
        fixo(-23.6, -46.7);
        assertEquals(1, PosicaoModel.listaPosicao(app).size());
    }

    @Test
    public void confereTempoAbreOGuiaSoComCacheVelho() {
        Activity tela = Robolectric.setupActivity(Activity.class);
        SimpleDateFormat f = new SimpleDateFormat(GpsUtils.FORMATO_POSICAO, Locale.getDefault());
        long agora = System.currentTimeMillis();

        assertFalse(GpsUtils.confereTempo(tela, f.format(new Date(agora - 2 * 60_000))));
        assertFalse(GpsUtils.confereTempo(tela, ""));
        assertNull(shadowOf(tela).getNextStartedActivity());

        assertTrue(GpsUtils.confereTempo(tela, f.format(new Date(agora - 11 * 60_000))));
        assertEquals(InformacaoGps.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guiaDoGpsLiberaOsPassosEmOrdemELimpaOCache() {
        sp.inserirInfoGps("-23.5", "-46.6", "01012020101010");
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        InformacaoGps guia = Robolectric.setupActivity(InformacaoGps.class);
        Button gps = guia.findViewById(R.id.btnGPS);
        Button permissoes = guia.findViewById(R.id.btnPermissoes);
        Button finalizar = guia.findViewById(R.id.btnFinalizar);
        assertFalse(permissoes.isEnabled() || finalizar.isEnabled());

        // GPS desligado: a resolução abre as configurações de localização.
        gps.performClick();
        idle();
        IntentForResult resolucao = shadowOf(guia).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolucao.intent.getAction());
        assertEquals(214, resolucao.requestCode);
        assertTrue(gps.isEnabled());
        assertFalse(permissoes.isEnabled());

        // O motorista liga o GPS e volta; a nova verificação passa.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        shadowOf(guia).receiveResult(resolucao.intent, Activity.RESULT_CANCELED, null);
        gps.performClick();
        idle();
        assertFalse(gps.isEnabled());
        assertTrue(permissoes.isEnabled());

        // O pedido de permissão sai; o sistema concede e a resposta libera o fim.
        permissoes.performClick();
        assertFalse(finalizar.isEnabled());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(guia).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        guia.onRequestPermissionsResult(shadowOf(guia).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(finalizar.isEnabled());

        finalizar.performClick();
        assertEquals("", sp.getDtPosicaoCache() + sp.getLatCache());
        assertTrue(guia.isFinishing());
    }
}
