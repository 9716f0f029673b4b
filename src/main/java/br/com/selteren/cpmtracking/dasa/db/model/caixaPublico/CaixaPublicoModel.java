package br.com.selteren.cpmtracking.dasa.db.model.caixaPublico;

import android.content.Context;

public class CaixaPublicoModel extends CaixaPublicoSQLHelper {

    public static void deletarTodos(Context con) {
        delete(con, null, null);
    }
}
