/*
 * Shows the occurrence types that apply to one stop (a Ponto passed in the intent) and lets the
 * user tick one or more and record them on that stop. onCreate reads the extras and builds the
 * list. The adapter reports each tick to onChecked, which fills ocorrSelecionada.
 * confirmaOcorrencia checks the selection on a worker thread and saves the joined occurrence names
 * onto the Ponto. When origem is 1 it also starts GPS and schedules FinalizaTask, which closes the
 * stop and marks it for sync. That task and onLocationChanged both write the shared ponto.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.api.BuscaOcorrencias;
import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.ocorrencia.OcorrenciaModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.adapter.OcorrenciaAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListaOcorrencias extends BaseActivityGps {

    /**
     * Rows shown in the list; replaced whenever carregaLista runs.
     */
    private List<Ocorrencia> ocorrencias = new ArrayList<>();
    /**
     * Ticked occurrences in tick order. The first non-zero id becomes the stop's idOcorrencia, and
     * the names are joined in this same order.
     */
    private List<Ocorrencia> ocorrSelecionada = new ArrayList<>();

    private Button btnConfirmarOcorrencia;
    private Button btnFoto;

    private ListView lv;

    private SharedUtils sp;
    private Ponto ponto;
    /**
     * origem selects the flow: 1 shows the photo button, enforces required photos and finalizes
     * with GPS, while 2 only saves and closes. tipo and semLeitura are passed to the occurrence
     * query as filters.
     */
    private int tipo, semLeitura, origem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_ocorrencias);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(ListaOcorrencias.this);

        // The stop is required here; every later method dereferences ponto without a null check.
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");
        origem = getIntent().getIntExtra("origem", 0);
        tipo = getIntent().getIntExtra("tipo", 0);
        semLeitura = getIntent().getIntExtra("semLeitura", 0);

        btnConfirmarOcorrencia = findViewById(R.id.btnConfirmarOcorrencia);
        // confirmaOcorrencia is handed to the dialog as its callback instead of being run directly
        // from the click.
        btnConfirmarOcorrencia.setOnClickListener(
                v -> PerguntaDialog.newDialog("Ocorrência", "<br>Confirma registro de ocorrência?", this::confirmaOcorrencia)
                        .show(getSupportFragmentManager(), "alert_ocorrencia"));

        btnFoto = findViewById(R.id.btnFoto);
        btnFoto.setOnClickListener(v -> acaoBtnTirarFoto());
        if (origem != 1) {
            btnFoto.setVisibility(View.GONE);
        }

        lv = findViewById(R.id.listaOcorrencia);

        // If the occurrence table is empty, conferirOcorrencias offers a sync. The list is still
        // built at once from whatever is stored, and a successful sync rebuilds it.
        conferirOcorrencias();
        carregaLista();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs the photo deletion off the main thread so that destroying the activity does not
        // wait on the database.
        new Thread(this::limparFotos).start();
    }

    public void carregaLista() {
        // The selection is cleared because a new adapter is built below, so choices made on an
        // earlier list are not kept.
        ocorrSelecionada = new ArrayList<>();

        int objetosAtendidos;
        // Private and hub stops count only objects of the private box item type. Other stops count
        // every object for the movement, request and collection.
        if (ponto.isPrivado() || ponto.isHub()) {
            objetosAtendidos = ObjetoModel.countObjetoByTipoItemPrivado(this, ponto.getIdMov(), ponto.getIdSol(), Global.ITEM_PRIVADO_CAIXA, ponto.getColeta());
        } else {
            objetosAtendidos = ObjetoModel.countObjeto(this, ponto.getIdMov(), ponto.getIdSol(), ponto.getColeta());
        }

        // A final stop adds the movement's unlabeled objects. For example, 3 counted plus 2
        // unlabeled gives 5 for the query to filter by.
        int totalObjetos = ponto.isPontoFinal() ? objetosAtendidos + ObjetoModel.countObjetoSemEtiqueta(this, ponto.getIdMov()) : objetosAtendidos;
        ocorrencias = OcorrenciaModel.listaOcorrenciasByTipoAndOperacao(this, tipo, sp.getTipoOperacao(), ponto.getClienteSolicita(), totalObjetos, semLeitura);

        lv.setAdapter(new OcorrenciaAdapter(this, ocorrencias, this::onChecked));
    }

    private void onChecked(boolean checked, Ocorrencia ocorrencia) {
        if (checked) {
            ocorrSelecionada.add(ocorrencia);
        } else {
            ocorrSelecionada.remove(ocorrencia);
        }
    }

    public void conferirOcorrencias() {
        // Prompts only when no occurrences are stored at all.
        if (OcorrenciaModel.count(this) == 0) {
            PerguntaDialog.newDialog("Atenção!", "Não encontramos nenhuma ocorrência registrada no sistema, deseja sincronizar as ocorrências?", this::sincronizarOcorrencia)
                    .show(getSupportFragmentManager(), "pergunta_alert");
        }
    }

    private void acaoBtnTirarFoto() {
        // The button stays disabled while the check runs on a worker thread. It is re-enabled
        // through runOnUiThread on both exits.
        btnFoto.setEnabled(false);
        new Thread(() -> {
            for (Ocorrencia ocorrencia : ocorrSelecionada) {
                // Only the first selected occurrence that needs a photo opens the photo screen,
                // with a limit of one photo. If none needs a photo, a message is shown instead.
                if (ocorrencia.isFotoObrigatoria()) {
                    Intent intent = new Intent(ListaOcorrencias.this, FotosActivity.class);
                    intent.putExtra("tipoFoto", Global.FOTO_PONTO_OCORRENCIA);
                    intent.putExtra("idMov", ponto.getIdMov());
                    intent.putExtra("idSol", ponto.getIdSol());
                    intent.putExtra("limiteFoto", 1);
                    intent.putExtra("infoFoto", "Tire uma foto para registrar junto a sua ocorrência");
                    startActivity(intent);
                    runOnUiThread(() -> btnFoto.setEnabled(true));
                    return;
                }
            }

            runOnUiThread(() -> btnFoto.setEnabled(true));
            msg("Nenhuma ocorrência com foto obrigatória!", true);
        }).start();
    }

    private void limparFotos() {
        // Deletes this stop's occurrence photos only when origem is not 1.
        if (origem != 1)
            FotoObjetoModel.deletarFotoByIdMovAndIdSolAndTipo(getApplicationContext(), ponto.getIdMov(), ponto.getIdSol(), Global.FOTO_PONTO_OCORRENCIA);
    }

    public void confirmaOcorrencia() {
        btnConfirmarOcorrencia.setEnabled(false);
        new Thread(() -> {
            // An empty selection re-enables the button and stops before anything is saved.
            if (ocorrSelecionada.size() == 0) {
                runOnUiThread(() -> btnConfirmarOcorrencia.setEnabled(true));
                msg("Escolha pelo menos uma ocorrência");
                return;
            }

            for (Ocorrencia ocorrencia : ocorrSelecionada) {
                // Only origem 1 offers the photo button, so only there is the photo required.
                if (origem == 1 && ocorrencia.isFotoObrigatoria()) {
                    if (FotoCompletaModel.countFotoByIdMovAndIdSolAndTipo(getApplicationContext(), ponto.getIdMov(), ponto.getIdSol(), Global.FOTO_PONTO_OCORRENCIA) == 0) {
                        runOnUiThread(() -> btnConfirmarOcorrencia.setEnabled(true));
                        msg("Foto Obrigatória!");
                        return;
                    }
                }
            }

            // Joins the names with ", " and keeps the first non-zero id. For example, selecting
            // "A" (id 7) then "B" (id 9) gives "A, B" and id 7.
            String ocorrencias = "";
            int idOcorrencia = 0;

            for (int i = 0; i < ocorrSelecionada.size(); i++) {
                if (idOcorrencia == 0)
                    idOcorrencia = ocorrSelecionada.get(i).get_id();
                ocorrencias += !ocorrencias.equals("") ? ", " + ocorrSelecionada.get(i).getOcorrencia() : ocorrSelecionada.get(i).getOcorrencia();
            }

            ponto.setIdOcorrencia(idOcorrencia);
            ponto.setOcorrencia(ocorrencias);

            // The selection is saved before either branch below, so origem 2 keeps it even though
            // it only closes the screen.
            PontoModel.atualizar(this, ponto);

            if (origem == 1) {
                // Without location permission the button is re-enabled and the stop is not
                // finalized.
                if (permissao.confereLocalizacao()) {
                    runOnUiThread(() -> {
                        progressDialog(this, "Sincronizando dados, aguarde até o fim do processo.");
                        startLocation();
                        timerGps = new Timer();
                        // The 6000 ms delay lets GPS report through onLocationChanged before
                        // FinalizaTask reads the end coordinates.
                        timerGps.schedule(new FinalizaTask(), 6000);
                    });
                } else {
                    runOnUiThread(() -> btnConfirmarOcorrencia.setEnabled(true));
                }
            } else if (origem == 2) {
                finish();
            }
        }).start();
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // latitude and longitude are set by the base class. Only non-empty values overwrite the
        // stop's end position.
        if (!latitude.equals("") && !longitude.equals("")) {
            ponto.setLatitudeFim(latitude);
            ponto.setLongitudeFim(longitude);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ocorrencia, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSincOcorrencias) {
            sincronizarOcorrencia();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sincronizarOcorrencia() {
        // run() is called directly. onFinish treats a missing "retorno" as "erro", so only an
        // explicit "ok" reloads the list.
        new BuscaOcorrencias(getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                progressDialog(ListaOcorrencias.this, "Sincronizando ocorrências!");
            }

            @Override
            public void onFinish(Bundle bundle) {
                closeProgressDialog();
                String retorno = bundle.getString("retorno", "erro");
                if (retorno.equals("ok")) {
                    msg("Ocorrências carregada com sucesso.");
                    carregaLista();
                } else {
                    msg("Erro ao sincronizar, verifique a sua conexão. Tente novamente.");
                }
            }
        }).run();
    }

    /**
     * Runs once on the Timer's thread after the delay and finalizes the stop.
     */
    private class FinalizaTask extends TimerTask {
        @Override
        public void run() {
            // Cancelling ends the timer thread; the task is scheduled only once.
            timerGps.cancel();

            String dataHoraFinal = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
            // Built from the "ddMMyyyyHHmmss" timestamp, an underscore and the number from
            // getNumCel.
            String operacaoMobile = dataHoraFinal + "_" + sp.getNumCel();

            // Receiver fields and cache dates are blanked here. The cache dates are filled in
            // below only when a cached position is used.
            ponto.setNome("");
            ponto.setRg("");
            ponto.setSituacao(Global.ST_PONTO_FINALIZADO);
            ponto.setHorarioFim(dataHoraFinal);
            ponto.setAssinatura("");
            ponto.setDtPosicaoCacheInicio("");
            ponto.setDtPosicaoCacheFim("");
            ponto.setOperacaoMobile(operacaoMobile);

            // A missing or empty start position falls back to the cached position and its
            // timestamp.
            if (ponto.getLatitudeInicio() == null || ponto.getLongitudeInicio() == null ||
                    ponto.getLatitudeInicio().equals("") || ponto.getLongitudeInicio().equals("")) {
                ponto.setLatitudeInicio(sp.getLatCache());
                ponto.setLongitudeInicio(sp.getLonCache());
                ponto.setDtPosicaoCacheInicio(sp.getDtPosicaoCache());
            }

            // Adds one movement, plus one occurrence when idOcorrencia is greater than zero.
            sp.somarQtdeMovimentacoes(1, ponto.getIdOcorrencia() > 0 ? 1 : 0);

            // The end position falls back to the cache the same way when GPS delivered nothing
            // usable within the delay.
            if (ponto.getLatitudeFim() == null || ponto.getLongitudeFim() == null ||
                    ponto.getLatitudeFim().equals("") || ponto.getLongitudeFim().equals("")) {
                ponto.setLatitudeFim(sp.getLatCache());
                ponto.setLongitudeFim(sp.getLonCache());
                ponto.setDtPosicaoCacheFim(sp.getDtPosicaoCache());
            }

            if (ponto.liberarRegistroOrdemExecucao()) {
                int ultimoExecutado = PontoModel.getUltimoPontoAtendido(getApplicationContext(), ponto.getIdMov());
                // Places this stop right after the last attended one. For example, if the last
                // attended is 4, this stop becomes 5.
                ponto.setOrdemExecucao(ultimoExecutado + 1);
            }

            // Marks the stop for sync before saving. The occurrence photos are then flagged for
            // transmission and the jobs are checked.
            ponto.setSincronizar(Global.PERMITIR_SINCRONIA);

            PontoModel.atualizar(getApplicationContext(), ponto);

            FotoObjetoModel.atualizarFotosParaTransmitirByTipo(getApplicationContext(), ponto.getIdMov(), ponto.getIdSol(), Global.FOTO_PONTO_OCORRENCIA);

            ServiceUtils.verificarJobsBiologico(getApplicationContext());

            // The dialog is closed and the activity finished from the timer thread, after every
            // update above.
            closeProgressDialog();
            finish();
        }
    }
}
