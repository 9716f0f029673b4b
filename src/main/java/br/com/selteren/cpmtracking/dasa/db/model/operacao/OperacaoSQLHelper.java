/*
 * Table name, columns, DDL and CRUD helpers for the operacoes table, used by OperacaoModel through
 * inheritance. Each database call creates a new DataBase helper, runs one statement and closes the
 * handle before returning. setValuesData and getValuesData map between Operacao beans and rows
 * using the two column names, and WHERE, group and order clauses are passed as raw SQL text.
 */
package br.com.selteren.cpmtracking.dasa.db.model.operacao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class OperacaoSQLHelper {

    public static final String TABELA = "operacoes";

    public static final String ID = "id";
    public static final String NOME = "nome";

    /**
     * Projection used by find and list; getValuesData reads columns by name, not by position.
     */
    public static final String[] COLS = new String[]{
            ID,
            NOME
    };

    protected static ContentValues setValuesData(Operacao obj) {

        ContentValues values = new ContentValues();

        // The ID is stored exactly as the bean holds it, because the table does not generate keys.
        values.put(ID, obj.getId());
        values.put(NOME, obj.getNome());

        return values;
    }

    /**
     * Builds one bean per row from the first row to the last and returns an empty list for an
     * empty cursor. It closes the cursor, so the caller's cursor is spent.
     */
    protected static List<Operacao> getValuesData(Cursor cursor) {

        List<Operacao> operacoes = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Operacao obj = new Operacao();
                obj.setId(cursor.getLong(cursor.getColumnIndex(ID)));
                obj.setNome(cursor.getString(cursor.getColumnIndex(NOME)));

                operacoes.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return operacoes;
    }

    protected static SQLiteDatabase getWrite(Context con) {
        return new DataBase(con).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context con) {
        return new DataBase(con).getReadableDatabase();
    }

    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = getWrite(con);
        // Returns the new row ID, or -1 when the insert fails.
        long retorno = db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    protected static long update(Context con, ContentValues values, String where) {
        SQLiteDatabase db = getWrite(con);
        // Returns the number of rows changed, widened to long.
        long retorno = db.update(TABELA, values, where, null);
        db.close();
        return retorno;
    }

    protected static void delete(Context con, String where) {
        // A null where deletes all rows.
        SQLiteDatabase db = getWrite(con);
        db.delete(TABELA, where, null);
        db.close();
    }

    protected static Operacao find(Context con, String where) {
        return find(con, where, null, null);
    }

    /**
     * Returns the first mapped row or null when nothing matches. Without orderBy, the row chosen
     * follows SQLite's own order.
     */
    protected static Operacao find(Context con, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(con);
        List<Operacao> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return lista.size() > 0 ? lista.get(0) : null;
    }

    protected static List<Operacao> list(Context con, String where) {
        return list(con, where, null, null);
    }

    /**
     * groupBy and orderBy are passed straight to the query; OperacaoModel passes ID as orderBy to
     * get ascending IDs.
     */
    protected static List<Operacao> list(Context con, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(con);
        List<Operacao> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return lista;
    }

    public static String create() {
        // Neither column is a primary key, so the id is whatever the caller inserts.
        String rst =
                "CREATE TABLE " + TABELA + "(" +
                        ID + " integer, " +
                        NOME + " text" +

                        ");";
        return rst;
    }

    public static String drop() {
        String rst = "DROP TABLE IF EXISTS " + TABELA;
        return rst;
    }
}
