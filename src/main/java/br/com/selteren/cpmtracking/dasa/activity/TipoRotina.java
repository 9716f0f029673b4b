/*
 * A single route stop's handling screen that offers biological material, supplies (insumos) and
 * labelers (etiquetadoras), and then finishes either the stop or the whole route. Which buttons
 * appear depends on routine flags in SharedUtils and on flags of the Ponto. Each onResume reloads
 * the Ponto and its counts on a background thread into fields that the finishing checks read
 * later. Finishing runs through conferirFimAtendimento, then acaoFinalizar, then a confirmation,
 * then finalizar, which waits for GPS before FinalizaTask writes the final state and marks records
 * for sync.
 */
package br.com.selteren.cpmtracking.dasa.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import br.com.selteren.cpmtracking.dasa.R;
import br.com.selteren.cpmtracking.dasa.activity.base.BaseActivityGps;
import br.com.selteren.cpmtracking.dasa.activity.etiquetadora.EntregaEtiquetadora;
import br.com.selteren.cpmtracking.dasa.activity.fotos.FotosActivity;
import br.com.selteren.cpmtracking.dasa.activity.insumo.EntregaInsumo;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.AtribuiItemCaixaPublico;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.assistant.validacao.TipoRotinaUtils;
import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.assinatura.AssinaturaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.caixaPublico.CaixaPublicoModel;
import br.com.selteren.cpmtracking.dasa.db.model.etiquetadora.EtiquetadoraModel;
import br.com.selteren.cpmtracking.dasa.db.model.folhaRotina.FolhaRotinaPontoModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura.FotoAssinaturaModel;
import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao.HistoricoLocalizacaoModel;
import br.com.selteren.cpmtracking.dasa.db.model.insumos.ObjetoInsumoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;
import br.com.selteren.cpmtracking.dasa.db.model.pontos.PontoModel;
import br.com.selteren.cpmtracking.dasa.gps.GpsUtils;
import br.com.selteren.cpmtracking.dasa.ui.dialog.MsgDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.OdoFimDialog;
import br.com.selteren.cpmtracking.dasa.ui.dialog.PerguntaDialog;
import br.com.selteren.cpmtracking.dasa.utils.PermissaoUtils;
import br.com.selteren.cpmtracking.dasa.utils.PontosUtils;
import br.com.selteren.cpmtracking.dasa.utils.ServiceUtils;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses permissao, timerGps, latitude, longitude and startLocation from BaseActivityGps.
 */
public class TipoRotina extends BaseActivityGps {

	/**
	 * Each conferirPonto replaces this with a fresh database copy, so the intent extra is only the
	 * starting value; FinalizaTask writes this object back.
	 */
	private Ponto ponto;

	private Button btnMaterialBiologico;
	private Button btnMaterialInsumo;
	private Button btnEtiquetadoras;
	private Button btnFinalizarPonto;
	private Button btnFinalizarRota;

	/**
	 * Count of empty-vehicle photos for this stop; zero blocks finishing a final stop.
	 */
	private int imgCarroVazio = 0;

	private SharedUtils sp;

	/**
	 * Set to 1 when the stop already holds an insumo signature, else 0.
	 */
	private int assingInsumos = 0;
	/**
	 * The pending count is queried with idSol 0 and the delivered count with this stop's idSol, so
	 * the two cover different record sets.
	 */
	private int qtdPendenteInsumos = 0;
	private int qtdEntregueInsumos = 0;

	/**
	 * Number of labeler signature photos for this movement and stop; any value above zero makes
	 * the labeler button ask before reopening.
	 */
	private int assingEtiquetadora = 0;
	private int qtdPendenteEtiquetadora = 0;
	private int qtdEntregueEtiquetadora = 0;

