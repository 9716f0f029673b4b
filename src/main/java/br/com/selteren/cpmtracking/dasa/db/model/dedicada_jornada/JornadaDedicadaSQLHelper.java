/*
 * Converts JornadaDedicada beans to ContentValues for writing and reads cursor rows back into
 * beans. Reads select only the COLS columns, ordered by _id. list hands its cursor to
 * getValuesData, which closes it, and only then closes the database.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_jornada;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "jornada_dedicada" table. Every method opens its own connection and closes it before returning.
 */
public class JornadaDedicadaSQLHelper {

    /**
     * This name is shared by the DDL and every query.
     */
    public static final String TABELA = "jornada_dedicada";

    /**
     * The query selects only these columns, so _id is never read into the bean; getValuesData
     * looks up each name here and needs all of them.
     */
    public static final String[] COLS = {
            "idBase", "idCelular", "operacaoMobile", "idEntregadorFim", "entregadorFim", "latFim",
            "lonFim", "dataFim"
    };

    /**
     * Fills every column except _id, which the table assigns itself.
     */
    protected static ContentValues setValuesData(JornadaDedicada obj) {
        ContentValues values = new ContentValues();
        values.put("idBase", obj.getIdBase());
        values.put("idCelular", obj.getIdCelular());
        values.put("operacaoMobile", obj.getOperacaoMobile());
        values.put("idEntregadorFim", obj.getIdEntregadorFim());
        values.put("entregadorFim", obj.getEntregadorFim());
        values.put("latFim", obj.getLatFim());
        values.put("lonFim", obj.getLonFim());
        values.put("dataFim", obj.getDataFim());
        return values;
    }

    /**
     * Closes the cursor it receives.
     */
    protected static List<JornadaDedicada> getValuesData(Cursor c) {
        List<JornadaDedicada> lista = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, which skips the loop and yields an empty
        // list, never null.
        if (c.moveToFirst()) {
            do {
                JornadaDedicada obj = new JornadaDedicada();
                obj.setIdBase(c.getInt(c.getColumnIndex("idBase")));
                obj.setIdCelular(c.getInt(c.getColumnIndex("idCelular")));
                obj.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                obj.setIdEntregadorFim(c.getInt(c.getColumnIndex("idEntregadorFim")));
                obj.setEntregadorFim(c.getString(c.getColumnIndex("entregadorFim")));
                obj.setLatFim(c.getString(c.getColumnIndex("latFim")));
                obj.setLonFim(c.getString(c.getColumnIndex("lonFim")));
                obj.setDataFim(c.getString(c.getColumnIndex("dataFim")));
                lista.add(obj);
            } while (c.moveToNext());
        }
        // The list is fully built before the cursor closes, so the returned beans do not depend on
        // it.
        c.close();
        return lista;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; JornadaDedicadaModel.insere discards it.
     */
    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        long retorno = db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    protected static List<JornadaDedicada> list(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        // The cursor is consumed and closed inside getValuesData before the database below is
        // closed.
        List<JornadaDedicada> lista = getValuesData(db.query(TABELA, COLS, where, args, null, null, "_id"));
        db.close();
        return lista;
    }

    /**
     * A null where removes all rows.
     */
    protected static void delete(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.delete(TABELA, where, args);
        db.close();
    }

    /**
     * The column names must match COLS and setValuesData; a new column needs all three places.
     */
    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "idBase integer, idCelular integer, operacaoMobile text, idEntregadorFim integer, "
                + "entregadorFim text, latFim text, lonFim text, dataFim text);";
    }

    /**
     * IF EXISTS makes this a no-op when the table is absent.
     */
    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
