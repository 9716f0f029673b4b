/*
 * Entry points for the vehicle table: inserir writes one Veiculo through the inherited
 * setValuesData and insert, deletar empties the table, and getAll reads it back sorted by name.
 * Each call opens and closes its own connection.
 */
package br.com.selteren.cpmtracking.dasa.db.model.veiculos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class VeiculoModel extends VeiculoSQLHelper {

    public static long inserir(Context con, Veiculo veiculo) {
        return insert(con, setValuesData(veiculo));
    }

    public static void deletar(Context con) {
        delete(con, null);
    }

    /**
     * Todas as linhas, em ordem de nome.
     */
    public static List<Veiculo> getAll(Context con) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        Cursor c = db.query(TABELA, new String[]{"id", "nome", "tipo"}, null, null, null, null, "nome");
        List<Veiculo> lista = new ArrayList<>();
        // moveToNext starts before the first row, so an empty table yields an empty list; a NULL
        // nome or tipo becomes "" through its setter.
        while (c.moveToNext()) {
            Veiculo obj = new Veiculo();
            obj.setId(c.getLong(c.getColumnIndex("id")));
            obj.setNome(c.getString(c.getColumnIndex("nome")));
            obj.setTipo(c.getString(c.getColumnIndex("tipo")));
            lista.add(obj);
        }
        c.close();
        db.close();
        return lista;
    }
}
