package br.com.selteren.cpmtracking.dasa.db.model.caixaPublico;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

/**
 * The "caixa_publico" table: the public boxes of the route (columns of the CaixaPublico bean).
 */
public class CaixaPublicoSQLHelper {

    public static final String TABELA = "caixa_publico";

    /**
     * A null where removes all rows.
     */
    protected static void delete(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.delete(TABELA, where, args);
        db.close();
    }

    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, idMov integer, "
                + "ultimoPontoAtendido integer, entrega integer, numCaixa text, dtLeitura text, "
                + "temperatura text, idTipoTemperatura integer, tipoTemperatura text);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
