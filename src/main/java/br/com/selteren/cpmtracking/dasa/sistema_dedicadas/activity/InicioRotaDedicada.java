/*
 * Screen where the courier builds a dedicated route before starting it. If no point has been
 * chosen yet, the points of the stored route are first loaded from the server; otherwise the
 * stored points are listed. A search looks at the stored points first and goes to the server when
 * nothing local matches. The courier gives each chosen point an attendance type in
 * MenuPontoDedicadoDialog, and PontoEnderecoController records it; both lists read that
 * controller. Starting the route checks the points, the odometer, the plate and the connection,
 * replaces the stored MovimentacaoDedicada and sends it with IniciarRotaDedicada.
 */
package br.com.selteren.cpmtracking.dasa.sistema_dedicadas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.IndexApps;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivity;
import br.com.selteren.cpmtracking.dasa.api.BuscaPontosEnderecos;
import br.com.selteren.cpmtracking.dasa.api.IniciarRotaDedicada;
import br.com.selteren.cpmtracking.dasa.api.ListenerOnExecute;
import br.com.selteren.cpmtracking.dasa.assistant.controller.PontoEnderecoController;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada.JornadaDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao.MovimentacaoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicada;
import br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco.PontoEnderecoDedicadaModel;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.ui.adapter.AutoCompletePontosEnderecosAdapter;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.ui.adapter.PontosEnderecosAdapter;
import br.com.selteren.cpmtracking.dasa.sistema_dedicadas.ui.dialog.MenuPontoDedicadoDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Escolha dos pontos da rota dedicada (os da rota, guardados por BuscaPontosEnderecos, ou outros da
 * base pesquisados no servidor), o tipo de atendimento de cada um, odômetro e placa; depois
 * IniciarRotaDedicada com uma MovimentacaoDedicada guardada até o servidor dar o idMov.
 */
public class InicioRotaDedicada extends BaseActivity {

    private SharedUtils sp;
    /**
     * Chosen points last beyond this screen, since onCreate checks getIdsPontosConcat on a newly
     * built controller; they are cleared by removeTodosPontos only after a successful start.
     */
    private PontoEnderecoController controller;
    private Entregador entregador;
    /**
     * Not null when a movement was passed as movDedicada. It prefills the odometer and the plate,
     * keeps its operacaoMobile on the next attempt and is deleted on back.
     */
    private MovimentacaoDedicada mov;

