/*
 * Maps a Veiculo to the id, nome and tipo columns and writes or deletes rows of the table whose
 * SQL create and drop build; setValuesData feeds insert, and delete takes the caller's where as
 * given.
 */
package br.com.selteren.cpmtracking.dasa.db.model.veiculos;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

/**
 * The "veiculos" table, refilled by BuscaRotas. Every method opens its own connection and
 * closes it before returning.
 */
public class VeiculoSQLHelper {

    public static final String TABELA = "veiculos";

    /**
     * id comes from the server.
     */
    protected static ContentValues setValuesData(Veiculo obj) {
        ContentValues values = new ContentValues();
        values.put("id", obj.getId());
        values.put("nome", obj.getNome());
        values.put("tipo", obj.getTipo());
        return values;
    }

    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        // Gives the new row id, or -1 on failure; no key is declared, so a repeated server id adds
        // a second row.
        long retorno = db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    protected static void delete(Context con, String where) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        // A null where empties the table; nothing is bound, so values go inline in where.
        db.delete(TABELA, where, null);
        db.close();
    }

    public static String create() {
        return "CREATE TABLE " + TABELA + "(id integer, nome text, tipo text);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
