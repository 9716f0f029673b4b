/*
 * Finishes a supplies point. The user enters the receiver's name and document and draws a
 * signature; ordinary points also need romaneio photos, and the route's final point needs the
 * final odometer instead. Unlike the box screen, the signature is persisted as soon as it is
 * drawn, both as a FotoCompleta and as split AssinaturaPonto rows under one operacaoMobile key.
 * Every resume re-reads the Ponto and rebuilds the screen from the database. conferirFormulario
 * validates the inputs and copies them into fields; finalizar starts location updates, and six
 * seconds later FinalizaTask writes the end position, time and status, closing the route for the
 * final point.
 */
package br.com.selteren.cpmtracking.dasa.activity.operacoes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.ListaOcorrencias;
import br.com.selteren.cpmtracking.dasa.activity.assinatura.Assinatura;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompleta;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.ui.dialog.MsgDialog;
import br.com.selteren.cpmtracking.dasa.utils.ImgUtils;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.StringXmlUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class FinalizarInsumo extends BaseActivityGps {

    private Ponto ponto;

    private EditText editNome;
    private EditText editRg;
    private ImageView imgAssinatura;
    private EditText editOdometro;
    private TextView textOcorrencia;
    private Button btnAssinar;
    private Button btnExcluirAssinatura;
    private Button btnFinalizar;

    /**
     * Signature and romaneio records as last read from FotoCompletaModel; null means none is
     * stored for this point's idMov and idSol.
     */
    private FotoCompleta assinatura = null;
    private FotoCompleta romaneio = null;

    private SharedUtils sp;

    /**
     * True when the point's tipoPonto is the final-point type; it switches the form between
     * odometer entry and romaneio photos.
     */
    private boolean pontoFinal = false;

    /**
     * Inputs captured by conferirFormulario for FinalizaTask, which runs later on the timer thread
     * and reads these fields instead of the views.
     */
    private String odometroFim;
    private String nome = "";
    private String rg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finalizar_insumo);

        sp = new SharedUtils(getApplicationContext());
        permissao = new PermissaoUtils(this);
        ponto = (Ponto) getIntent().getSerializableExtra("ponto");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume so that data saved while other screens were on top is shown;
        // pontoFinal is derived from this fresh row.
        ponto = PontoModel.getPontoById(this, ponto.get_id());
        pontoFinal = ponto.getTipoPonto() == Global.TP_PONTO_FINAL;

        // The layout is bound and its listeners attached again on each resume, after pontoFinal is
        // known.
        inflateLayout();

        mostrarAssinatura();

        mostrarOcorrencias();
    }

    private void inflateLayout() {
        setSupportActionBar(findViewById(R.id.toolbar));
        editNome = findViewById(R.id.editNome);
        editRg = findViewById(R.id.editRg);

        ConstraintLayout boxOdometro = findViewById(R.id.boxOdometro);
        boxOdometro.setVisibility(pontoFinal ? View.VISIBLE : View.GONE);

        if (pontoFinal) {
            editOdometro = findViewById(R.id.editOdometro);
            TextView textOdoInicial = findViewById(R.id.textOdoInicial);
            // Shows the starting odometer value stored in SharedUtils, the same value
            // conferirFormulario compares against.
            textOdoInicial.setText(StringXmlUtils.getHtml(this, R.string.titulo_odo_inicial, sp.getOdometroInicial()));
        }

        textOcorrencia = findViewById(R.id.textOcorrencia);

        Button btnOcorrencia = findViewById(R.id.btnOcorrencia);
        btnOcorrencia.setOnClickListener(view -> startActivity(new Intent(this, ListaOcorrencias.class)
                .putExtra("ponto", ponto)
                .putExtra("origem", 2)
                .putExtra("tipo", 2)));

        Button btnFotosRomaneio = findViewById(R.id.btnFotoRomaneio);
        btnFotosRomaneio.setVisibility(pontoFinal ? View.GONE : View.VISIBLE);
        if (!pontoFinal) {
            btnFotosRomaneio.setOnClickListener(view -> {
                Intent it = new Intent(FinalizarInsumo.this, FotosActivity.class);
                it.putExtra("tipoFoto", Global.FOTO_ROMANEIO);
                it.putExtra("idMov", ponto.getIdMov());
                it.putExtra("idSol", ponto.getIdSol());
                // FotosActivity receives the romaneio type, the point's idMov and idSol, and a cap
                // of five photos.
                it.putExtra("limiteFoto", 5);
                it.putExtra("infoFoto", "Foto do Romaneio");
                startActivity(it);
            });
        }

        imgAssinatura = findViewById(R.id.imgAssinatura);

        btnAssinar = findViewById(R.id.btnAssinar);
        btnAssinar.setOnClickListener(view -> {
            if (permissao.confereArmazenamento()) {
                startActivityForResult(new Intent(FinalizarInsumo.this, Assinatura.class), REQUEST_ASSINATURA);
            }
        });

        btnExcluirAssinatura = findViewById(R.id.btnExcluirAssinatura);
        btnExcluirAssinatura.setOnClickListener(v -> {
            // Removes both stored forms of the signature by their shared operacaoMobile, then
            // refreshes. Since getAssinatura now finds nothing, signing is enabled again.
            AssinaturaPontoModel.deletarByOperacaoMobile(this, assinatura.getOperacaoMobile());
            FotoCompletaModel.deletarFotoByOperacaoMobile(this, assinatura.getOperacaoMobile());
            mostrarAssinatura();
        });

        btnFinalizar = findViewById(R.id.btnFinalizar);
        btnFinalizar.setOnClickListener(v -> conferirFormulario());
    }

    private void mostrarOcorrencias() {
        if (ponto != null && ponto.getIdOcorrencia() > 0) {
            textOcorrencia.setText(ponto.getOcorrencia());
        }
    }

    private void mostrarAssinatura() {
        // The database, not an in-memory flag, decides which state the signature controls show.
        assinatura = getAssinatura();
        if (assinatura == null) {
            btnAssinar.setEnabled(true);
            btnExcluirAssinatura.setEnabled(false);
            imgAssinatura.setImageResource(R.mipmap.ic_launcher);
        } else {
            btnAssinar.setEnabled(false);
            btnExcluirAssinatura.setEnabled(true);
            imgAssinatura.setImageBitmap(ImgUtils.converteImgBase64ToBitmap(assinatura.getFoto()));
        }
    }

    private void conferirFormulario() {

        // Disabled during the check and re-enabled in both branches below.
        btnFinalizar.setEnabled(false);

        assinatura = getAssinatura();
        romaneio = getRomaneio();
        nome = editNome.getText().toString().trim();
        rg = editRg.getText().toString().trim();
        // Each requirement can only turn formularioOk false; the message further down lists the
        // missing ones.
        boolean formularioOk = !nome.equals("");

        if (assinatura == null)
            formularioOk = false;

        if (!pontoFinal && romaneio == null)
            formularioOk = false;

        if (pontoFinal) {
            odometroFim = editOdometro.getText().toString().trim();
            if (!odometroFim.equals("")) {
                // Odometer values are compared as integers. For example, a start of 1200 and an
                // end of 1150 is rejected with its own message, while 1200 and 1200 passes.
                if (Integer.parseInt(odometroFim) < Integer.parseInt(sp.getOdometroInicial())) {
                    formularioOk = false;
                    msg("Odometro final não pode ser menor que odometro inicial", true);
                }
            } else {
                formularioOk = false;
            }
        }

        if (formularioOk) {
            btnFinalizar.setEnabled(true);
            finalizar();
        } else {
            // HTML text for MsgDialog with one bullet per missing field. An end odometer below the
            // start value is not listed here, because the toast above reports it.
            String msg = "<b>Campos Obrigatórios!</b><br><br>";
            if (nome.equals("")) {
                msg = msg + "\u2022 Nome<br>";
            }
            if (!pontoFinal && romaneio == null) {
                msg = msg + "\u2022 Foto Romaneio<br>";
            }
            if (assinatura == null) {
                msg = msg + "\u2022 Assinatura<br>";
            }
            if (pontoFinal) {
                if (odometroFim.equals("")) {
                    msg = msg + "\u2022 Odômetro Final";
                }
            }

            btnFinalizar.setEnabled(true);
            MsgDialog.show(this, "Formulário inválido", msg);
        }
    }

    private void finalizar() {
        if (permissao.confereLocalizacao()) {
            progressDialog(this, "Sincronizando dados, aguarde até o fim do processo.");
            // Location updates start now, and FinalizaTask runs 6000 ms later, so the end position
            // is read after a delay rather than at once.
            startLocation();
            timerGps = new Timer();
            timerGps.schedule(new FinalizaTask(), 6000);
        }
    }

    private class FinalizaTask extends TimerTask {
        @Override
        public void run() {
            // Cancelling the timer it runs on ends this one-shot schedule.
            timerGps.cancel();

            String horaFim = Utils.getDataHoraAtual("ddMMyyyyHHmmss");

            // Updates the signature parts keyed by operacaoMobile and, for ordinary points, the
            // romaneio photos of this idMov and idSol, all before the Ponto itself is saved.
            AssinaturaPontoModel.atualizarTransmissaoByOperacaoMobile(getApplicationContext(), assinatura.getIdMov(), assinatura.getOperacaoMobile());
            if (!pontoFinal) {
                FotoObjetoModel.atualizarFotosParaTransmitir(getApplicationContext(), romaneio.getIdMov(), romaneio.getIdSol());
            }

            ponto.setNome(nome);
            ponto.setRg(rg);
            ponto.setHorarioFim(horaFim);
            ponto.setDtPosicaoCacheInicio("");
            ponto.setDtPosicaoCacheFim("");
            ponto.setSincronizar(Global.PERMITIR_SINCRONIA);
            ponto.setSituacao(Global.ST_PONTO_FINALIZADO);
            ponto.setLatitudeFim(latitude);
            ponto.setLongitudeFim(longitude);
            // The Ponto stores the signature's operacaoMobile key in both fields, not the image
            // data.
            ponto.setAssinatura(assinatura.getOperacaoMobile());
            ponto.setOperacaoMobile(assinatura.getOperacaoMobile());
            if (ponto.liberarRegistroOrdemExecucao()) {
                // Execution order continues after the last attended point of the same idMov; for
                // example, a last value of 4 gives 5.
                int ultimoPonto = PontoModel.getUltimoPontoAtendido(getApplicationContext(), ponto.getIdMov());
                ponto.setOrdemExecucao(ultimoPonto+1);
            }

            // When no fresh fix was set, falls back to the cached position in SharedUtils and
            // records that cache's timestamp in dtPosicaoCacheFim.
            if (ponto.getLatitudeFim() == null || ponto.getLongitudeFim() == null
                    || ponto.getLatitudeFim().equals("") || ponto.getLongitudeFim().equals("")) {

                ponto.setLatitudeFim(sp.getLatCache());
                ponto.setLongitudeFim(sp.getLonCache());
                ponto.setDtPosicaoCacheFim(sp.getDtPosicaoCache());
            }

            //Caso último ponto, registra o odômetro final e encerra a rota
            if (pontoFinal) {
                ponto.setOdometroFinal(odometroFim);
                SharedUtils s = new SharedUtils(getApplicationContext());
                HistoricoLocalizacaoModel.atualizaByIdMov(getApplicationContext(), ponto.getIdMov());
                ServiceUtils.verificarJobsBiologico(getApplicationContext());
                s.finalizarRota();
            }

            // Saved after the optional route closing, so the final odometer value is included in
            // the row.
            PontoModel.atualizar(getApplicationContext(), ponto);
            ServiceUtils.verificarJobsBiologico(getApplicationContext());

            closeProgressDialog();
            finish();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == REQUEST_ASSINATURA) {
            String caminho = data.getStringExtra("arquivo");

            // A new operacaoMobile built from the phone number keys this signature in both stores,
            // so deletion and FinalizaTask can find all of its pieces.
            String operacaoMobile = FotoObjeto.operacaoMobileAssinatura(sp.getNumCel());
            String base64 = ImgUtils.converteImgToBase64(caminho);

            AssinaturaPontoModel.dividirAssinatura(
                    this,
                    ponto.get_id(),
                    ponto.getIdMov(),
                    ponto.getIdSol(),
                    ponto.getIdRotaPonto(),
                    base64,
                    operacaoMobile
            );

            // getAssinatura later reads this FotoCompleta copy, both to decide the screen state
            // and to pass the operacaoMobile on.
            assinatura = new FotoCompleta(ponto.getIdMov(), ponto.getIdSol(), "", base64, operacaoMobile, Global.FOTO_ASSINATURA);
            FotoCompletaModel.insere(this, assinatura);

            mostrarAssinatura();
            // The temporary image file is deleted once its Base64 text is stored.
            ImgUtils.deletarImagem(caminho);

        }
    }

    /**
     * Looks up by the point's idMov and idSol, so any stored signature for that pair counts as
     * present.
     */
    private FotoCompleta getAssinatura() {
        return FotoCompletaModel.getAssinaturaByIdSol(this, ponto.getIdMov(), ponto.getIdSol());
    }

    private FotoCompleta getRomaneio() {
        return FotoCompletaModel.getImagemByTipo(this, ponto.getIdMov(), ponto.getIdSol(), Global.FOTO_ROMANEIO);
    }
}
