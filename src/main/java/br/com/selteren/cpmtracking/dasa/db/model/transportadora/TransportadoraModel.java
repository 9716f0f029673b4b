/*
 * Entry points for the carrier table: inserir writes one Transportadora through the inherited
 * setValuesData and insert, deletar empties the table, and getAll reads it back sorted by name.
 * Each call opens and closes its own connection.
 */
package br.com.selteren.cpmtracking.dasa.db.model.transportadora;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class TransportadoraModel extends TransportadoraSQLHelper {

    public static long inserir(Context con, Transportadora transportadora) {
        return insert(con, setValuesData(transportadora));
    }

    public static void deletar(Context con) {
        delete(con, null);
    }

    /**
     * Todas as linhas, em ordem de nome.
     */
    public static List<Transportadora> getAll(Context con) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        Cursor c = db.query(TABELA, new String[]{"id", "nome"}, null, null, null, null, "nome");
        List<Transportadora> lista = new ArrayList<>();
        // moveToNext starts before the first row, so an empty table yields an empty list; a NULL
        // nome becomes "" through setNome.
        while (c.moveToNext()) {
            Transportadora obj = new Transportadora();
            obj.setId(c.getLong(c.getColumnIndex("id")));
            obj.setNome(c.getString(c.getColumnIndex("nome")));
            lista.add(obj);
        }
        c.close();
        db.close();
        return lista;
    }
}
