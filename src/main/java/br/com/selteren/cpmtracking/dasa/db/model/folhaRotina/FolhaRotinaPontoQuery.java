/*
 * Holds the shared SQLite plumbing for folha_rotina_ponto that FolhaRotinaPontoModel builds on.
 * Each helper opens a new DataBase, runs one query, insert, update or delete, and closes the
 * database before returning. Rows travel between the table and FolhaRotinaPonto beans through
 * getValuesData (cursor to list) and setValuesData (bean to ContentValues). Columns are addressed
 * by position in COLS, which is copied once from FolhaRotinaPontoSQLHelper.arrCols, so both
 * mapping methods depend on that index order.
 */
package br.com.selteren.cpmtracking.dasa.db.model.folhaRotina;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.FolhaRotinaPonto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class FolhaRotinaPontoQuery{

    protected static final String TAG = "FolhaRotinaPontoModel";
    protected static final String TABELA = FolhaRotinaPontoSQLHelper.TABELA;
    /**
     * Indexes 0 to 10 here must match the order of arrCols; reordering that array silently changes
     * which column each COLS[n] names.
     */
    protected static final String COLS[] = FolhaRotinaPontoSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context context){

        return new DataBase(context).getWritableDatabase();

    }

    protected static SQLiteDatabase getRead(Context context){

        return new DataBase(context).getReadableDatabase();

    }

    /**
     * Consumes and closes the cursor it is given, so the caller must not use it afterwards, and an
     * empty cursor yields an empty list. Columns are looked up by name, so the physical column
     * order of the table does not matter.
     */
    protected static List<FolhaRotinaPonto> getValuesData(Cursor cursor){

        List<FolhaRotinaPonto> rotinaPontos = new ArrayList<>();

        if (cursor.moveToFirst()){

            do{

                FolhaRotinaPonto folhaRotinaPonto = new FolhaRotinaPonto();

                folhaRotinaPonto.set_id(cursor.getInt(cursor.getColumnIndex(COLS[0])));
                folhaRotinaPonto.setIdMov(cursor.getInt(cursor.getColumnIndex(COLS[1])));
                folhaRotinaPonto.setIdPonto(cursor.getInt(cursor.getColumnIndex(COLS[2])));
                folhaRotinaPonto.setIdRotaPonto(cursor.getInt(cursor.getColumnIndex(COLS[3])));
                folhaRotinaPonto.setParte(cursor.getInt(cursor.getColumnIndex(COLS[4])));
                folhaRotinaPonto.setPartes(cursor.getInt(cursor.getColumnIndex(COLS[5])));
                folhaRotinaPonto.setTamanho(cursor.getInt(cursor.getColumnIndex(COLS[6])));
                folhaRotinaPonto.setImagem(cursor.getString(cursor.getColumnIndex(COLS[7])));
                folhaRotinaPonto.setOperacaoMobile(cursor.getString(cursor.getColumnIndex(COLS[8])));
                folhaRotinaPonto.setIdSol(cursor.getInt(cursor.getColumnIndex(COLS[9])));
                folhaRotinaPonto.setSincronizar(cursor.getInt(cursor.getColumnIndex(COLS[10])));

                rotinaPontos.add(folhaRotinaPonto);

            }while (cursor.moveToNext());

        }

        cursor.close();

        return rotinaPontos;

    }

    /**
     * _id (COLS[0]) is left out so that SQLite assigns the AUTOINCREMENT key on insert.
     */
    protected static ContentValues setValuesData(FolhaRotinaPonto folhaRotinaPonto){

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLS[1], folhaRotinaPonto.getIdMov());
        contentValues.put(COLS[2], folhaRotinaPonto.getIdPonto());
        contentValues.put(COLS[3], folhaRotinaPonto.getIdRotaPonto());
        contentValues.put(COLS[4], folhaRotinaPonto.getParte());
        contentValues.put(COLS[5], folhaRotinaPonto.getPartes());
        contentValues.put(COLS[6], folhaRotinaPonto.getTamanho());
        contentValues.put(COLS[7], folhaRotinaPonto.getImagem());
        contentValues.put(COLS[8], folhaRotinaPonto.getOperacaoMobile());
        contentValues.put(COLS[9], folhaRotinaPonto.getIdSol());
        contentValues.put(COLS[10], folhaRotinaPonto.getSincronizar());

        return contentValues;

    }

    protected static int contador(Context context, String where, String groupBy){

        int total = 0;

        SQLiteDatabase db = getRead(context);

        // The per-group COUNT(*) values are never read: 5 matching rows spread over 2 groups
        // return 2.
        if (groupBy!=null){

            // with grouping, the number of groups is returned
            Cursor cursor = db.query(TABELA,
                    new String[]{"COUNT(*) AS total"},
                    where,
                    null, groupBy, null, null);

            // An empty result leaves total at 0.
            if (cursor.moveToFirst())
                total = cursor.getCount();

            cursor.close();
            db.close();

        }else {

            try {

                // A null where counts the whole table; for example, countAll yields SELECT
                // COUNT(*) AS total FROM folha_rotina_ponto.
                String sql = "SELECT COUNT(*) AS total FROM "+TABELA+(where != null ? " WHERE "+where : "");
                total = (int)DatabaseUtils.longForQuery(db, sql, null);
                db.close();

            } catch (Exception e) {

                // Any query failure is logged and reported as a count of 0, which cannot be told
                // apart from an empty table.
                e.printStackTrace();
                db.close();
                total = 0;
            }
        }

        return total;

    }

    protected static void insert(Context context, ContentValues values){

        SQLiteDatabase db = getWrite(context);

        // The row id or -1 result of insert is discarded, so callers cannot tell whether the row
        // was written.
        db.insert(TABELA, null, values);

        db.close();

    }

    protected static void update(Context context, ContentValues values, String where){

        SQLiteDatabase db = getWrite(context);

        // The where clause is raw SQL with no bind arguments, so the values must already be
        // embedded in it.
        db.update(TABELA, values, where, null);

        db.close();

    }

    protected static List<FolhaRotinaPonto> listarFolha(Context context,
                                                        String where,
                                                        String groupBy,
                                                        String orderBy){

        SQLiteDatabase db = getRead(context);

        List<FolhaRotinaPonto> rotinaPontos;
        rotinaPontos = getValuesData(db.query(TABELA, COLS, where, null,
                groupBy, null, orderBy));

        db.close();

        return rotinaPontos;

    }

    /**
     * Passes a limit of "1", so at most one bean is built; returns null when nothing matches.
     */
    protected static FolhaRotinaPonto find(Context context,
                                           String where,
                                           String groupBy,
                                           String orderBy){

        SQLiteDatabase db = getRead(context);
        List<FolhaRotinaPonto> rotinaPontos = getValuesData(db.query(TABELA, COLS, where, null,
                groupBy, null, orderBy, "1"));
        db.close();

        return (rotinaPontos.size() > 0 ? rotinaPontos.get(0) : null);

    }


    protected static void deletar(Context context, String where){

        SQLiteDatabase db = getWrite(context);

        db.delete(TABELA, where, null);

        db.close();

    }


}
