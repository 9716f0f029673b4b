/*
 * Wraps SQLiteDatabase calls and returns the framework's result: the new row id from insert, or -1
 * if it fails, and the number of rows affected from update and delete.
 */
package br.com.selteren.cpmtracking.dasa.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Generic table access for the SQL helpers that extend it. Each call opens its own DataBase and
 * closes it after a write.
 */
public class DataBaseUtils {

    /**
     * These read handles are not closed here; the caller owns each returned handle and must close
     * it.
     */
    public static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    public static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    public static long insert(Context context, String tabela, ContentValues values) {
        SQLiteDatabase db = getWrite(context);
        long retorno = db.insert(tabela, null, values);
        db.close();
        return retorno;
    }

    /**
     * where is passed with no bound arguments, so any values must already be inside the string; a
     * null where updates every row.
     */
    public static long update(Context context, String tabela, ContentValues values, String where) {
        SQLiteDatabase db = getWrite(context);
        long retorno = db.update(tabela, values, where, null);
        db.close();
        return retorno;
    }

    /**
     * A null where deletes every row of the table and returns the number of rows removed.
     */
    public static int delete(Context context, String tabela, String where) {
        SQLiteDatabase db = getWrite(context);
        int retorno = db.delete(tabela, where, null);
        db.close();
        return retorno;
    }
}
