/*
 * Maps CaixaPublico beans to rows of the caixa_publico table and back, with CaixaPublicoModel
 * supplying the where clauses. Each method opens a DataBase connection and closes it before it
 * returns. insert and update return nothing, so a failed write is not reported to the caller. Rows
 * have an _id that the bean never reads, which is why updates address rows by idMov and numCaixa.
 */
package br.com.selteren.cpmtracking.dasa.db.model.caixaPublico;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.CaixaPublico;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "caixa_publico" table: the public boxes of the route (columns of the CaixaPublico bean).
 */
public class CaixaPublicoSQLHelper {

    /**
     * This name is shared by the DDL and every query.
     */
    public static final String TABELA = "caixa_publico";

    /**
     * The row id returned by SQLiteDatabase.insert is dropped, so the caller cannot tell whether
     * the insert succeeded.
     */
    protected static void insert(Context con, ContentValues values) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.insert(TABELA, null, values);
        db.close();
    }

    /**
     * The count of changed rows is dropped, so an update that matches nothing passes silently.
     */
    protected static void update(Context con, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.update(TABELA, values, where, args);
        db.close();
    }

    /**
     * Rows come back ordered by _id, that is in insertion order, but _id itself is not copied into
     * the bean. An empty result gives an empty list.
     */
    protected static List<CaixaPublico> listar(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        Cursor c = db.query(TABELA, null, where, args, null, null, "_id");
        List<CaixaPublico> lista = new ArrayList<>();
        // moveToNext starts before the first row, so the loop covers every row.
        while (c.moveToNext()) {
            CaixaPublico cx = new CaixaPublico();
            cx.setIdMov(c.getInt(c.getColumnIndex("idMov")));
            cx.setUltimoPontoAtendido(c.getInt(c.getColumnIndex("ultimoPontoAtendido")));
            cx.setEntrega(c.getInt(c.getColumnIndex("entrega")));
            cx.setNumCaixa(c.getString(c.getColumnIndex("numCaixa")));
            cx.setDtLeitura(c.getString(c.getColumnIndex("dtLeitura")));
            cx.setTemperatura(c.getString(c.getColumnIndex("temperatura")));
            cx.setIdTipoTemperatura(c.getInt(c.getColumnIndex("idTipoTemperatura")));
            cx.setTipoTemperatura(c.getString(c.getColumnIndex("tipoTemperatura")));
            lista.add(cx);
        }
        c.close();
        db.close();
        return lista;
    }

    /**
     * Writes every column except _id, so an update through these values also rewrites idMov and
     * numCaixa with the bean's own values.
     */
    protected static ContentValues setValuesData(CaixaPublico cx) {
        ContentValues values = new ContentValues();
        values.put("idMov", cx.getIdMov());
        values.put("ultimoPontoAtendido", cx.getUltimoPontoAtendido());
        values.put("entrega", cx.getEntrega());
        values.put("numCaixa", cx.getNumCaixa());
        values.put("dtLeitura", cx.getDtLeitura());
        values.put("temperatura", cx.getTemperatura());
        values.put("idTipoTemperatura", cx.getIdTipoTemperatura());
        values.put("tipoTemperatura", cx.getTipoTemperatura());
        return values;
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
     * The column names must match those in listar and setValuesData; a new column needs all three
     * places.
     */
    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, idMov integer, "
                + "ultimoPontoAtendido integer, entrega integer, numCaixa text, dtLeitura text, "
                + "temperatura text, idTipoTemperatura integer, tipoTemperatura text);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
