package br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta.FotoCompletaModel;
import br.com.selteren.cpmtracking.dasa.db.model.objeto.foto.FotoObjetoModel;

public class FormularioModel extends FormularioQuery {

    public static long inserir(Context ctx, Formulario obj) {
        long id = insert(ctx, setValuesData(obj));
        obj.set_id(id);
        return id;
    }

    public static void atualizar(Context ctx, Formulario obj) {
        update(ctx, setValuesData(obj), "_id = ?", new String[]{String.valueOf(obj.get_id())});
    }

    /**
     * O formulário em preenchimento, ou null.
     */
    public static Formulario getFormularioIniciado(Context ctx) {
        return getFormulario(ctx, "situacao = ?", new String[]{String.valueOf(Formulario.SITUACAO_INICIADO)});
    }

    /**
     * O primeiro formulário finalizado que espera o envio, ou null.
     */
    public static Formulario getFormularioFinalizado(Context ctx) {
        return getFormulario(ctx, "situacao = ?", new String[]{String.valueOf(Formulario.SITUACAO_FINALIZADO)});
    }

    /**
     * Formulários finalizados que esperam o envio.
     */
    public static int countFormulario(Context ctx) {
        return contador(ctx, "situacao = ?", new String[]{String.valueOf(Formulario.SITUACAO_FINALIZADO)});
    }

    /**
     * Apaga o formulário, as cópias completas das suas fotos e as partes ainda não liberadas para o
     * envio (situacao 1); as partes liberadas seguem com o envio das fotos.
     */
    public static void deletar(Context ctx, Formulario obj) {
        deletar(ctx, "_id = ?", new String[]{String.valueOf(obj.get_id())});
        FotoCompletaModel.deletarFotoByIdForm(ctx, obj.get_id());
        FotoObjetoModel.deletarByIdFormAndSituacao(ctx, obj.get_id(), 1);
    }
}
