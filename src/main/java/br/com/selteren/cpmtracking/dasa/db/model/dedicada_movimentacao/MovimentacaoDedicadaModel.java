/*
 * Entry points over MovimentacaoDedicadaSQLHelper for saving a route, reading back the first one
 * stored, and deleting it by operacaoMobile.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao;

import android.content.Context;

import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

public class MovimentacaoDedicadaModel extends MovimentacaoDedicadaSQLHelper {

    public static void insere(Context con, MovimentacaoDedicada mov) {
        insert(con, setValuesData(mov));
    }

    /**
     * The route waiting to start, or null.
     */
    public static MovimentacaoDedicada get(Context con) {
        // When there are several rows, the one with the lowest _id is returned, because list
        // orders by _id.
        List<MovimentacaoDedicada> lista = list(con, null, null);
        return lista.size() > 0 ? lista.get(0) : null;
    }

    public static void deletar(Context con, MovimentacaoDedicada mov) {
        // Only operacaoMobile is matched, so every row with that value goes, whatever its other
        // fields hold.
        delete(con, "operacaoMobile = ?", args(mov.getOperacaoMobile()));
    }
}
