/*
 * Converts MovimentacaoDedicada beans to ContentValues for writing and reads cursor rows back into
 * beans. Each public step opens its own DataBase connection and closes it before it returns. list
 * queries only the COLS columns, ordered by _id, passes the cursor to getValuesData, which closes
 * it, and then closes the database.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_movimentacao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "movimentacao_dedicada" table. Every method opens its own connection and closes it before returning.
 */
public class MovimentacaoDedicadaSQLHelper {

    /**
     * This name is shared by the DDL and every query.
     */
    public static final String TABELA = "movimentacao_dedicada";

    /**
     * The query selects only these columns, so _id is never read into the bean; getValuesData
     * looks up each name here and needs all of them.
     */
    public static final String[] COLS = {
            "idRotaDedicado", "rotaDedicado", "odometro", "idCelular", "celular", "idEntregador",
            "entregador", "placa", "pontosEntrega", "pontosColeta", "operacaoMobile"
    };

    /**
     * Fills every column except _id, which the table assigns itself.
     */
    protected static ContentValues setValuesData(MovimentacaoDedicada obj) {
        ContentValues values = new ContentValues();
        values.put("idRotaDedicado", obj.getIdRotaDedicado());
        values.put("rotaDedicado", obj.getRotaDedicado());
        values.put("odometro", obj.getOdometro());
        values.put("idCelular", obj.getIdCelular());
        values.put("celular", obj.getCelular());
        values.put("idEntregador", obj.getIdEntregador());
        values.put("entregador", obj.getEntregador());
        values.put("placa", obj.getPlaca());
        values.put("pontosEntrega", obj.getPontosEntrega());
        values.put("pontosColeta", obj.getPontosColeta());
        values.put("operacaoMobile", obj.getOperacaoMobile());
        return values;
    }

    /**
     * Closes the cursor it receives.
     */
    protected static List<MovimentacaoDedicada> getValuesData(Cursor c) {
        List<MovimentacaoDedicada> lista = new ArrayList<>();
        // moveToFirst returns false on an empty cursor, which skips the loop and yields an empty
        // list, never null.
        if (c.moveToFirst()) {
            do {
                MovimentacaoDedicada obj = new MovimentacaoDedicada();
                obj.setIdRotaDedicado(c.getInt(c.getColumnIndex("idRotaDedicado")));
                obj.setRotaDedicado(c.getString(c.getColumnIndex("rotaDedicado")));
                obj.setOdometro(c.getString(c.getColumnIndex("odometro")));
                obj.setIdCelular(c.getInt(c.getColumnIndex("idCelular")));
                obj.setCelular(c.getString(c.getColumnIndex("celular")));
                obj.setIdEntregador(c.getInt(c.getColumnIndex("idEntregador")));
                obj.setEntregador(c.getString(c.getColumnIndex("entregador")));
                obj.setPlaca(c.getString(c.getColumnIndex("placa")));
                obj.setPontosEntrega(c.getString(c.getColumnIndex("pontosEntrega")));
                obj.setPontosColeta(c.getString(c.getColumnIndex("pontosColeta")));
                obj.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                lista.add(obj);
            } while (c.moveToNext());
        }
        // The list is fully built before the cursor closes, so the returned beans do not depend on
        // it.
        c.close();
        return lista;
    }

    /**
     * Returns the new row id, or -1 if the insert fails; MovimentacaoDedicadaModel.insere discards
     * it.
     */
    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        long retorno = db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    protected static List<MovimentacaoDedicada> list(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        // The cursor is consumed and closed inside getValuesData before the database is closed on
        // the next line.
        List<MovimentacaoDedicada> lista = getValuesData(db.query(TABELA, COLS, where, args, null, null, "_id"));
        db.close();
        return lista;
    }

    /**
     * A null where removes all rows.
     */
    protected static void delete(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        // The count of deleted rows is dropped, so a delete that matches nothing passes silently.
        db.delete(TABELA, where, args);
        db.close();
    }

    /**
     * The column names must match COLS and setValuesData; a new column needs all three places.
     */
    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "idRotaDedicado integer, rotaDedicado text, odometro text, idCelular integer, "
                + "celular text, idEntregador integer, entregador text, placa text, pontosEntrega text, "
                + "pontosColeta text, operacaoMobile text);";
    }

    /**
     * IF EXISTS makes this a no-op when the table is absent.
     */
    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