	/**
	 * Reloaded from preferences on every resume and passed on to TipoRotinaUtils and
	 * EntregaInsumo; a value of 1 changes how collected objects are moved to delivery.
	 */
	private int semLeitura;
	/**
	 * idMov comes from preferences, not from the Ponto, so the route-closing step in FinalizaTask
	 * compares the two.
	 */
	private int idMov;
	private int idSol;

	/**
	 * True only when the preference value equals 1.
	 */
	private boolean rotinaBiologico;
	private boolean rotinaInsumos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tipo_rotina);

		// ponto must be read before idSol is taken from it, and the routine flags must be set
		// before instanciarCampos decides which buttons to show.
		permissao = new PermissaoUtils(this);
		ponto = (Ponto) getIntent().getSerializableExtra("ponto");
		sp = new SharedUtils(getApplicationContext());

		idSol = ponto.getIdSol();
		idMov = sp.getIdMov();
		rotinaBiologico = sp.getRotinaBiologico() == 1;
		rotinaInsumos = sp.isRotinaInsumo();

		instanciarCampos();
		GpsUtils.confereTempo(this, sp.getDtPosicaoCache());


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, for example after EntregaInsumo closes, so that the
		// finishing checks see current counts.
		conferirPonto();
	}

	@Override
	public void onBackPressed() {
		// While the stop is in service, Back opens IndexPonto with the stop and closes this screen
		// instead of popping the back stack.
		if (ponto.getSituacao() == Global.ST_PONTO_EM_ATENDIMENTO) {
			Intent intent = new Intent(this, IndexPonto.class);
			intent.putExtra("ponto", ponto);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private void instanciarCampos() {

		Toolbar toolbar = findViewById(R.id.myToolbar);
		toolbar.setTitle("Tipo de Rotina");
		setSupportActionBar(toolbar);

		//Material Biologico
		btnMaterialBiologico = findViewById(R.id.btnMaterialBiologico);

		// Hidden buttons use GONE so they take no layout space.
		if (rotinaBiologico) {
			btnMaterialBiologico.setOnClickListener(view -> acaoBtnMaterialBiologico());
			btnMaterialBiologico.setEnabled(true);
		} else {
			btnMaterialBiologico.setVisibility(View.GONE);
		}

		// Material Insumo
		btnMaterialInsumo = findViewById(R.id.btnMaterialInsumo);

		if (rotinaInsumos) {
			btnMaterialInsumo.setOnClickListener(view -> acaoBtnMaterialInsumo());
			btnMaterialInsumo.setEnabled(true);
		} else {
			btnMaterialInsumo.setVisibility(View.GONE);
		}

		// Etiquetadoras
		btnEtiquetadoras = findViewById(R.id.btnEtiquetadoras);
		if (ponto.isApoio()) {
			// Inside this branch isApoio() is true, so this always enables the button.
			btnEtiquetadoras.setEnabled(ponto.isApoio());
			btnEtiquetadoras.setOnClickListener(view -> acaoBtnEtiquetadoras());
		} else {
			btnEtiquetadoras.setVisibility(View.GONE);
		}

		btnFinalizarPonto = findViewById(R.id.btnFInalizarPonto);
		btnFinalizarRota = findViewById(R.id.btnFinalizarRota);
		// A final stop shows only Finish Route and the vehicle-photo button; any other stop shows
		// only Finish Stop.
		if (ponto.isPontoFinal()) {
			btnFinalizarRota.setOnClickListener(view -> acaoBtnFinalizarRota());
			btnFinalizarRota.setVisibility(View.VISIBLE);

			Button btnTirarFotoCarro = findViewById(R.id.btnTirarFotoCarro);
			btnTirarFotoCarro.setVisibility(View.VISIBLE);
			btnTirarFotoCarro.setOnClickListener(view -> acaoBtnTirarFotoCarro());

			btnFinalizarPonto.setVisibility(View.GONE);
		} else {
			btnFinalizarRota.setVisibility(View.GONE);
			btnFinalizarPonto.setOnClickListener(view -> acaoBtnFinalizarPonto());
			btnFinalizarPonto.setVisibility(View.VISIBLE);
		}
	}

	private void acaoBtnMaterialBiologico() {
		// The button stays disabled while the worker thread picks the next screen, and is
		// re-enabled after startActivity or the message.
		btnMaterialBiologico.setEnabled(false);
		new Thread(() -> {
			// Returns the Activity class for the next step, or null when the stop has no matching
			// operation.
			Class<?> proxClass = TipoRotinaUtils.iniciarAtendimento(ponto, sp.getCaixa());

			if (proxClass != null) {
				Intent intent = new Intent(this, proxClass);
				intent.putExtra("ponto", ponto);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				msg("Nenhuma operação encontrada para este ponto.", true);
			}
			runOnUiThread(() -> btnMaterialBiologico.setEnabled(true));
		}).start();
	}

	private void acaoBtnEtiquetadoras() {

		// A stored signature means the delivery was already signed, so the user must confirm
		// before reopening it.
		if (assingEtiquetadora > 0) {
			PerguntaDialog.newDialog("Atenção!",
							"Este processo já foi atendido, deseja retomar o atendimento?<br><br>A assinatura deverá ser coletada novamente!",
							this::openEtiquetadoras)
					.show(getSupportFragmentManager(), "alert_pergunta");

		} else {
			openEtiquetadoras();
		}
	}

	private void acaoBtnMaterialInsumo() {

		// Confirming here goes through confirmaRefazerEntregaInsumos, which wipes the receiver
		// data and the signature before opening the screen.
		if (!ponto.getAssinaturaInsumo().equals("")) {
			PerguntaDialog.newDialog("Atenção!",
							"Este processo já foi atendido, deseja retomar o atendimento?<br><br>A assinatura deverá ser coletada novamente!",
							this::confirmaRefazerEntregaInsumos)
					.show(getSupportFragmentManager(), "alert_pergunta");

		} else {
			openInsumos();
		}
	}

	private void acaoBtnTirarFotoCarro() {
		Intent intent = new Intent(this, FotosActivity.class);
		// conferirPonto counts photos under this same type with the stop's idMov and idSol, and
		// that count is what unlocks finishing a final stop.
		intent.putExtra("tipoFoto", Global.FOTO_CARRO_VAZIO);
		intent.putExtra("idMov", ponto.getIdMov());
		intent.putExtra("idSol", ponto.getIdSol());
		intent.putExtra("infoFoto", "Tire fotos apenas se o Carro, Caixas ou Conservadoras estiverem vazios.\n\nCaso contrário favor realizar a entega de todos os lotes antes da foto!");
		startActivity(intent);

	}

	private void acaoBtnFinalizarPonto() {
		btnFinalizarPonto.setEnabled(false);
		new Thread(() -> {
			// An insumo-only routine with no deliveries at this stop asks for confirmation first;
			// every other case goes straight to the finishing checks.
			if (rotinaInsumos && !rotinaBiologico) {
				if (qtdEntregueInsumos == 0) {
					runOnUiThread(() ->
							PerguntaDialog.newDialog("Atenção!", "Não foi entregue nenhum Insumo, deseja finalizar o ponto?",
											this::acaoBtnFinalizarRota)
									.show(getSupportFragmentManager(), "alert_pergunta")
					);
				} else {
					runOnUiThread(this::acaoBtnFinalizarRota);
				}
			} else {
				runOnUiThread(this::acaoBtnFinalizarRota);
			}
			runOnUiThread(() -> btnFinalizarPonto.setEnabled(true));
		}).start();
	}

	private void acaoBtnFinalizarRota() {
		// Both buttons are re-enabled here only when a check fails; on success acaoFinalizar takes
		// over their state.
		btnFinalizarRota.setEnabled(false);
		btnFinalizarPonto.setEnabled(false);
		new Thread(() -> {
			if (conferirFimAtendimento()) {
				runOnUiThread(this::acaoFinalizar);
			} else {
				runOnUiThread(() -> {
					btnFinalizarRota.setEnabled(true);
					btnFinalizarPonto.setEnabled(true);
				});
			}
		}).start();
	}

	private void conferirPonto() {
		// The loading dialog is closed at the end of the worker thread, after all counts are
		// stored.
		openLoading(this, "Atualizando Informações do Ponto!");
		new Thread(() -> {
			Context context = getApplicationContext();

			semLeitura = sp.getSemLeitura();
			// Reloads by local _id so that edits made on other screens, such as the insumo
			// signature or the odometer, are seen.
			ponto = PontoModel.getPontoById(context, ponto.get_id());

			if (ponto.isApoio()) {
				qtdPendenteEtiquetadora = EtiquetadoraModel.countByIdMovAndIdSolAndSituacao(context, idMov, 0, Global.ETIQUETADORA_COLETA);
				qtdEntregueEtiquetadora = EtiquetadoraModel.countByIdMovAndIdSolAndSituacao(context, idMov, idSol, Global.ETIQUETADORA_ENTREGA);
				assingEtiquetadora = FotoAssinaturaModel.countByIdMovAndIdSolAndTipo(context, idMov, idSol, Global.ASSINATURA_ETIQUETADORA);

				// Hides the labeler button when this stop has nothing pending and nothing
				// delivered.
				if (qtdPendenteEtiquetadora == 0 && qtdEntregueEtiquetadora == 0) {
					runOnUiThread(() -> btnEtiquetadoras.setVisibility(View.GONE));
				}
			}

			if (rotinaInsumos) {
				qtdPendenteInsumos = ObjetoInsumoModel.countInsumosBySituacaoAndIdSolAndIdMov(context, Global.INSUMO_COLETA, 0, idMov);
				qtdEntregueInsumos = ObjetoInsumoModel.countInsumosBySituacaoAndIdSolAndIdMov(context, Global.INSUMO_ENTREGA, idSol, idMov);
				assingInsumos = ponto.getAssinaturaInsumo().equals("") ? 0 : 1;

				if (qtdPendenteInsumos == 0 && qtdEntregueInsumos == 0) {
					runOnUiThread(() -> btnMaterialInsumo.setVisibility(View.GONE));
				}
			}

			// Counted for every stop type, using the Ponto's own idMov and idSol rather than the
			// fields.
			imgCarroVazio = FotoCompletaModel.countFotoByIdMovAndIdSolAndTipo(getApplicationContext(), ponto.getIdMov(),
					ponto.getIdSol(), Global.FOTO_CARRO_VAZIO);

			runOnUiThread(this::closeLoading);
		}).start();
	}

	/**
	 * Runs on a worker thread and returns false at the first rule that fails, after posting its
	 * message through msgDialog. The order of the checks decides which message shows: a final stop
	 * in a routine with insumos and 2 insumos pending fails at the pending-insumo rule before the
	 * photo rule is reached.
	 */
	private boolean conferirFimAtendimento() {

		if (ponto.isApoio()) {
			if (qtdEntregueEtiquetadora > 0) {
				if (assingEtiquetadora == 0) {
					msgDialog("Você realizou entregas de Etiquetadoras.<br><br> Os campos Nome e Assinatura são obrigatórios.");
					return false;
				}
			}
		}

		if (rotinaInsumos) {
			if (ponto.isPontoFinal() && qtdPendenteInsumos > 0) {
				msgDialog("É necessário entregar todos os insumos pendentes.");
				return false;
			}

			if (!rotinaBiologico) {
				// For an insumo-only routine with nothing pending and no final odometer, this
				// opens the odometer dialog and stops; the user has to tap finish again after
				// saving a value.
				if (qtdPendenteInsumos == 0 && ponto.getOdometroFinal().equals("")) {
					alertaConfirmarOdometroFinal();
					return false;
				}
			}

			// With 3 insumos delivered and no signature, the message reads "entrega de 3
			// insumo(s)" and finishing is blocked.
			if (ponto.getAssinaturaInsumo().equals("") && qtdEntregueInsumos > 0) {
				msgDialog("Foi realizado a entrega de " + qtdEntregueInsumos + " insumo(s), você precisa coletar a assinatura do responsável.");
				return false;
			}
		}

		if (ponto.isPontoFinal()) {
			if (qtdPendenteEtiquetadora > 0) {
				msgDialog("Obrigatório a entrega de todas as <b>Etiquetadoras</b> pendentes!");
				return false;
			}

			if (imgCarroVazio == 0) {
				msgDialog("Foto de Carro, caixa ou conservadora é obrigatório, tire pelo menos uma foto!");
				return false;
			}

			if (rotinaBiologico) {
				// With semLeitura 0, any labelled object still in ST_COLETA for the movement
				// blocks a biological final stop.
				if (semLeitura == 0 && ObjetoModel.countObjetoComEtiquetaBySituacao(getApplicationContext(), Global.ST_COLETA, idMov) > 0) {
					msgDialog("É necessário entergar todos os objetos coletados que estão pendentes.");
					return false;
				}
			}

			if (qtdPendenteInsumos > 0) {
				msgDialog("É necessário entregar todos os insumos coletados que estão pendentes.");
				return false;
			}

			if (qtdPendenteEtiquetadora > 0) {
				msgDialog("É necessário entregar todas as etiquetadoras coletadas que estão pendentes.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Biological routines validate the stop's form through TipoRotinaUtils and, on success, ask
	 * the user to confirm; the insumo routine goes directly to finalizar.
	 */
	private void acaoFinalizar() {

		btnFinalizarPonto.setEnabled(false);
		btnFinalizarRota.setEnabled(false);

		new Thread(() -> {
			if (rotinaBiologico) {

				boolean proximo = false;

				TipoRotinaUtils tipoRotinaUtils = new TipoRotinaUtils(this, sp.getFolhaRotina(), semLeitura);
				// Apoio, público, público caixa and mista stops use checarFormulario; privado and
				// hub use checarFormularioPrivado. Any other type leaves proximo false and shows
				// nothing.
				if (ponto.isApoio() || ponto.isPublico() || ponto.isPublicoCaixa() || ponto.isMista()) {
					tipoRotinaUtils.checarFormulario(ponto);
					if (tipoRotinaUtils.getErro() > 0) {
						// Passing false means the alert only informs the user and does not
						// continue to finalizar.
						runOnUiThread(() -> alertaParaAvisos(tipoRotinaUtils.getMsg(), false));
					} else {
						proximo = true;
					}
				} else if (ponto.isPrivado() || ponto.isHub()) {
					tipoRotinaUtils.checarFormularioPrivado(ponto);
					if (tipoRotinaUtils.openDialogPrivado()) {
						runOnUiThread(() -> MsgDialog.showOcorrenciaPrivadoEHub(this, ponto,
								ponto.getEntrega() == 1 ? Global.ENTREGA : Global.COLETA));
					} else if (tipoRotinaUtils.getErro() > 0) {
						runOnUiThread(() -> alertaParaAvisos(tipoRotinaUtils.getMsg(), false));
					} else {
						proximo = true;
					}
				}

				if (proximo) {
					runOnUiThread(() -> alertaParaAvisos("Tem certeza que deseja finalizar o atendimento?", true));
				}
			} else {
				// Rotina de Insumos
				runOnUiThread(() -> finalizar(ponto.isPontoFinal()));
			}
			// Posted after the dialogs, so the buttons are re-enabled whatever the result.
			runOnUiThread(() -> {
				btnFinalizarPonto.setEnabled(true);
				btnFinalizarRota.setEnabled(true);
			});
		}).start();
	}

	private void finalizar(boolean finalizarRota) {
		// Nothing happens without the location permission. With it, location updates start and the
		// task runs after 6000 ms (6 s), so onLocationChanged can fill in the end coordinates
		// first.
		if (permissao.confereLocalizacao()) {
			progressDialog(this, "Sincronizando dados, aguarde até o fim do processo.");
			startLocation();
			timerGps = new Timer();
			timerGps.schedule(new FinalizaTask(finalizarRota), 6000L);
		}
	}

	/**
	 * Runs on the Timer thread, so its database work stays off the UI thread; it calls Activity
	 * methods such as startActivity and finish directly.
	 */
	private class FinalizaTask extends TimerTask {

		private final boolean finalizarRota;

		public FinalizaTask(boolean finalizarRota) {
			this.finalizarRota = finalizarRota;
		}

		@Override
		public void run() {
			// Cancels the shared timer so that it runs no further after this single run.
			timerGps.cancel();

			if (finalizarRota) {
				finalizarRota();
			} else {
				finalizarPonto();
			}

			if (ponto.liberarRegistroOrdemExecucao()) {
				int ultimoPontoAtendido = PontoModel.getUltimoPontoAtendido(getApplicationContext(), ponto.getIdMov());
				// For example, if the last served stop is 4, this stop gets execution order 5.
				ponto.setOrdemExecucao(ultimoPontoAtendido + 1);
			}

			if (rotinaBiologico) {
				// For biological routines, a público caixa stop with coleta 1 becomes pending-box
				// instead of finished. The insumo routine also stamps the end time.
				if (ponto.isPublicoCaixa() && ponto.getColeta() == 1) {
					ponto.setSituacao(Global.ST_PONTO_PENDENTE_CAIXA);
				} else {
					ponto.setSituacao(Global.ST_PONTO_FINALIZADO);
				}
			} else {
				ponto.setHorarioFim(Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
				ponto.setSituacao(Global.ST_PONTO_FINALIZADO);
			}

			// Falls back to the cached position and its timestamp when GPS gave no end coordinates
			// during the wait.
			if (ponto.getLatitudeFim() == null || ponto.getLongitudeFim() == null || ponto.getLatitudeFim().equals("") || ponto.getLongitudeFim().equals("")) {
				ponto.setLatitudeFim(sp.getLatCache());
				ponto.setLongitudeFim(sp.getLonCache());
				ponto.setDtPosicaoCacheFim(sp.getDtPosicaoCache());
			}

			// A público caixa collection stop is only saved and then sent to
			// AtribuiItemCaixaPublico; the sync flags in the other branch are not set on this
			// path.
			if (ponto.isPublicoCaixa() && ponto.getTipoPonto() == Global.TP_PONTO_COLETA && ponto.isColeta()) {
				PontoModel.atualizar(getApplicationContext(), ponto);
				closeProgressDialog();
				startActivity(new Intent(TipoRotina.this, AtribuiItemCaixaPublico.class).putExtra("ponto", ponto));
			} else {

				// Looks for a stop whose idSol is the negation of this one (idSol 37 looks up
				// -37). When none exists, the stop is not the final type and has not been redone,
				// refazerPonto runs.
				if (PontoModel.getPontoByIdSol(getApplicationContext(), ponto.getIdSol() * -1) == null && ponto.getTipoPonto() != Global.TP_PONTO_FINAL && ponto.getRefeito() == 0) {
					PontosUtils.refazerPonto(getApplicationContext(), ponto);
				}

				// Route closing runs only for a final stop that belongs to the movement held in
				// preferences.
				if (idMov == ponto.getIdMov() && ponto.isPontoFinal()) {
					// This local SharedUtils shadows the field of the same name inside this block.
					SharedUtils sp = new SharedUtils(getApplicationContext());
					HistoricoLocalizacaoModel.atualizaByIdMov(getApplicationContext(), ponto.getIdMov());
					ServiceUtils.verificarJobsBiologico(getApplicationContext());
					sp.finalizarRota();
				}

				// Photos, signatures and routine sheets are released for transmission before the
				// Ponto itself is marked PERMITIR_SINCRONIA and saved, and then the jobs are
				// checked again.
				FotoObjetoModel.atualizarFotosParaTransmitir(getApplicationContext(), ponto, Global.ST_FOTO_EM_ANALISE, Global.ST_FOTO_CONFIRMADA);
				AssinaturaPontoModel.atualizarAssinaturaParaTransmitir(getApplicationContext(), ponto, 1, 2);
				FotoAssinaturaModel.permitirSincronia(getApplicationContext(), ponto.getIdSol());
				FolhaRotinaPontoModel.permitirSincronia(getApplicationContext(), ponto.getIdSol());

				ponto.setSincronizar(Global.PERMITIR_SINCRONIA);
				PontoModel.atualizar(getApplicationContext(), ponto);

				ServiceUtils.verificarJobsBiologico(getApplicationContext());
				closeProgressDialog();
			}
			// Reached on both branches, so the screen always closes after finishing.
			finish();
		}
	}

	private void finalizarPonto() {

		// Only private and private-hub operations get the end timestamp, the cleared cache times
		// and the box and NTO handling below.
		if (ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO || ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO_HUB) {
			if (ponto.getColeta() == 1) {
				String dataHora = Utils.getDataHoraAtual("ddMMyyyyHHmmss");
				ponto.setHorarioFim(dataHora);
				ponto.setDtPosicaoCacheInicio("");
				ponto.setDtPosicaoCacheFim("");
			}

			if (ponto.getTipoOperacao() == Global.TP_OPE_PRIVADO) {
				// A non-empty result string is passed back to delete the fake boxes that match it.
				String strCaixas = ObjetoModel.verificarCaixasComItens(getApplicationContext(), ponto);
				if (!strCaixas.equals("")) {
					ObjetoModel.deletarTodasCaixasFakeByStrCaixaComItens(getApplicationContext(), ponto.getIdMov(), ponto.getIdSol(), strCaixas);
				}
			}

			// For an NTO location with semLeitura 1, collected objects are moved straight to
			// delivery with the current time.
			if (ponto.getTipoLocal() == Global.TP_LOCAL_NTO && semLeitura == 1) {
				ObjetoModel.atualizarObjetoParaEntrega(getApplicationContext(), ponto, Global.ST_COLETA, Global.ST_ENTREGA, Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
			}
		}

		// A collection stop confirms its collected objects; any other stop confirms its
		// deliveries.
		if (ponto.getColeta() == 1) {
			ObjetoModel.atualizarObjetoByPonto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ST_COLETA_CONFIRMADA);
		} else {
			ObjetoModel.atualizarObjetoByPonto(getApplicationContext(), ponto, Global.ST_ENTREGA, Global.ST_ENTREGA_CONFIRMADA);
		}

		// The counter is updated only for stops that were not redone.
		if (ponto.getRefeito() == 0) {
			sp.atualizarContador(0, 1, 1, ponto.getIdOcorrencia());
		}
	}

	/**
	 * Confirms deliveries, moves unlabelled collected objects to delivery, confirms the
	 * empty-vehicle photos of the movement, then deletes stops with situacao -1 and every
	 * CaixaPublico record.
	 */
	private void finalizarRota() {

		ObjetoModel.atualizarObjetoByPonto(getApplicationContext(), ponto, Global.ST_ENTREGA, Global.ST_ENTREGA_CONFIRMADA);
		ObjetoModel.atualizarObjetoSemEtiquetaByPonto(getApplicationContext(), ponto, Global.ST_COLETA, Global.ST_ENTREGA, Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
		// With semLeitura 1, labelled collected objects also move to delivery at an NTO location
		// or a final-type stop.
		if (semLeitura == 1 && (ponto.getTipoLocal() == Global.TP_LOCAL_NTO || ponto.getTipoPonto() == Global.TP_PONTO_FINAL)) {
			ObjetoModel.atualizarObjetoParaEntrega(getApplicationContext(), ponto, Global.ST_COLETA, Global.ST_ENTREGA, Utils.getDataHoraAtual("ddMMyyyyHHmmss"));
		}
		FotoObjetoModel.atualizarFotoParaTransmitir(getApplicationContext(), idMov, Global.FOTO_CARRO_VAZIO, Global.ST_FOTO_EM_ANALISE, Global.ST_FOTO_CONFIRMADA);
		PontoModel.deletarBySituacao(getApplicationContext(), -1);
		CaixaPublicoModel.deletarTodos(getApplicationContext());

	}

	/**
	 * The dialog has a single button; only proximo true goes on to finalizar, where isPontoFinal()
	 * selects route versus stop finishing.
	 */
	private void alertaParaAvisos(String msg, boolean proximo) {
		PerguntaDialog.newDialogBtnConfirma("Atenção!", msg, "Ok",
						() -> {
							if (proximo) {
								finalizar(ponto.isPontoFinal());
							}
						})
				.show(getSupportFragmentManager(), "alert_pergunta");
	}

	private void alertaConfirmarOdometroFinal() {

		// A non-null odometer is stored on the Ponto and saved; otherwise the dialog's message is
		// shown.
		OdoFimDialog.newDialog((odometro, msg) -> {
					if (odometro != null) {
						ponto.setOdometroFinal(odometro);
						PontoModel.atualizar(getApplicationContext(), ponto);
					} else {
						msg(msg);
					}
				})
				.show(getSupportFragmentManager(), "odo_fim_alert");
	}

	/**
	 * Clears the receiver data on the stop's insumo deliveries, removes the stop's signature and
	 * deletes its signature photos before opening EntregaInsumo, so the delivery starts unsigned.
	 */
	public void confirmaRefazerEntregaInsumos() {
		ObjetoInsumo objetoInsumo = new ObjetoInsumo();
		objetoInsumo.setRgRecebe("");
		objetoInsumo.setNomeRecebe("");
		objetoInsumo.setOperacaoMobile("");
		ObjetoInsumoModel.atualizarEntregaByidPonto(getApplicationContext(), objetoInsumo, ponto.getIdPonto(), ponto.getIdMov());
		PontoModel.removerAssinaturaDoPonto(getApplicationContext(), ponto);
		FotoAssinaturaModel.deletarByIdPonto(this, ponto.getIdPonto());
		openInsumos();
	}

	/**
	 * Passes semLeitura along with the stop, and adds NEW_TASK together with CLEAR_TOP.
	 */
	private void openInsumos() {
		Intent intent = new Intent(getApplicationContext(), EntregaInsumo.class);
		intent.putExtra("ponto", ponto);
		intent.putExtra("semLeitura", semLeitura);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void openEtiquetadoras() {
		Intent intent = new Intent(getApplicationContext(), EntregaEtiquetadora.class);
		intent.putExtra("ponto", ponto);
		// Uses CLEAR_TOP only, unlike the insumo screen, which also adds NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Posts to the UI thread so that the worker threads in the checks can call it.
	 */
	private void msgDialog(String msg) {
		runOnUiThread(() -> MsgDialog.show(this, "Atenção!", msg));
	}

	@Override
	public void onLocationChanged(Location location) {
		super.onLocationChanged(location);
		// After the base class updates latitude and longitude, copies them as end coordinates only
		// when both are non-empty; FinalizaTask falls back to the cache only when they are still
		// missing.
		if (!latitude.equals("") && !longitude.equals("")) {
			ponto.setLatitudeFim(latitude);
			ponto.setLongitudeFim(longitude);
		}
	}
}
