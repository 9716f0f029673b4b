/*
 * Provides the SQLite access that FotoAssinaturaModel uses for foto_assinatura, inheriting TABELA
 * and COLS from FotoAssinaturaSQLHelper. Each helper opens its own DataBase, performs one
 * operation and closes it before returning, so no connection is held between calls. Beans go in
 * through setValuesData and come out through getValuesData, both mapping fields by COLS index.
 * insert and update pass SQLite's results back up to the Model.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class FotoAssinaturaQuery extends FotoAssinaturaSQLHelper{

    protected static SQLiteDatabase getWrite(Context context){

        return new DataBase(context).getWritableDatabase();

    }

    protected static SQLiteDatabase getRead(Context context){

        return new DataBase(context).getReadableDatabase();

    }

    /**
     * Reads every row of the cursor into a bean, then closes the cursor, so the cursor handed in
     * is used up; a cursor with no rows yields an empty list. getColumnIndex looks columns up by
     * name, so the table's column order does not matter.
     */
    protected static List<FotoAssinatura> getValuesData(Cursor cursor){

        List<FotoAssinatura> fotoAssinaturas = new ArrayList<>();

        if (cursor.moveToFirst()){

            do{

                FotoAssinatura fotoAssinatura = new FotoAssinatura();

                fotoAssinatura.set_id(cursor.getInt(cursor.getColumnIndex(COLS[0])));
                fotoAssinatura.setIdMov(cursor.getInt(cursor.getColumnIndex(COLS[1])));
                fotoAssinatura.setIdSol(cursor.getInt(cursor.getColumnIndex(COLS[2])));
                fotoAssinatura.setIdPonto(cursor.getInt(cursor.getColumnIndex(COLS[3])));
                fotoAssinatura.setIdRotaPonto(cursor.getInt(cursor.getColumnIndex(COLS[4])));
                fotoAssinatura.setParte(cursor.getInt(cursor.getColumnIndex(COLS[5])));
                fotoAssinatura.setPartes(cursor.getInt(cursor.getColumnIndex(COLS[6])));
                fotoAssinatura.setTamanho(cursor.getInt(cursor.getColumnIndex(COLS[7])));
                fotoAssinatura.setAssinatura(cursor.getString(cursor.getColumnIndex(COLS[8])));
                fotoAssinatura.setOperacaoMobile(cursor.getString(cursor.getColumnIndex(COLS[9])));
                fotoAssinatura.setTipoAssinatura(cursor.getInt(cursor.getColumnIndex(COLS[10])));
                fotoAssinatura.setSituacao(cursor.getInt(cursor.getColumnIndex(COLS[11])));
                fotoAssinatura.setSincronizar(cursor.getInt(cursor.getColumnIndex(COLS[12])));

                fotoAssinaturas.add(fotoAssinatura);

            }while (cursor.moveToNext());

        }

        cursor.close();

        return fotoAssinaturas;

    }

    /**
     * Omits COLS[0], so inserts get an autoincremented _id and updates leave the key unchanged.
     */
    protected static ContentValues setValuesData(FotoAssinatura fotoAssinatura){

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLS[1], fotoAssinatura.getIdMov());
        contentValues.put(COLS[2], fotoAssinatura.getIdSol());
        contentValues.put(COLS[3], fotoAssinatura.getIdPonto());
        contentValues.put(COLS[4], fotoAssinatura.getIdRotaPonto());
        contentValues.put(COLS[5], fotoAssinatura.getParte());
        contentValues.put(COLS[6], fotoAssinatura.getPartes());
        contentValues.put(COLS[7], fotoAssinatura.getTamanho());
        contentValues.put(COLS[8], fotoAssinatura.getAssinatura());
        contentValues.put(COLS[9], fotoAssinatura.getOperacaoMobile());
        contentValues.put(COLS[10], fotoAssinatura.getTipoAssinatura());
        contentValues.put(COLS[11], fotoAssinatura.getSituacao());
        contentValues.put(COLS[12], fotoAssinatura.getSincronizar());

        return contentValues;

    }

    protected static int contador(Context context, String where, String groupBy){

        int total = 0;

        SQLiteDatabase db = getRead(context);

        // The COUNT(*) of each group is ignored and only the number of result rows matters: 4
        // matching rows under 3 operacaoMobile values give 3.
        if (groupBy!=null){

            // with grouping, the number of groups is returned
            Cursor cursor = db.query(TABELA,
                    new String[]{"COUNT(*) AS total"},
                    where,
                    null, groupBy, null, null);

            // No matching rows leaves total at 0.
            if (cursor.moveToFirst())
                total = cursor.getCount();

            cursor.close();
            db.close();

        }else {

            try {

                // The WHERE keyword is always added, so this branch expects a non-null where. Both
                // Model counters pass a groupBy and take the other branch.
                String sql = "SELECT COUNT(*) FROM "+TABELA+" WHERE "+where;
                total = (int)DatabaseUtils.longForQuery(db, sql, null);
                db.close();

            } catch (Exception e) {

                // Any failure is printed and returned as 0, the same value as an empty match.
                e.printStackTrace();
                db.close();
                total = 0;

            }

        }

        return total;

    }

    protected static long insert(Context context, ContentValues values){

        long retorno;

        SQLiteDatabase db = getWrite(context);

        // SQLiteDatabase.insert yields the new row id, or -1 on error, and that value is returned
        // to the caller.
        retorno = db.insert(TABELA, null, values);

        db.close();

        return retorno;

    }

    protected static long update(Context context, ContentValues values, String where){

        SQLiteDatabase db = getWrite(context);

        // The result is the number of rows changed, widened to long.
        long retorno = db.update(TABELA, values, where, null);

        db.close();

        return retorno;

    }

    /**
     * The list is built and the cursor closed before the database is closed.
     */
    protected static List<FotoAssinatura> listarAssinaturas(Context context,
                                                               String where,
                                                               String groupBy,
                                                               String orderBy){

        SQLiteDatabase db = getRead(context);

        List<FotoAssinatura> assinaturas;
        assinaturas = getValuesData(db.query(TABELA, COLS, where, null,
                groupBy, null, orderBy));

        db.close();

        return assinaturas;

    }

    /**
     * The "1" limit stops the query after the first row; the method returns null when nothing
     * matches.
     */
    protected static FotoAssinatura find(Context context,
                                         String where,
                                         String groupBy,
                                         String orderBy){

        SQLiteDatabase db = getRead(context);
        List<FotoAssinatura> assinaturas = getValuesData(db.query(TABELA, COLS, where, null,
                groupBy, null, orderBy, "1"));
        db.close();

        return (assinaturas.size() > 0 ? assinaturas.get(0) : null);

    }


    /**
     * A null where removes every row, which FotoAssinaturaModel.deletar relies on.
     */
    protected static void deletar(Context context, String where){

        SQLiteDatabase db = getWrite(context);

        db.delete(TABELA, where, null);

        db.close();

    }




}
