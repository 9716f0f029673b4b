/*
 * Public-box operations over CaixaPublicoSQLHelper, keyed by idMov and, for updates, by idMov
 * together with numCaixa.
 */
package br.com.selteren.cpmtracking.dasa.db.model.caixaPublico;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.db.bean.CaixaPublico;

import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

public class CaixaPublicoModel extends CaixaPublicoSQLHelper {

    public static void inserir(Context con, CaixaPublico caixa) {
        insert(con, setValuesData(caixa));
    }

    /**
     * The bean has no _id: a public box is the movement's box with that number.
     */
    public static void atualizar(Context con, CaixaPublico caixa) {
        // If two rows share idMov and numCaixa, both receive the same values.
        update(con, setValuesData(caixa), "idMov = ? AND numCaixa = ?", args(caixa.getIdMov(), caixa.getNumCaixa()));
    }

    public static List<CaixaPublico> listaByIdMov(Context con, int idMov) {
        return listar(con, "idMov = ?", args(idMov));
    }

    /**
     * Clears the boxes of every movement, not just one idMov.
     */
    public static void deletarTodos(Context con) {
        delete(con, null, null);
    }
}
