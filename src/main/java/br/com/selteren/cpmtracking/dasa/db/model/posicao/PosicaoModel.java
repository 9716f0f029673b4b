/*
 * Reads, writes and deletes rows of the posicao table through static methods. Each public method
 * opens its own connection through DataBase, runs a single statement and closes it, so no
 * connection is held between calls. Reads go through db.query with COLS, and getValuesData turns
 * each row into a Posicao bean.
 */
package br.com.selteren.cpmtracking.dasa.db.model.posicao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Posicao;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class PosicaoModel {
    /**
     * Projection from PosicaoSQLHelper; it has to include every column that getValuesData looks up
     * by name.
     */
    private static final String[] COLS = PosicaoSQLHelper.arrCols();
    private static final String TABELA = "posicao";

    /**
     * Each call makes a new DataBase helper, and the caller closes the returned database.
     */
    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * idPosicao is left out so that SQLite's AUTOINCREMENT key assigns it on insert.
     */
    private static ContentValues setValuesData(Posicao bean) {
        ContentValues values = new ContentValues();
        values.put("latitude", bean.getLatitude());
        values.put("longitude", bean.getLongitude());
        values.put("provider", bean.getProvider());
        values.put("dt_cadastro", bean.getDtCadastro());
        values.put("idMov", bean.getIdMov());
        values.put("idSol", bean.getIdSol());
        return values;
    }

    /**
     * Builds one bean per row, and an empty cursor gives an empty list. The cursor is closed here,
     * so callers must not reuse it.
     */
    private static List<Posicao> getValuesData(Cursor cursor) {
        List<Posicao> items = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                Posicao bean = new Posicao();
                bean.setIdPosicao(cursor.getInt(cursor.getColumnIndex("idPosicao")));
                bean.setLatitude(cursor.getString(cursor.getColumnIndex("latitude")));
                bean.setLongitude(cursor.getString(cursor.getColumnIndex("longitude")));
                bean.setProvider(cursor.getString(cursor.getColumnIndex("provider")));
                bean.setDtCadastro(cursor.getString(cursor.getColumnIndex("dt_cadastro")));
                bean.setIdMov(cursor.getInt(cursor.getColumnIndex("idMov")));
                bean.setIdSol(cursor.getInt(cursor.getColumnIndex("idSol")));
                items.add(bean);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public static void inserePosicao(Context context, Posicao bean) {
        SQLiteDatabase db = getWrite(context);
        // The row id returned by insert is discarded, so callers cannot learn the new idPosicao
        // from this method.
        db.insert(TABELA, null, setValuesData(bean));
        db.close();
    }

    private static Posicao getPosicao(Context context, String where, String group, String order) {
        SQLiteDatabase db = getRead(context);
        // No LIMIT is applied: every matching row is read and only the first is kept, or null is
        // returned if none match.
        List<Posicao> items = getValuesData(db.query(TABELA, COLS, where, null, group, null, order));
        db.close();
        if (items.size() > 0) {
            return items.get(0);
        }
        return null;
    }

    private static List<Posicao> listarPosicao(Context context, String where, String group, String order, String limit) {
        SQLiteDatabase db = getRead(context);
        List<Posicao> items = getValuesData(db.query(TABELA, COLS, where, null, group, null, order, limit));
        db.close();
        return items;
    }

    public static List<Posicao> listaPosicao(Context context) {
        // dt_cadastro is text, so DESC sorts by string comparison; this puts the newest first only
        // when the stored format sorts lexically.
        return listarPosicao(context, null, null, "dt_cadastro DESC", null);
    }

    public static List<Posicao> listaPosicaoLimite(Context context, int limit) {
        // The int becomes the SQL LIMIT text, e.g. 10 gives "10" and returns the ten rows with the
        // greatest dt_cadastro.
        return listarPosicao(context, null, null, "dt_cadastro DESC", String.valueOf(limit));
    }

    private static void deletar(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        db.delete(TABELA, where, null);
        db.close();
    }

    public static void deletaPosicao(Context context) {
        // A null where clause deletes every row in the table.
        deletar(context, null);
    }

    public static void deletaPosicaoById(Context context, Posicao bean) {
        // The id is concatenated into the clause, e.g. idPosicao = 12.
        deletar(context, "idPosicao = " + bean.getIdPosicao());
    }
}
