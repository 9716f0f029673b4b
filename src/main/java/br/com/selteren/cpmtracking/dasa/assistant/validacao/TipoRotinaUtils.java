/*
 * Validates a route point's form before it is closed and picks the screen that starts its service.
 * A caller makes one instance with the folha-rotina and sem-leitura flags, then calls
 * checarFormulario or checarFormularioPrivado. Each of these calls resetar and then runs confere
 * checks that raise erro, append HTML bullet lines to msg and may set openDialogPrivado. getErro,
 * getMsg and openDialogPrivado read those fields afterwards, so they describe only the most recent
 * check. The static iniciarAtendimento does not touch this state; it maps operation type, user
 * type and point flags to an activity class.
 */
package br.com.selteren.cpmtracking.dasa.assistant.validacao;

import android.app.Activity;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.activity.operacoes.Coleta;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.ColetaCaixa;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.Entrega;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.IndexPrivado;
import br.com.selteren.cpmtracking.dasa.activity.operacoes.IndexPrivadoHub;
import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos.ObjetoModel;

public class TipoRotinaUtils {

    /**
     * erro, msg, caixas, malotes and openDialogPrivado hold the result of one check, and resetar
     * overwrites them at the start of each public check.
     */
    private int erro;
    private int caixas;
    private int malotes;
    private int semLeitura;
    /**
     * folhaRotina equal to 1 makes the folha rotina field mandatory; semLeitura equal to 0 makes
     * delivery counts come from ST_ENTREGA readings.
     */
    private int folhaRotina = 0;
    private String msg;
    private boolean privado;
    private boolean openDialogPrivado;
    private final Context context;
    private Ponto ponto;

    public TipoRotinaUtils(Activity activity, int folhaRotina, int semLeitura) {
        // Only the application context is kept, so this helper holds no reference to the activity
        // passed in.
        this.context = activity.getApplicationContext();
        this.folhaRotina = folhaRotina;
        this.semLeitura = semLeitura;
    }

    public void checarFormularioPrivado(Ponto ponto) {

        resetar(ponto);

        if (this.ponto.getColeta() == 1) {
            // Must run before confereCaixa and confereMalote because it fills caixas and malotes;
            // otherwise they would see the zeros left by resetar.
            confereOcorrenciaParaColeta();

            if (openDialogPrivado) {
                // Returning here skips the box, pouch, name and signature checks. Example: a
                // private collection with no boxes and no occurrence sets openDialogPrivado, and
                // erro is 1 at most (from the Ocorrência bullet).
                return;
            }

            confereCaixa();
            confereMalote();
        }

        if (this.ponto.getEntrega() == Global.ENTREGA) {
            // A point that is both collection and delivery reaches here after the collection
            // checks; the delivery counts then replace caixas and malotes.
            confereOcorrenciaParaEntrega();

            if (openDialogPrivado) {
                return;
            }

            if (this.ponto.getTipoPonto() == Global.TP_PONTO_FINAL)
                confereOdometroFinal();
        }

        confereNome();
        confereAssinatura();
    }

    /**
     * Unlike the private variant, this one never returns early, so every failing check adds to
     * erro and msg, even when openDialogPrivado gets set along the way.
     */
    public void checarFormulario(Ponto ponto) {

        resetar(ponto);

        if (this.ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
            confereOdometroFinal();
            confereFolhaRotina();
        }

        confereNome();
        confereAssinatura();

        if (this.ponto.getColeta() == 1)
            confereOcorrenciaParaColeta();

        if (this.ponto.getEntrega() == Global.ENTREGA)
            confereOcorrenciaParaEntrega();

    }

    private void confereNome() {
        if (ponto.getNome().equals("")) {
            erro = erro + 1;
            // Bullets build on the header from resetar. Example: a blank name and a blank
            // signature give erro 2 and the header followed by "• Nome" and "• Assinatura".
            msg = msg + "<br>\u2022 Nome";

            if (privado)
                msg = msg + " (Caixa - Obrigatório)";
        }
    }

    private void confereAssinatura() {
        if (ponto.getAssinatura().equals("")) {
            erro = erro + 1;
            msg = msg + "<br>\u2022 Assinatura";

            if (privado)
                msg = msg + " (Caixa - Obrigatório)";
        }
    }

