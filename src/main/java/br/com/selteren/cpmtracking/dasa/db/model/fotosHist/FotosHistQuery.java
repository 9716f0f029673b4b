/*
 * Data-access helpers for the fotos_hist table, inherited by FotosHistModel. getValuesData builds
 * FotosHist objects from a cursor and setValuesData does the reverse for inserts. Each query,
 * count, insert, update and delete opens its own handle and closes it before returning. Unlike the
 * full-photo helpers, insert and update return nothing, so callers cannot see a row id or a failed
 * insert.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotosHist;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class FotosHistQuery {

    protected static final String TABELA = FotosHistSQLHelper.TABELA;
    /**
     * Only the four data columns are selected, since this table has no _id.
     */
    protected static final String[] COLS = FotosHistSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context context){
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context){
        return new DataBase(context).getReadableDatabase();
    }


    /**
     * Each row becomes a FotosHist through the four-argument constructor, reading columns by name.
     * The cursor is closed before returning, and an empty result gives an empty list.
     */
    protected static List<FotosHist> getValuesData(Cursor cursor) {
        List<FotosHist> lstCxs = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                FotosHist fotosHist = new FotosHist(cursor.getInt(cursor.getColumnIndex("idMov")),
                                cursor.getInt(cursor.getColumnIndex("idSol")),
                        cursor.getInt(cursor.getColumnIndex("tipoFoto")),
                        cursor.getString(cursor.getColumnIndex("operacaoMobile")));

                lstCxs.add(fotosHist);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lstCxs;
    }

    protected static ContentValues setValuesData(FotosHist fotosHist) {

        ContentValues content = new ContentValues();
        content.put("idMov", fotosHist.getIdMov());
        content.put("idSol", fotosHist.getIdSol());
        content.put("tipoFoto", fotosHist.getTipoFoto());
        content.put("operacaoMobile", fotosHist.getOperacaoMobile());

        return content;
    }


    /**
     * With campo, the result is the number of distinct groups. For example, rows with idSol 5, 5
     * and 7 grouped by idSol give 2. Without campo it is the plain row count, and any exception
     * gives 0.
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

    protected static void insert(Context context, ContentValues cv) {
        SQLiteDatabase sqlDB = getWrite(context);
        // The row id or -1 from insert is discarded, so a failed insert goes unnoticed.
        sqlDB.insert(TABELA, null, cv);
        sqlDB.close();
    }

    protected static void update(Context context, ContentValues cv, String where){
        SQLiteDatabase sqlDB = getWrite(context);
        // The count of changed rows is discarded; the where clause takes no bound arguments.
        sqlDB.update(TABELA, cv, where, null);
        sqlDB.close();
    }

    protected static List<FotosHist> listarFotos(Context context, String selection, String groupBy, String orderby) {
        SQLiteDatabase sqlDB = getRead(context);
        List<FotosHist> lstCxs = getValuesData(sqlDB.query(TABELA, COLS, selection, null, groupBy, null, orderby));
        sqlDB.close();
        return lstCxs;
    }

    protected static void deletar(Context context, String where) {
        // A null where clears the whole table, which is what FotosHistModel.deletar(Context)
        // relies on.
        SQLiteDatabase sqlDB = getWrite(context);
        sqlDB.delete(TABELA, where, null);
        sqlDB.close();
    }
}
