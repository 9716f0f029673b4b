/*
 * Lists the stops (Ponto) of the current movement id, kept in SharedUtils, and handles arrival at
 * a stop. onResume refreshes the route from the server, then may close the route, open the
 * public-box screens, or simply reload the list through carregaLista. Tapping a stop either
 * refuses with a message, asks the user to confirm arrival, or opens IndexPonto. Confirming
 * arrival starts GPS, and onLocationChanged saves each fix as the stop's start coordinates. Six
 * seconds later ChegadaTask opens IndexPonto with the stop reloaded from the database. The ponto
 * field is shared by the click, long-click, context-menu, location and timer paths, so each of
 * them acts on whichever stop was selected last.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.AtribuiItemCaixaPublico;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.ColetaCaixaPublico;
import br.com.selteren.cpmtracking.dasa.api.BuscaOcorrencias;
import br.com.selteren.cpmtracking.dasa.api.BuscaPontos;
import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.assistant.contadores.InfoImgPendentes;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.gps.GpsUtils;
import br.com.selteren.cpmtracking.dasa.ui.adapter.PontoAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.DBUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.PontosUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ListaPontos extends BaseActivityGps {

    private TextView textQtdeTotal;
    private TextView textQtdeRealizados;
    private TextView textQtdeOcorrencias;
    private TextView textRota;
    private TextView textCelular;

    private ListView lv;
    private SharedUtils sp;
    private List<Ponto> pontos = new ArrayList<>();
    /**
     * Stop last tapped or long-pressed. The context menu, startLocationUpdates, onLocationChanged
     * and ChegadaTask all read it, so it must be set before any of them runs.
     */
    private Ponto ponto;
    /**
     * True when the screen is opened with the "inicioRota" extra. It makes onResume sync in the
     * foreground, with a progress dialog and an occurrences sync, and skip both the GPS-time early
     * return and the route-closing check. A successful sync resets it to false.
     */
    private boolean inicioRota = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_pontos);
        sp = new SharedUtils(getApplicationContext());
        inflateXml();
        inicioRota = getIntent().getBooleanExtra("inicioRota", false);
        permissao = new PermissaoUtils(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When inicioRota is true the sync runs in the foreground; otherwise it runs silently and
        // reloads the list when it finishes.
        verificarSyncPonto(!inicioRota);

        // When confereTempo returns true for the cached position time and this is not a route
        // start, onResume stops here, so the list, counters and pending-image info are not
        // refreshed.
        if (!inicioRota && GpsUtils.confereTempo(this, sp.getDtPosicaoCache()))
            return;

        // An idMov of 0 means there is no active movement; carregaLista below then redirects away
        // from this screen.
        if (sp.getIdMov() != 0) {
            // Caso não tenha mais pontos para iniciar
            // Confere se existe pontos para sincronizar
            if (!inicioRota && sp.getPontosSincronizados()
                    && PontoModel.countPontosBySituacaoAndSincronizar(getApplication(), sp.getIdMov(), Global.RECUSAR_SINCRONIA, Global.ST_PONTO_FINALIZADO, true) == 0) {
                // Closes the route: updates location history for the history movement id, checks
                // the biological jobs, clears the route from preferences and finishes the screen.
                HistoricoLocalizacaoModel.atualizaByIdMov(getApplicationContext(), sp.getIdMovHist());
                ServiceUtils.verificarJobsBiologico(getApplicationContext());
                sp.finalizarRota();
                finish();
            } else if (sp.getTipoOperacao() == Global.TP_OPE_PUBLICO_CAIXA) {
                // A public-box operation with no box collection yet opens ColetaCaixaPublico.
                // Otherwise it opens AtribuiItemCaixaPublico for a stop still pending a box, if
                // one exists.
                if (sp.getColetaCaixaPublico() == 0) {
                    startActivity(new Intent(this, ColetaCaixaPublico.class));
                } else {
                    Ponto ponto = PontoModel.getPontoBySituacao(getApplicationContext(), Global.ST_PONTO_PENDENTE_CAIXA, sp.getIdMov());
                    if (ponto != null) {
                        Intent intent = new Intent(this, AtribuiItemCaixaPublico.class);
                        intent.putExtra("ponto", ponto);
                        startActivity(intent);
                    }
                }
            }
        }
        sp.setSemLeitura(0);
        carregaLista();
        InfoImgPendentes.getInstance(this, findViewById(R.id.textFotosPendentes)).run();
    }

    private void inflateXml() {
        setSupportActionBar(findViewById(R.id.toolbar));

        // Builds the title suffixes in order. For example, a support operation with caixa 1 and a
        // negative route id shows "<operation>, Consolidação, Dedicada".
        String operacao = Ponto.getOperacao(sp.getTipoOperacao());
        if (sp.getTipoOperacao() == Global.TP_OPE_APOIO && sp.getCaixa() == 1)
            operacao += ", Consolidação";
        if (sp.getIdRota() < 0)
            operacao += ", Dedicada";
        ((TextView) findViewById(R.id.textTipoOperacao)).setText(StringXmlUtils.getHtml(this, R.string.titulo_operacao, operacao));
        textQtdeRealizados = findViewById(R.id.textQtdeRealizados);
        textQtdeOcorrencias = findViewById(R.id.textQtdeOcorrencias);
        textQtdeTotal = findViewById(R.id.textQtdeTotal);

        textRota = findViewById(R.id.textRota);
        textCelular = findViewById(R.id.textCelular);

        lv = findViewById(R.id.listaPontos);
    }

    /**
     * When offline, the message is shown and the current list is left unchanged.
     */
    private void verificarSyncPonto(boolean inbackground) {
        if (Utils.isOnline(getApplicationContext())) {
            syncPontos(inbackground);
        } else {
            msg("Impossível atualizar o roteiro. Sem conexão com a internet.");
        }
    }

    public void carregaLista() {
      // Without an active movement, the screen goes to ListaPontosPendentes if DBUtils reports
      // pending data, otherwise to Login, and closes itself.
      if (sp.getIdMov() == 0) {
        boolean pendentes = DBUtils.getDadosPendentes(getApplicationContext(), sp.getIdMov()) > 0;
        startActivity(new Intent(this, pendentes ?  ListaPontosPendentes.class : Login.class));
        finish();
      } else {
        int pontoFinais = PontoModel.countPontoFinal(getApplicationContext(), sp.getIdMov());
        // More than one final stop is treated as duplication. The extras are deleted and the total
        // is recounted; the total is only overwritten when the new count is above zero.
        if (pontoFinais > 1) {
            PontoModel.deletarPontosFinaisDuplicados(getApplicationContext(), sp.getIdMov());

            int qtdPontos = PontoModel.countPontos(getApplicationContext(), sp.getIdMov());
            if (qtdPontos > 0)
                sp.setQtdeTotal(qtdPontos);
        }

        // Carrega listview
        pontos = PontoModel.listarPontosParaAtendimento(getApplicationContext(), sp.getIdMov());
        // The adapter and the click handlers are rebuilt on every reload, so positions always
        // index the freshly loaded pontos list.
        lv.setAdapter(new PontoAdapter(this, pontos));
        // Ao clicar em um Ponto, leva para pagina de detalhes
        lv.setOnItemClickListener((parent, view, position, id) -> pontoOnClick(position));
        // Ao segurar o item da lista, abre o menu de contexto
        lv.setOnItemLongClickListener((parent, view, position, id) -> pontoOnLongClick(position));

        textRota.setText(sp.getRota());
        textCelular.setText(sp.getNumCel());
        textQtdeRealizados.setText(String.valueOf(sp.getQtdeRealizados()));
        textQtdeOcorrencias.setText(String.valueOf(sp.getQtdeOcorrencias()));
        textQtdeTotal.setText(String.valueOf(sp.getQtdeTotal()));
      }
    }

    public void pontoOnClick(int position) {
        if (!Utils.isLocationEnabled(getApplicationContext())) {
            msg("O GPS está desligado!");
            return;
        }

        ponto = pontos.get(position);
        // The final stop can only be opened when it is the only entry left. For example, tapping
        // it in a list of three shows the message instead.
        if (ponto.isPontoFinal() && pontos.size() != 1) {
            msg("Existem pontos em aberto. Finalize os pendentes antes de finalizar a rota.");
        } else {
            int pontosPendentes = PontoModel.countPontosColetaEmAtendimento(getApplicationContext(), ponto.getIdMov());
            // A delivery is blocked while any collection stop of the same movement is still in
            // service.
            if (ponto.isEntrega() && pontosPendentes > 0) {
                msg("Finalize os pontos de coletas em atendimento antes de iniciar uma entrega!", true);
            } else if (ponto.getHorarioChegada().equals("")) {
                PerguntaDialog.newDialog("Confirmar Chegada", "Confirma chegada no Local?", this::startLocationUpdates).show(getSupportFragmentManager(), "alert_chegada_local");
            } else {
                // The stop already has an arrival time, so its detail screen opens directly.
                Intent intent = new Intent(this, IndexPonto.class);
                intent.putExtra("ponto", pontos.get(position));
                startActivity(intent);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////
    /* Menu */

    // Context Menu
    public boolean pontoOnLongClick(int position) {
        // Stores the pressed stop for onContextItemSelected. Returning false leaves the long click
        // unconsumed, so the registered context menu opens.
        ponto = pontos.get(position);
        registerForContextMenu(lv);
        return false;
    }

    private void syncPontos(boolean inbackground) {
        new BuscaPontos(this.getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                // A progress dialog is shown only for foreground syncs; background syncs just log.
                if (inbackground)
                    Log.d(TAG, "syncPontos → In Background!");
                else
                    progressDialog(ListaPontos.this, "Carregando roteiro.");
            }

            @Override
            public void onFinish(Bundle bundle) {
                String retorno = bundle.getString("retorno", "erro");

                // On success, a foreground sync chains into syncOcorrencias, which closes the
                // dialog and reloads the list. A background sync reloads the list on the UI
                // thread. On failure the dialog is closed even if none was opened, and an error
                // message is shown.
                if (retorno.equals("ok")) {
                    inicioRota = false;
                    if (!inbackground)
                        syncOcorrencias();
                    else
                        runOnUiThread(() -> carregaLista());
                } else {
                    closeProgressDialog();
                    msg("Erro ao carregar roteiro, verifique a sua conexão. Tente novamente.");
                }
            }
        }).run();
    }

    /**
     * Second step of a foreground sync: it closes the progress dialog opened by syncPontos and
     * reloads the list only when the occurrences download succeeds.
     */
    private void syncOcorrencias() {
        new BuscaOcorrencias(this.getApplicationContext(), new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) { }

            @Override
            public void onFinish(Bundle bundle) {
                closeProgressDialog();
                String retorno = bundle.getString("retorno", "erro");

                if (retorno.equals("ok")) {
                    msg("Roteiro carregado com sucesso.");
                    carregaLista();
                } else {
                    msg("Erro ao sincronizar, verifique a sua conexão. Tente novamente.");
                }
            }
        }).run();
    }

    /////////////////////////////////////////////////////////////////////
    /* Actionbar */

    // Inflate do menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The menu is chosen by operation type; any other type gets the generic menu. Items
        // missing from the inflated menu cannot reach onOptionsItemSelected.
        int tipo = sp.getTipoOperacao();
        switch (tipo) {
            case Global.TP_OPE_PRIVADO:
                inflater.inflate(R.menu.menu_lista_pontos_privado, menu);
                break;
            case Global.TP_OPE_PUBLICO:
                inflater.inflate(R.menu.menu_lista_pontos_publico, menu);
                break;
            case Global.TP_OPE_PUBLICO_CAIXA:
                inflater.inflate(R.menu.menu_lista_pontos_publico_caixa, menu);
                break;
            default:
                inflater.inflate(R.menu.menu_lista_pontos, menu);
                break;
        }

        return true;
    }

    // Metodos para tratar o evento esperar do menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionSincronizar) {
            if (Utils.isOnline(getApplicationContext())) {
                // A manual sync always runs in the foreground, with the progress dialog and the
                // occurrences step.
                syncPontos(false);
            } else {
                msg("Impossível atualizar o roteiro. Sem conexão com a internet.");
            }
            return true;
        } else if (id == R.id.actionRefazerPonto) {
            Intent intent = new Intent(ListaPontos.this, RefazerPonto.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.actionCaixasPublico) {
            Intent intent = new Intent(this, ColetaCaixaPublico.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.actionPontosPendentes) {
            // The extra operacao = 1 makes ListaPontosPendentes use its alternative success and
            // pending texts.
            Intent intent = new Intent(this, ListaPontosPendentes.class).putExtra("operacao", 1);
            startActivity(intent);
            return true;

        } else if (id == R.id.actionSolDZero) {
            Intent intent = new Intent(this, NovaSolDZero.class);
            startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /////////////////////////////////////////////////////////////////////
    /* Context Menu */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_lista_pontos_context, menu);
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        if (item.getItemId() == R.id.actionMapa) {
            try {
                // Builds a geo URI with 0,0 and a search query made of address, neighborhood and
                // city joined by spaces. If no app can handle it, startActivity throws and the
                // message is shown instead.
                String uri = String.format("geo:0,0?q=%s %s %s", ponto.getEndereco(), ponto.getBairro(), ponto.getCidade());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                msg("Nenhum app de mapa encontrado!");
            }
        }
        // Reached on a map failure or for other items, so the superclass handles the rest.
        return super.onContextItemSelected(item);
    }

    protected void startLocationUpdates() {
        // Nothing happens unless the location permission check passes. The service is only told
        // the visit started if there is still no arrival time.
        if (permissao.confereLocalizacao()) {
            progressDialog(ListaPontos.this, "Sincronizando dados.");
            if (ponto.getHorarioChegada().equals("")) {
                PontosUtils.iniciarAtendimento(getApplicationContext(),
                    ponto.getIdSol(), ponto.getIdPonto());
            }

            startLocation();
            timerGps = new Timer();
            // The delay gives GPS six seconds to deliver fixes through onLocationChanged before
            // ChegadaTask moves on.
            timerGps.schedule(new ChegadaTask(), 6000);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Empty strings mean no fix yet. Each later fix overwrites the start coordinates, both in
        // memory and in the database, for the selected stop.
        if (!latitude.equals("") && !longitude.equals("")) {
            ponto.setLatitudeInicio(latitude);
            ponto.setLongitudeInicio(longitude);

            PontoModel.atualizarGpsInicio(getApplicationContext(), ponto.get_id(), latitude, longitude);
        }
    }

    /**
     * Runs once on the Timer thread. It stops the timer, closes the progress dialog, records a new
     * position history entry, and opens IndexPonto with the stop reloaded by _id, so the saved
     * arrival and coordinates are included.
     */
    class ChegadaTask extends TimerTask {

        @Override
        public void run() {
            timerGps.cancel();
            dialog.dismiss();
            PontosUtils.setNovoHistoricoPosicao(getApplicationContext(), ponto);

            startActivity(new Intent(ListaPontos.this, IndexPonto.class).putExtra("ponto", PontoModel.getPontoById(getApplicationContext(), ponto.get_id())));
        }
    }

}
