/*
 * Shows the list of routes the user can run, after first checking for a new app version, and
 * decides whether a tapped route may start or the fleet checklist form must be filled first.
 * onResume checks connectivity and, when online, calls buscaVersao; only its onFinish callback
 * goes on to buscaRotas, whose callbacks replace the rotas field and either prompt for or open the
 * fleet form, or call carregaLista. carregaLista renders rotas into the ListView or shows an
 * explanatory text, and a row tap hands the route to confereRota. The required order is version
 * check, then route download, then list rendering.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.api.BuscaRotas;
import br.com.selteren.cpmtracking.dasa.api.BuscaVersao;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.model.rota.Rota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.assistant.NovoFormCheklistFrota;
import br.com.selteren.cpmtracking.dasa.ui.adapter.RotaAdapter;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ListaRotas extends BaseActivity {

    /**
     * Starts empty and is replaced as a whole by each BuscaRotas callback. The item click listener
     * reads this field at click time, so a tap indexes whatever list was assigned last.
     */
    private List<Rota> rotas = new ArrayList<>();
    private SharedUtils sp;

    private ListView lv;
    private TextView textInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lista_rotas);
        setSupportActionBar(findViewById(R.id.toolbar));

        sp = new SharedUtils(getApplicationContext());

        lv = findViewById(R.id.listaRota);
        textInfo = findViewById(R.id.textInfo);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the whole version-then-routes chain repeats
        // each time. Both branches hide the list; only the offline branch shows the text right
        // away.
        if (Utils.isOnline(this)) {
            lv.setVisibility(View.GONE);
            textInfo.setVisibility(View.GONE);
            buscaVersao();
        } else {
            msg("Sem conexão, impossível prosseguir. Tente novamente");
            lv.setVisibility(View.GONE);
            textInfo.setVisibility(View.VISIBLE);
            textInfo.setText("Seu celular está sem conexão com a internet ou conexão com a internet fraca.\n\nTente novamente.");
        }
    }

    /**
     * Public, and every view change goes through runOnUiThread, so the BuscaRotas listener can
     * call it from whatever thread delivers its result. With an empty list the text rechecks
     * connectivity at that moment to pick between the offline message and the no-routes message.
     */
    public void carregaLista() {
        if (rotas.size() > 0) {
            runOnUiThread(() -> {
                lv.setVisibility(View.VISIBLE);
                lv.setAdapter(new RotaAdapter(ListaRotas.this, rotas));
                lv.setOnItemClickListener((parent, view, position, id) -> confereRota(rotas.get(position)));
                textInfo.setVisibility(View.GONE);
            });
        } else {
            runOnUiThread(() -> {
                lv.setVisibility(View.GONE);
                textInfo.setVisibility(View.VISIBLE);
                textInfo.setText(!Utils.isOnline(getApplicationContext()) ? "Seu celular está sem conexão com a internet ou conexão com a internet fraca." : "Você não possui rotas para serem executadas.");
            });
        }
    }

    /**
     * A route is blocked only when sp.execFormFrota() is true and the route is neither a
     * TIPO_VEICULO_SISTEMICO vehicle nor a CLASSIFICACAO_CONSOLIDACAO route. Example:
     * execFormFrota true, ordinary vehicle, consolidation classification, so rotaDevolucao is true
     * and the route is released. With both checks false, the fleet form opens instead.
     */
    private void confereRota(Rota rota) {
        boolean liberarRota = true;

        if (sp.execFormFrota()) {
            boolean veiculoFrotaEspecial = rota.getTipoVeiculo() == Global.TIPO_VEICULO_SISTEMICO;
            boolean rotaDevolucao = rota.getClassificacao() == Global.CLASSIFICACAO_CONSOLIDACAO;

            if (!rotaDevolucao && !veiculoFrotaEspecial) {
                liberarRota = false;
            }
        }

        if (liberarRota) {
            Intent it = new Intent(this, InicioRota.class);
            // If InicioRota is already in the task, the activities above it are cleared and the
            // existing instance receives this intent instead of being recreated. finish() then
            // drops this list from the back stack.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            it.putExtra("rota", rota);
            startActivity(it);
            finish();
        } else {
            openNovoFormulario();
        }
    }

    private void openNovoFormulario() {
        NovoFormCheklistFrota.getInstance(this).create();
    }

    /**
     * onFormulario never calls carregaLista directly. When novoFormulario is true, the dialog gets
     * openNovoFormulario and carregaLista as its two callbacks; when false, the form opens at once
     * and the list is not shown.
     */
    private void buscaRotas() {
        new BuscaRotas(false, getApplicationContext(), new BuscaRotas.BuscaRotasListener() {
            @Override
            public void onLoading() {
                openLoading(ListaRotas.this, "Carregando rotas.");
            }

            @Override
            public void onFormulario(List<Rota> roteiro, boolean novoFormulario) {
                rotas = roteiro;
                closeLoading();
                if (novoFormulario) {
                    PerguntaDialog.newDialog("Formulário Obrigatório",
                            String.format("%s <b>%s</b> %s<br><br><i>%s</i>",
                                    "Deseja iniciar o preenchimento do",
                                    "formulário de frota",
                                    "agora?",
                                    StringXmlUtils.getStringColorDanger("Este formulário é obrigatório!")),
                            ListaRotas.this::openNovoFormulario,
                            ListaRotas.this::carregaLista)
                            .show(getSupportFragmentManager(), "formFrota");
                } else {
                    openNovoFormulario();
                }
            }

            @Override
            public void onFinish(List<Rota> roteiro) {
                rotas = roteiro;
                closeLoading();
                carregaLista();
            }
        }).run();
    }

    /**
     * Only onFinish continues to buscaRotas. onErrorData (invalid device date) and onNewVersion
     * end the chain without fetching routes, leaving the list hidden.
     */
    private void buscaVersao() {
        new BuscaVersao(this, new BuscaVersao.ListenerDownload() {
            @Override
            public void onLoading() {
                progressDialog(ListaRotas.this, "Buscando nova versão, não desligue o celular");
            }

            @Override
            public void onErrorData() {
                closeProgressDialog();

                lv.setVisibility(View.GONE);
                textInfo.setVisibility(View.VISIBLE);
                textInfo.setText(StringXmlUtils.getHtml("Atenção!<br><br>" +
                        "A data informada pelo dispositivo não é válida.<br><br>" +
                        "Por favor conferir se a <i>data</i> e <i>hora</i> do seu dispositivo está correta!"));
            }

            @Override
            public void onFinish() {
                closeProgressDialog();
                buscaRotas();
            }

            @Override
            public void onNewVersion(Intent intent) {
                closeProgressDialog();
                startActivity(intent);
            }
        }).run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_lista_rotas, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opção sincronizar dados.
        if (id == R.id.actionSincRotas) {
            if (lv != null) {
                lv.setVisibility(View.GONE);
            }
            // Re-runs the same version-then-routes chain that onResume starts.
            buscaVersao();
            return true;
        } else if (id == R.id.actionFormFrota) {
            // Only one callback is passed here, so confirming opens a new fleet form and nothing
            // else happens otherwise.
            PerguntaDialog.newDialog("Novo Formulário Frota",
                    "Deseja realmente responder um novo formulário de frota?",
                    () -> openNovoFormulario())
                    .show(getSupportFragmentManager(), "novo_form");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
