/*
 * Shared data-access helpers for the foto_completa table, inherited by FotoCompletaModel.
 * setValuesData turns a FotoCompleta into column values for insert, and getValuesData turns a
 * query cursor back into a list of FotoCompleta. The query, count, insert, update and delete
 * helpers each open a fresh handle through getRead or getWrite and close it themselves. Callers
 * pass ready-built WHERE strings, and only the delete and single-row paths in the model add bound
 * arguments.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class FotoCompletaQuery {

    protected static final String TABELA = FotoCompletaSQLHelper.TABELA;
    /**
     * Column list used for every SELECT, so each query returns _id along with all data columns.
     */
    protected static final String[] COLS = FotoCompletaSQLHelper.getCols();

    protected static SQLiteDatabase getWrite(Context context){
        // A new DataBase helper is created on each call; whoever receives the handle must close
        // it.
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context){
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * _id is left out, so on insert the AUTOINCREMENT primary key assigns it.
     */
    protected static ContentValues setValuesData(FotoCompleta fotoCompleta) {

        ContentValues content = new ContentValues();
        content.put("idMov", fotoCompleta.getIdMov());
        content.put("idSol", fotoCompleta.getIdSol());
        content.put("idForm", fotoCompleta.getIdForm());
        content.put("numObjeto", fotoCompleta.getNumObjeto());
        content.put("operacaoMobile", fotoCompleta.getOperacaoMobile());
        content.put("foto", fotoCompleta.getFoto());
        content.put("tipoFoto", fotoCompleta.getTipoFoto());

        return content;
    }

    /**
     * Reads columns by name, so the order of COLS or of the table's columns does not matter. An
     * empty cursor yields an empty list, and the cursor is always closed here.
     */
    protected static List<FotoCompleta> getValuesData(Cursor cursor) {
        List<FotoCompleta> lstCxs = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                FotoCompleta fotoCompleta = new FotoCompleta();
                fotoCompleta.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                fotoCompleta.setIdMov(cursor.getInt(cursor.getColumnIndex("idMov")));
                fotoCompleta.setIdSol(cursor.getInt(cursor.getColumnIndex("idSol")));
                fotoCompleta.setIdForm(cursor.getLong(cursor.getColumnIndex("idForm")));
                fotoCompleta.setNumObjeto(cursor.getString(cursor.getColumnIndex("numObjeto")));
                fotoCompleta.setOperacaoMobile(cursor.getString(cursor.getColumnIndex("operacaoMobile")));
                fotoCompleta.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                fotoCompleta.setTipoFoto(cursor.getInt(cursor.getColumnIndex("tipoFoto")));

                lstCxs.add(fotoCompleta);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lstCxs;
    }

    /**
     * With campo set, rows are grouped by that column and the result is the number of groups, not
     * the number of rows. For example, three rows with two distinct campo values give 2. With
     * campo null, it returns COUNT(*) over the WHERE clause, and any exception gives 0.
     */
    protected static int contador(Context context, String where, String campo){

        int tot = 0;
        SQLiteDatabase sql = getRead(context);
        if (campo != null){
                Cursor mCursor = sql.query(TABELA,
                        new String[]{"COUNT(*) AS total"},
                        where,
                        null,
                        campo,
                        null,
                        null);
                if (mCursor.moveToFirst()){
                    tot = mCursor.getCount();
                }
                mCursor.close();
                sql.close();
        } else {
            try {
                String sqlq = "SELECT COUNT(*) AS total FROM " + TABELA + " WHERE " + where;
                // The long count is cast to int; counts above Integer.MAX_VALUE would wrap.
                tot = (int) DatabaseUtils.longForQuery(sql, sqlq, null);
                sql.close();
            } catch (Exception e) {
                e.printStackTrace();
                sql.close();
                return 0;
            }
        }

        return tot;
    }

    protected static long insert(Context context, ContentValues cv) {
        SQLiteDatabase sqlDB = getWrite(context);
        long id = sqlDB.insert(TABELA, null, cv);
        sqlDB.close();
        return id;
    }

    protected static long update(Context context, ContentValues cv, String where){
        SQLiteDatabase sqlDB = getWrite(context);
        // The value returned is the number of rows changed, not a row id; the where clause takes
        // no bound arguments.
        long id = sqlDB.update(TABELA, cv, where, null);
        sqlDB.close();
        return id;
    }

    /**
     * Returns only the first row of the possibly grouped and ordered result, or null when nothing
     * matches.
     */
    protected static FotoCompleta getFoto(Context context, String selection, String groupBy, String orderby){
        SQLiteDatabase sqlDB = getRead(context);
        List<FotoCompleta> lstFotoCompleta = getValuesData(sqlDB.query(TABELA, COLS, selection, null, groupBy, null, orderby));
        sqlDB.close();
        return lstFotoCompleta.size() > 0 ? lstFotoCompleta.get(0) : null;
    }

    protected static List<FotoCompleta> listarFotos(Context context, String selection, String groupBy, String orderby) {
        SQLiteDatabase sqlDB = getRead(context);
        List<FotoCompleta> lstCxs = getValuesData(sqlDB.query(TABELA, COLS, selection, null, groupBy, null, orderby));
        sqlDB.close();
        return lstCxs;
    }

    /**
     * A null where removes every row in the table.
     */
    protected static void deletar(Context context, String where) {
        SQLiteDatabase sqlDB = getWrite(context);
        sqlDB.delete(TABELA, where, null);
        sqlDB.close();
    }
}