    private void confereOdometroFinal() {
        if (ponto.getOdometroFinal().equals("")) {
            erro = erro + 1;
            msg = msg + "<br>\u2022 Odômetro";
        }
    }

    private void confereFolhaRotina() {
        final int op = ponto.getTipoOperacao();
        // Folha rotina is required only for support or public operations, only when the
        // constructor flag is 1, and it is only checked at the final point.
        if ((op == Global.TP_OPE_APOIO) || (op == Global.TP_OPE_PUBLICO)) {
            if (folhaRotina == 1) {
                if (ponto.getFolhaRotina().equals("")) {
                    erro = erro + 1;
                    msg = msg + "<br>\u2022 Folha rotina";
                }
            }
        }
    }

    /**
     * Adds the Ocorrência bullet unconditionally; the callers decide when it applies.
     */
    private void confereOcorrencia() {
        erro = erro + 1;
        msg = msg + "<br>\u2022 Ocorrência";
    }

    private void confereOcorrenciaParaColeta() {
        final int op = ponto.getTipoOperacao();
        if (op == Global.TP_OPE_PRIVADO || op == Global.TP_OPE_PRIVADO_HUB) {
            caixas = ObjetoModel.countCaixasByPontoAndTipoItemPrivado(this.context, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA);
            malotes = ObjetoModel.countCaixasByPontoAndTipoItemPrivado(this.context, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_MALOTE);

            // Pouches alone do not stop the dialog: it opens whenever no boxes were collected and
            // no occurrence is recorded.
            openDialogPrivado = caixas == 0 && ponto.getIdOcorrencia() == 0;
        }

        int coletas = ObjetoModel.countObjetoByPontoAndSituacao(this.context, ponto, Global.ST_COLETA);
        // This applies to every operation type. Example: no ST_COLETA objects and occurrence id 0
        // add one Ocorrência error.
        if ((ponto.getIdOcorrencia() == 0) && (coletas == 0)) {
            confereOcorrencia();
        }
    }