    private EditText editPesquisa, editOdometro, editPlaca;
    private TextView textInfo;
    private RecyclerView listaPontos, listaSelecionados;
    /**
     * Set by the search adapter's onComplete and onEmpty callbacks and read right after pesquisar
     * sets that adapter.
     */
    private boolean encontrouPontos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inicio_rota_dedicada);

        sp = new SharedUtils(getApplicationContext());
        controller = new PontoEnderecoController(getApplicationContext());
        entregador = (Entregador) getIntent().getSerializableExtra("entregador");
        mov = (MovimentacaoDedicada) getIntent().getSerializableExtra("movDedicada");

        inflateXml();
        // The chosen list is filled first, whether or not the route's points are loaded from the
        // network below.
        carregarSelecionados();

        // Os pontos da rota só são trocados antes da escolha, pois a busca apaga os guardados
        if (controller.getIdsPontosConcat().equals("") && sp.getIdRotaDedicada() > 0)
            buscarPontosRota();
        else
            carregarPontos("");
    }

    @Override
    public void onBackPressed() {
        // Uma rota não iniciada é descartada, senão IndexApps voltaria para esta tela
        if (mov != null)
            MovimentacaoDedicadaModel.deletar(getApplicationContext(), mov);

        // The shift is read again from storage rather than carried over; the courier is passed
        // back unchanged.
        Intent it = new Intent(this, IndexJornadaDedicada.class);
        it.putExtra("jornadaDedicada", JornadaDedicadaModel.get(getApplicationContext()));
        it.putExtra("entregador", entregador);
        startActivity(it);
        finish();
    }

    private void inflateXml() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Início Rota Dedicada");
        setSupportActionBar(toolbar);

        ((TextView) findViewById(R.id.textRota)).setText(sp.getRotaDedicada());
        editPesquisa = findViewById(R.id.editPesquisa);
        editOdometro = findViewById(R.id.editOdometro);
        editPlaca = findViewById(R.id.editPlaca);
        textInfo = findViewById(R.id.textInfo);

        listaPontos = findViewById(R.id.listaPontos);
        listaPontos.setLayoutManager(new LinearLayoutManager(this));
        listaSelecionados = findViewById(R.id.listaSelecionados);
        listaSelecionados.setLayoutManager(new LinearLayoutManager(this));

        // The fields are prefilled only when a movement was passed in.
        if (mov != null) {
            editOdometro.setText(mov.getOdometro());
            editPlaca.setText(mov.getPlaca());
        }

        Button btnPesquisar = findViewById(R.id.btnPesquisar);
        btnPesquisar.setOnClickListener(v -> pesquisar());
        Button btnIniciarRota = findViewById(R.id.btnIniciarRota);
        btnIniciarRota.setOnClickListener(v -> acaoBtnIniciarRota());
    }

    private void buscarPontosRota() {
        openLoading(this, "Carregando pontos da rota.");
        // Passing empty text with the route id loads the route's points; pesquisarServidor does
        // the reverse, passing the search text with id 0.
        new BuscaPontosEnderecos(getApplicationContext(), "", sp.getIdRotaDedicada(), new BuscaPontosEnderecos.ListenerOnExecute() {
            @Override
            public void onSuccess(List<PontoEnderecoDedicada> pontos) {
                closeLoading();
                // Both outcomes list whatever is stored, so the points already saved still show
                // after an error.
                runOnUiThread(() -> carregarPontos(""));
            }

            @Override
            public void onError(String msg) {
                closeLoading();
                msg(msg);
                runOnUiThread(() -> carregarPontos(""));
            }
        }).run();
    }

    /**
     * Os pontos guardados ainda não escolhidos, filtrados por pesquisa.
     */
    private void carregarPontos(String pesquisa) {
        // The same adapter builds both lists; it gets false here and true in carregarSelecionados.
        listaPontos.setAdapter(new PontosEnderecosAdapter(this, pesquisa, false, new PontosEnderecosAdapter.ProdutosAdapterListener() {
            @Override
            public void onClick(PontoEnderecoDedicada ponto, int position) {
                escolherTipoAtendimento(ponto);
            }

            @Override
            public void onComplete() {
                // Passing null hides textInfo through mostrarInfo.
                mostrarInfo(null);
            }

            @Override
            public void onEmpty() {
                mostrarInfo("Nenhum ponto disponível.");
            }
        }));
    }

    private void carregarSelecionados() {
        // A null search shows every chosen point; tapping one asks whether to remove it.
        listaSelecionados.setAdapter(new PontosEnderecosAdapter(this, null, true, new PontosEnderecosAdapter.ProdutosAdapterListener() {
            @Override
            public void onClick(PontoEnderecoDedicada ponto, int position) {
                PerguntaDialog.newDialog("Remover ponto",
                        String.format("Deseja remover o ponto <b>%s</b> da rota?", ponto.getPonto()),
                        () -> {
                            // After removal both lists are rebuilt, so the point shows among the
                            // available ones again.
                            controller.removePonto(ponto.getIdPonto());
                            atualizarListas();
                        }).show(getSupportFragmentManager(), "remover_ponto");
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onEmpty() {
            }
        }));
    }

    /**
     * Primeiro entre os pontos guardados; sem nenhum, na base pelo servidor.
     */
    private void pesquisar() {
        // The text is trimmed, so a search of only spaces counts as empty.
        String pesquisa = editPesquisa.getText().toString().trim();

        listaPontos.setAdapter(new PontosEnderecosAdapter(this, pesquisa, false, new PontosEnderecosAdapter.ProdutosAdapterListener() {
            @Override
            public void onClick(PontoEnderecoDedicada ponto, int position) {
                escolherTipoAtendimento(ponto);
            }

            @Override
            public void onComplete() {
                encontrouPontos = true;
            }

            @Override
            public void onEmpty() {
                encontrouPontos = false;
            }
        }));

        // A local match hides the message, and an empty search with no local points shows the
        // no-points message. For example, "lab" with no stored match goes to pesquisarServidor.
        if (encontrouPontos) {
            mostrarInfo(null);
        } else if (pesquisa.equals("")) {
            mostrarInfo("Nenhum ponto disponível.");
        } else {
            pesquisarServidor(pesquisa);
        }
    }

    private void pesquisarServidor(String pesquisa) {
        openLoading(this, "Pesquisando pontos.");
        new BuscaPontosEnderecos(getApplicationContext(), pesquisa, 0, new BuscaPontosEnderecos.ListenerOnExecute() {
            @Override
            public void onSuccess(List<PontoEnderecoDedicada> pontos) {
                closeLoading();
                // Server results that are already chosen are dropped, so the same point cannot be
                // added twice.
                List<PontoEnderecoDedicada> naoEscolhidos = new ArrayList<>();
                for (PontoEnderecoDedicada ponto : pontos) {
                    if (!controller.containsIdPonto(ponto.getIdPonto()))
                        naoEscolhidos.add(ponto);
                }
                // Server results are shown from the filtered list, not from the stored points;
                // when nothing is left, the message repeats the search text.
                runOnUiThread(() -> listaPontos.setAdapter(new AutoCompletePontosEnderecosAdapter(InicioRotaDedicada.this,
                        naoEscolhidos, new AutoCompletePontosEnderecosAdapter.ProdutosAdapterListener() {
                    @Override
                    public void onClick(PontoEnderecoDedicada ponto, int position) {
                        escolherTipoAtendimento(ponto);
                    }

                    @Override
                    public void onComplete() {
                        mostrarInfo(null);
                    }

                    @Override
                    public void onEmpty() {
                        mostrarInfo("Nenhum ponto encontrado para \"" + pesquisa + "\".");
                    }
                })));
            }

            @Override
            public void onError(String msg) {
                closeLoading();
                // On error the list keeps the adapter it had before.
                msg(msg);
            }
        }).run();
    }

    /**
     * Pontos de coleta só coletam; o ponto final (tipoPonto 9) só recebe entregas; os demais, tudo.
     */
    private void escolherTipoAtendimento(PontoEnderecoDedicada ponto) {
        // Worked values: a collection point gives coleta 1 and entrega 0, a final point gives
        // coleta 0 and entrega 1, and any other type gives 0 and 0.
        int coleta = ponto.getTipoPonto() == Global.TP_PONTO_COLETA ? 1 : 0;
        int entrega = ponto.getTipoPonto() == Global.TP_PONTO_FINAL ? 1 : 0;

        MenuPontoDedicadoDialog.newDialog(coleta, entrega, new MenuPontoDedicadoDialog.MenuPontoDedicadoListener() {
            @Override
            public void setColeta() {
                adicionarPonto(ponto, PontoEnderecoDedicada.TIPO_ATEND_COLETA);
            }

            @Override
            public void setEntregaInter() {
                adicionarPonto(ponto, PontoEnderecoDedicada.TIPO_ATEND_ENTREGA);
            }

            @Override
            public void setEntregaFinal() {
                adicionarPonto(ponto, PontoEnderecoDedicada.TIPO_ATEND_FINAL);
            }
        }).show(getSupportFragmentManager(), "menu_ponto_dedicado");
    }

    private void adicionarPonto(PontoEnderecoDedicada ponto, int tipoAtendimento) {
        // Um ponto da pesquisa na base é guardado para aparecer entre os escolhidos
        if (PontoEnderecoDedicadaModel.getById(getApplicationContext(), String.valueOf(ponto.getIdPonto())) == null)
            PontoEnderecoDedicadaModel.insere(getApplicationContext(), ponto);

        // The type chosen in the dialog is stored with the point; acaoBtnIniciarRota later
        // requires a final delivery point.
        controller.addPonto(ponto.getIdPonto(), tipoAtendimento);
        // Clearing the search text matches carregarPontos(""), which atualizarListas calls, so the
        // full list comes back.
        editPesquisa.setText("");
        atualizarListas();
    }

    private void atualizarListas() {
        // Both lists are rebuilt, so a point moves between the available and chosen lists at once.
        carregarSelecionados();
        carregarPontos("");
    }

    private void mostrarInfo(String texto) {
        // Null hides the view; any other text is shown.
        textInfo.setVisibility(texto == null ? View.GONE : View.VISIBLE);
        textInfo.setText(texto);
    }

    private void acaoBtnIniciarRota() {
        String odometro = editOdometro.getText().toString().trim();
        String placa = editPlaca.getText().toString().trim();

        // Checks run in order: at least one point, a final point, then the odometer and the plate,
        // then the connection. The first check that fails stops the start.
        if (controller.getIdsPontosConcat().equals("")) {
            msg("Escolha os pontos da rota.");
            return;
        }
        if (controller.getIdPontoFinal().equals("")) {
            msg("Escolha o ponto de entrega final.");
            return;
        }

        // Both field errors are set before returning, so the user sees every invalid field at
        // once.
        boolean isOdometro = !odometro.equals("");
        if (!isOdometro)
            editOdometro.setError("Campo obrigatório");
        boolean isPlaca = Utils.validaPlaca(placa);
        if (!isPlaca)
            editPlaca.setError("Padrão de placa inválido");
        if (!isOdometro || !isPlaca)
            return;

        // The connection is checked before anything is stored, so an offline tap leaves mov and
        // the stored rows unchanged.
        if (!Utils.isOnline(getApplicationContext())) {
            msg("Impossível iniciar rota. Sem conexão com a internet.");
            return;
        }

        MovimentacaoDedicada nova = new MovimentacaoDedicada();
        nova.setIdRotaDedicado(sp.getIdRotaDedicada());
        nova.setRotaDedicado(sp.getRotaDedicada());
        nova.setOdometro(odometro);
        nova.setPlaca(placa);
        nova.setIdCelular(sp.getIdCel());
        nova.setCelular(sp.getNumCel());
        // Same courier fallback as in IndexJornadaDedicada: the Intent's courier first, then the
        // stored values.
        nova.setIdEntregador(entregador != null ? entregador.get_id() : sp.getIdEntregador());
        nova.setEntregador(entregador != null ? entregador.getNome() : sp.getNomeEntregador());
        nova.setPontosEntrega(controller.getPontosEntrega());
        nova.setPontosColeta(controller.getPontosColeta());
        // Uma nova tentativa mantém a chave da rota já guardada
        nova.setOperacaoMobile(mov != null ? mov.getOperacaoMobile()
                : Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel());

        // The earlier row is removed before the insert, so a new attempt does not leave it beside
        // the new one.
        if (mov != null)
            MovimentacaoDedicadaModel.deletar(getApplicationContext(), mov);
        MovimentacaoDedicadaModel.insere(getApplicationContext(), nova);
        // Kept so that another tap after a failed send reuses this operacaoMobile and deletes this
        // row.
        mov = nova;

        new IniciarRotaDedicada(getApplicationContext(), nova, new ListenerOnExecute() {
            @Override
            public void onLoading(Bundle bundle) {
                progressDialog(InicioRotaDedicada.this, "Iniciando rota dedicada.");
            }

            @Override
            public void onFinish(Bundle bundle) {
                closeProgressDialog();
                runOnUiThread(() -> {
                    if (bundle.getInt("status", 0) == 1) {
                        // Chosen points are cleared only on success; on failure they stay for
                        // another attempt.
                        PontoEnderecoController.removeTodosPontos(getApplicationContext());
                        msg("Rota dedicada iniciada.");
                        startActivity(new Intent(InicioRotaDedicada.this, IndexApps.class));
                        finish();
                    } else {
                        // On failure the user stays on this screen, with mov still stored for the
                        // next attempt.
                        msg(bundle.getString("mensagem", "Erro ao iniciar rota dedicada!"), true);
                    }
                });
            }
        }).run();
    }
}
