/*
 * Static operations on the rotas table, built on RotaSQLHelper, that use idRota in their where
 * clauses.
 */
package br.com.selteren.cpmtracking.dasa.db.model.rota;

import android.content.Context;

public class RotaModel extends RotaSQLHelper {

    public static long inserir(final Context applicationContext, final Rota rota) {
        // Clearing the table first leaves only the inserted row, so getRota called afterwards
        // finds this route.
        deletarTodos(applicationContext);
        return insert(applicationContext, TABELA, setValuesData(rota));
    }

    public static long atualizar(final Context applicationContext, final Rota rota) {
        // Rewrites all columns of the rows whose idRota matches, e.g. idRota = 7.
        return update(applicationContext,
                      TABELA,
                      setValuesData(rota),
                      String.format("%s = %s", RotaSQLHelper.ID_ROTA, rota.getIdRota()));
    }

    public static Rota getRota(final Context applicationContext) {
        // Returns any row with a positive idRota; with no ORDER BY, SQLite decides which matching
        // row comes first.
        return find(applicationContext, String.format("%s > 0", RotaSQLHelper.ID_ROTA));
    }

    public static Rota getRotaByIdRota(final Context applicationContext, final int idRota) {
        return find(applicationContext, String.format("%s = %s", RotaSQLHelper.ID_ROTA, idRota));
    }

    public static void deletarRota(final Context applicationContext, final Rota rota) {
        // Deletes every row with idRota > 0, whatever the passed rota holds.
        delete(applicationContext, TABELA, String.format("%s > 0", RotaSQLHelper.ID_ROTA));
    }

    public static void deletarTodos(final Context applicationContext) {
        delete(applicationContext, TABELA, null);
    }

}
