/*
 * Tests the location pieces with Robolectric shadows. LocationUpdatesService, between start and
 * stop, turns simulated positions into cached coordinates and stored Posicao rows.
 * PosicaoJobService uploads stored positions and deletes them. GpsUtils.confereTempo opens the
 * InformacaoGps guide only when the cache is old, and the guide enables its buttons one step at a
 * time before clearing the cache. Each test builds its own state from the application, its
 * LocationManager and SharedUtils.
 */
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

import br.com.selteren.cpmtracking.dasa.AgendadorDoAparelho;
import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.InformacaoGps;
import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.posicao.PosicaoModel;
import br.com.selteren.cpmtracking.dasa.jobs.jobservice.PosicaoJobService;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;

import java.text.SimpleDateFormat;
import java.util.*;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * JUnit creates a new instance for each test, so these fields are read again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private final SharedUtils sp = new SharedUtils(app);

    /**
     * Pushes a GPS position stamped with the current time into the shadow LocationManager, then
     * runs the main looper so registered listeners handle it before the test checks the results.
     */
    private void fixo(double lat, double lon) {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
        idle();
    }

    /**
     * Runs every task queued on the paused main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void jornadaDeTrabalhoAtualizaCacheEGravaPosicoesAteSerEncerrada() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        // Starts a route so the stored position can carry a movement; the assertion below expects
        // 77.
        sp.iniciarRota(77, 77, 5, 0, "Rota 5", 1, 0, 0, "100", "", 0, 1, 0);

        // O binder que o Login recebe de bindService.
        LocationUpdatesService servico = ((LocationUpdatesService.LocalBinder)
                Robolectric.setupService(LocationUpdatesService.class).onBind(new Intent())).getService();
        // The service is taken from the LocalBinder, as Login gets it. Requesting updates sets the
        // flag GpsUtils reads, starts the service itself and puts it in the foreground with a
        // notification.
        servico.requestLocationUpdates();
        assertTrue(GpsUtils.requestingLocationUpdates(app));
        assertEquals(LocationUpdatesService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNotNull(shadowOf(servico).getLastForegroundNotification());

        fixo(-23.5505, -46.6333);
        assertEquals("-23.5505,-46.6333", sp.getLatCache() + "," + sp.getLonCache());
        // A position just cached is recent, so confereTempo does not send the driver to the guide.
        assertFalse(GpsUtils.confereTempo(Robolectric.setupActivity(Activity.class), sp.getDtPosicaoCache()));
        List<Posicao> posicoes = PosicaoModel.listaPosicao(app);
        assertEquals(1, posicoes.size());
        assertEquals("-23.5505 gps 77", posicoes.get(0).getLatitude() + " " + posicoes.get(0).getProvider() + " " + posicoes.get(0).getIdMov());

        // After removal the flag clears and the service stops itself; a later position adds no
        // row, so the count stays at 1.
        servico.removeLocationUpdates();
        assertFalse(GpsUtils.requestingLocationUpdates(app));
        assertTrue(shadowOf(servico).isStoppedBySelf());
        fixo(-23.6, -46.7);
        assertEquals(1, PosicaoModel.listaPosicao(app).size());
    }

    @Test
    public void posicaoJobEnviaAsPosicoesEApagaCadaUmaEnviada() throws Exception {
        StubServer.start();
        StubServer.reset();
        // Registers the phone; the sent records must carry its number and id 7.
        sp.registrarCelular("11999990000", 7, 3, "3");
        // The values i = 5 and 6 give latitudes -23.55 and -23.56 and times ending in :05 and :06.
        for (int i = 5; i <= 6; i++) {
            Posicao p = new Posicao();
            p.setLatitude("-23.5" + i);
            p.setLongitude("-46.63");
            p.setProvider("gps");
            p.setDtCadastro("2026-12-17 10:00:0" + i);
            p.setIdMov(77);
            PosicaoModel.inserePosicao(app, p);
        }

        // Runs the position job through AgendadorDoAparelho; once it returns, every stored
        // position has been deleted.
        AgendadorDoAparelho.roda(PosicaoJobService.class, 4);

        assertEquals(0, PosicaoModel.listaPosicao(app).size());
        List<Map<String, String>> recebidas = StubServer.records("syncPosicao.php");
        // One request is sent per position. The first one received carries the second position
        // inserted (:06), with idSol sent as 0.
        assertEquals(2, recebidas.size());
        Map<String, String> r = recebidas.get(0);
        assertEquals("-23.56 -46.63 gps 77 0 2026-12-17 10:00:06 11999990000 7", String.join(" ", r.get("latitude"), r.get("longitude"),
                r.get("provider"), r.get("idMov"), r.get("idSol"), r.get("dtCadastro"), r.get("numCel"), r.get("idCel")));
    }

    @Test
    public void confereTempoAbreOGuiaSoComCacheVelho() {
        Activity tela = Robolectric.setupActivity(Activity.class);
        // Timestamps are written in the format GpsUtils uses for the cache, so confereTempo can
        // parse them.
        SimpleDateFormat f = new SimpleDateFormat(GpsUtils.FORMATO_POSICAO, Locale.getDefault());
        long agora = System.currentTimeMillis();

        // A two-minute-old cache and an empty one both return false and start nothing.
        assertFalse(GpsUtils.confereTempo(tela, f.format(new Date(agora - 2 * 60_000))));
        assertFalse(GpsUtils.confereTempo(tela, ""));
        assertNull(shadowOf(tela).getNextStartedActivity());

        // An eleven-minute-old cache returns true and starts InformacaoGps.
        assertTrue(GpsUtils.confereTempo(tela, f.format(new Date(agora - 11 * 60_000))));
        assertEquals(InformacaoGps.class.getName(), shadowOf(tela).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void guiaDoGpsLiberaOsPassosEmOrdemELimpaOCache() {
        // The cache starts out old, so the test can check that finishing the guide clears it.
        sp.inserirInfoGps("-23.5", "-46.6", "01012020101010");
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, false);
        InformacaoGps guia = Robolectric.setupActivity(InformacaoGps.class);
        Button gps = guia.findViewById(R.id.btnGPS);
        Button permissoes = guia.findViewById(R.id.btnPermissoes);
        Button finalizar = guia.findViewById(R.id.btnFinalizar);
        // At first only the GPS step is enabled.
        assertFalse(permissoes.isEnabled() || finalizar.isEnabled());

        // GPS desligado: a resolução abre as configurações de localização.
        gps.performClick();
        idle();
        // With the provider off, the GPS step asks for the location settings for result with
        // request code 214 and keeps the permission step locked.
        IntentForResult resolucao = shadowOf(guia).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, resolucao.intent.getAction());
        assertEquals(214, resolucao.requestCode);
        assertFalse(permissoes.isEnabled());

        // O motorista liga o GPS e volta; a nova verificação passa.
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        // The settings screen returns RESULT_CANCELED. Only the next click, with the provider now
        // on, passes the check, disables the GPS step and enables permissions.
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
        // Robolectric does not answer permission requests on its own, so the callback is invoked
        // by hand with the request code the guide used.
        guia.onRequestPermissionsResult(shadowOf(guia).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(finalizar.isEnabled());

        // Finishing empties both the cache date and the latitude and closes the guide.
        finalizar.performClick();
        assertEquals("", sp.getDtPosicaoCache() + sp.getLatCache());
        assertTrue(guia.isFinishing());
    }
}