    private void confereOcorrenciaParaEntrega() {
        final int op = ponto.getTipoOperacao();
        if (op == Global.TP_OPE_PRIVADO || op == Global.TP_OPE_PRIVADO_HUB) {

            // With semLeitura non-zero, the counts come from the objects collected at the point
            // rather than from delivery readings.
            if (semLeitura == 0) {
                caixas = ObjetoModel.countCaixasByPontoAndTipoItemPrivado(this.context, ponto, Global.ST_ENTREGA, Global.ITEM_PRIVADO_CAIXA);
                malotes = ObjetoModel.countCaixasByPontoAndTipoItemPrivado(this.context, ponto, Global.ST_ENTREGA, Global.ITEM_PRIVADO_MALOTE);
            } else {
                caixas = ObjetoModel.countObjetosByPontoAndTipoItemPrivado(this.context, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_CAIXA);
                malotes = ObjetoModel.countObjetosByPontoAndTipoItemPrivado(this.context, ponto, Global.ST_COLETA, Global.ITEM_PRIVADO_MALOTE);
            }

            // Unlike collection, delivery opens the dialog only when both boxes and pouches are
            // zero.
            openDialogPrivado = caixas == 0 && malotes == 0 && ponto.getIdOcorrencia() == 0;
        }

        if (semLeitura == 0) {
            int coletas = ObjetoModel.countObjetoByPontoAndSituacao(this.context, ponto, Global.ST_ENTREGA);
            // At the final point, objects without a label on the same idMov also count as
            // delivered work, so the Ocorrência error needs both counts to be zero.
            if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL) {
                int objetosPontoSemEtiqueta = ObjetoModel.countObjetoSemEtiquetaByIdMov(this.context, ponto.getIdMov());

                if ((coletas == 0) && (objetosPontoSemEtiqueta == 0) && ponto.getIdOcorrencia() == 0) {
                    confereOcorrencia();
                }
            } else {
                if (coletas == 0 && ponto.getIdOcorrencia() == 0) {
                    confereOcorrencia();
                }
            }
        }
    }

    private void confereCaixa() {
        // caixas stays 0 unless the operation was private or hub, so for other operations this
        // adds nothing.
        if (caixas > 0) {
            if (ponto.getNome().equals("")) {
                erro = erro + 1;
                msg = msg + "<br>\u2022 Nome (Caixas)";
            }
            if (ponto.getAssinatura().equals("")) {
                erro = erro + 1;
                msg = msg + "<br>\u2022 Assinatura (Caixas)";
            }
        }
    }

    private void confereMalote() {

        // Pouches have their own name and signature fields, checked only on a collection point.
        if (malotes > 0 && ponto.getColeta() == 1) {
            if (ponto.getNomeMalote().equals("")) {
                erro = erro + 1;
                msg = msg + "<br>\u2022 Nome (Malotes)";
            }

            if (ponto.getAssinaturaMalote().equals("") && ponto.getColeta() == 1) {
                erro = erro + 1;
                msg = msg + "<br>\u2022 Assinatura (Malotes)";
            }
        }
    }

    private void resetar(Ponto ponto) {
        this.ponto = ponto;
        // privado only adds the "(Caixa - Obrigatório)" suffix to the name and signature bullets.
        privado = this.ponto.isPrivado() || this.ponto.isHub();
        msg = "O formulário do material biológico não foi preenchido corretamente.<br>";
        erro = 0;
        caixas = 0;
        malotes = 0;
        openDialogPrivado = false;

    }

    public int getErro() {
        return erro;
    }

    public String getMsg() {
        return msg;
    }

    public boolean openDialogPrivado() {
        return openDialogPrivado;
    }

    /**
     * Returns null for an operation code without a case (TP_OPE_INSUMO or an unknown value), and
     * for a private point that is neither a delivery nor a non-final collection. Example: a public
     * point with tipoPonto 9 goes to Entrega even when its entrega flag is not 1.
     */
    public static Class iniciarAtendimento(Ponto ponto, int tipoUsuario) {
        final int tipoOperacao = ponto.getTipoOperacao();

        Class classe = null;
        switch (tipoOperacao) {
            case Global.TP_OPE_APOIO:
                // The box screen applies only when the user type is 1 and the point is a box
                // point; that branch also sends a final point to Entrega, while the other branch
                // goes by the entrega flag alone.
                if ((tipoUsuario == 1) && (ponto.getCaixa() == Global.ITEM_PRIVADO_CAIXA)) {
                    if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL || ponto.getEntrega() == Global.ENTREGA) {
                        classe = Entrega.class;
                    } else {
                        classe = ColetaCaixa.class;
                    }
                } else {
                    if (ponto.getEntrega() == Global.ENTREGA) {
                        classe = Entrega.class;
                    } else {
                        classe = Coleta.class;
                    }
                }
                break;
            case Global.TP_OPE_PRIVADO:
                if (ponto.getEntrega() == Global.ENTREGA) {
                    classe = Entrega.class;
                } else if (ponto.getColeta() == 1 && ponto.getTipoPonto() != Global.TP_PONTO_FINAL) {
                    classe = IndexPrivado.class;
                }
                break;
            case Global.TP_OPE_PRIVADO_HUB:
                if (ponto.getEntrega() == Global.ENTREGA) {
                    classe = Entrega.class;
                } else {
                    classe = IndexPrivadoHub.class;
                }
                break;
            case Global.TP_OPE_PUBLICO:
                if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL || ponto.getEntrega() == Global.ENTREGA) {
                    classe = Entrega.class;
                } else {
                    classe = Coleta.class;
                }
                break;
            case Global.TP_OPE_PUBLICO_CAIXA:
                if ((tipoUsuario == 1) && (ponto.getCaixa() == Global.ITEM_PRIVADO_CAIXA)) {
                    if (ponto.getTipoPonto() == Global.TP_PONTO_FINAL || ponto.getEntrega() == Global.ENTREGA) {
                        classe = Entrega.class;
                    } else {
                        classe = ColetaCaixa.class;
                    }
                } else {
                    if (ponto.getEntrega() == Global.ENTREGA) {
                        classe = Entrega.class;
                    } else {
                        classe = Coleta.class;
                    }
                }
                break;
            case Global.TP_OPE_MISTA:

                // Mixed operations decide by isColeta rather than the coleta == 1 test that the
                // other cases use.
                if (ponto.isColeta()) {
                    classe = Coleta.class;
                } else {
                    classe = Entrega.class;
                }

                break;
        }

        return classe;
    }

}
