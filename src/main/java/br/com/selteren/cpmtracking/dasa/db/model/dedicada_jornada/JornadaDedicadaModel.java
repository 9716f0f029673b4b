/*
 * Entry points over JornadaDedicadaSQLHelper for saving a workday, reading back the first stored
 * one, and deleting by operacaoMobile.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada;

import android.content.Context;

import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

public class JornadaDedicadaModel extends JornadaDedicadaSQLHelper {

    public static void insere(Context con, JornadaDedicada jornada) {
        insert(con, setValuesData(jornada));
    }

    /**
     * The workday kept on the phone, or null.
     */
    public static JornadaDedicada get(Context con) {
        // When there are several rows, the one with the lowest _id is returned, because list
        // orders by _id.
        List<JornadaDedicada> lista = list(con, null, null);
        return lista.size() > 0 ? lista.get(0) : null;
    }

    /**
     * Every row with this operacaoMobile is removed, duplicates included.
     */
    public static void deletarByOperacaoMobile(Context con, String operacaoMobile) {
        delete(con, "operacaoMobile = ?", args(operacaoMobile));
    }
}
