package br.com.selteren.cpmtracking.dasa.db.model.caixa;

import android.content.ContentValues;
import android.content.Context;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

public class CaixaModel extends CaixaSQLHelper {

    /**
     * Renames the box read with a wrong label, in step with its objetos rows.
     */
    public static void atualizarByDadosCaizaErrada(Context con, int idMov, String numCaixaAntigo, String numCaixaNovo) {
        ContentValues values = new ContentValues();
        values.put("numCaixa", numCaixaNovo);
        update(con, values, "idMov = ? AND numCaixa = ?", args(idMov, numCaixaAntigo));
    }

    public static void deletarTodosByIdMov(Context con, int idMov) {
        delete(con, "idMov = ?", args(idMov));
    }
}
