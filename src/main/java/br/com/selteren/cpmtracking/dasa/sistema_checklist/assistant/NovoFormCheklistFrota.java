/*
 * Replaces any in-progress fleet form with a fresh one for the logged-in courier and opens the
 * checklist screen. create reads the courier's id, name and phone number from SharedUtils. It
 * deletes the current SITUACAO_INICIADO row through FormularioModel.deletar and inserts the new
 * row, which receives its _id. Only after that does it start CheckListFrota, so the started row
 * already exists when that screen opens.
 */
package br.com.selteren.cpmtracking.dasa.sistema_checklist.assistant;

import android.app.Activity;
import android.content.Intent;

import br.com.selteren.cpmtracking.dasa.sistema_checklist.activity.CheckListFrota;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.Formulario;
import br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form.FormularioModel;
import br.com.selteren.cpmtracking.dasa.utils.SharedUtils;
import br.com.selteren.cpmtracking.dasa.utils.Utils;

/**
 * Começa um novo formulário de frota do entregador logado (um formulário ainda em preenchimento é
 * descartado) e abre CheckListFrota.
 */
public class NovoFormCheklistFrota {

    /**
     * Used for its application context and to launch the next screen.
     */
    private final Activity activity;

    private NovoFormCheklistFrota(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new instance on every call; nothing is cached.
     */
    public static NovoFormCheklistFrota getInstance(Activity activity) {
        return new NovoFormCheklistFrota(activity);
    }

    public void create() {
        SharedUtils sp = new SharedUtils(activity.getApplicationContext());

        Formulario iniciado = FormularioModel.getFormularioIniciado(activity.getApplicationContext());
        // Only one started row is removed, because getFormularioIniciado returns at most the one
        // with the lowest _id.
        if (iniciado != null)
            FormularioModel.deletar(activity.getApplicationContext(), iniciado);

        Formulario formulario = new Formulario();
        formulario.setIdEntregador(sp.getIdEntregador());
        formulario.setEntregador(sp.getNomeEntregador());
        formulario.setDataInicio(Utils.getDataHoraAtual());
        // The key is the timestamp in ddMMyyyyHHmmss, an underscore, then the phone number;
        // IndexJornadaDedicada reads the same shape back by splitting on the underscore.
        formulario.setOperacaoMobile(Utils.getDataHoraAtual("ddMMyyyyHHmmss") + "_" + sp.getNumCel());
        formulario.setSituacao(Formulario.SITUACAO_INICIADO);
        // inserir writes the id assigned by SQLite back into formulario.
        FormularioModel.inserir(activity.getApplicationContext(), formulario);

        activity.startActivity(new Intent(activity, CheckListFrota.class));
    }
}
