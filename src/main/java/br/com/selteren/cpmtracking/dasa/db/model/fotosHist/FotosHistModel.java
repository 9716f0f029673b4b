/*
 * Public operations on the photo-history table, on top of FotosHistQuery. Callers can insert a
 * record, list records by movement and type, gather distinct column values, and delete rows by
 * movement, by mobile operation key, by a list of keys, or all at once.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotosHist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class FotosHistModel extends FotosHistQuery{

    /**
     * Same as in FotoCompletaModel, but over fotos_hist: distinct values joined by commas, or ""
     * when no row matches.
     */
    public static String groupConcat(Context context, String where, String columnName){
        String result = "";
        SQLiteDatabase sql = getRead(context);
        Cursor cursor = sql.query(TABELA,
                new String[]{"GROUP_CONCAT(DISTINCT " + columnName + ") AS str"},
                where,
                null,
                null,
                null,
                null);
        if (cursor.moveToFirst())
            result = cursor.getString(cursor.getColumnIndex("str"));
        cursor.close();
        sql.close();
        return result != null ? result : "";
    }

    public static void inserir(Context context, FotosHist foto){
        insert(context, setValuesData(foto));
    }

    public static List<FotosHist> listarFotoHistByTipoFoto(Context context, int idMov, int tipoFoto){
        // Returns an empty list when no row matches, never null.
        return listarFotos(context, "idMov = "+idMov+" AND tipoFoto = "+tipoFoto, null, null);
    }

    /**
     * Removes all rows of the table.
     */
    public static void deletar(Context context){
        // Passing null as the where clause makes SQLiteDatabase.delete remove every row.
        deletar(context, null);
    }

    public static void deletarByIdMov(Context context, int idMov){
        deletar(context, "idMov = " + idMov);
    }

    public static void deletarByOperacaoMobile(Context context, String operacaoMobile){
        SQLiteDatabase sqlDB = getWrite(context);
        // The key is bound as an argument, so quotes in the value need no escaping.
        sqlDB.delete(TABELA, "operacaoMobile = ?", new String[]{String.valueOf(operacaoMobile)});
        sqlDB.close();
    }


    public static void deletarFotoByStrOperacaoMobile(Context context, String operacaoMobile) {
        // The string goes verbatim inside IN (...), so text keys must already be quoted and
        // comma-separated by the caller.
        deletar(context, "operacaoMobile IN ("+operacaoMobile+")");
    }

}
