/*
 * Public queries and deletes for the full-photo table, built on FotoCompletaQuery's helpers. Most
 * methods build a WHERE clause from their arguments and pass it to the inherited single-row, list,
 * count or delete helpers. The methods that match on operacaoMobile or numObjeto bind those values
 * as "?" arguments through the private getFotoArgs and deletarArgs instead. Each call opens its
 * own database handle from DataSet-free DataBase instances and closes it before returning, so no
 * connection is shared between calls.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;
import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;

import java.util.List;

public class FotoCompletaModel extends FotoCompletaQuery {

    /**
     * Returns the distinct values of columnName over the matching rows, joined by SQLite's default
     * comma separator, for example "A1,B2". When no row matches, GROUP_CONCAT yields NULL and the
     * method returns "" instead.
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

    /**
     * Collects the distinct operacaoMobile values stored for one form and photo type as one
     * comma-separated string.
     */
    public static String allOperacaoMobileForms(Context context, long idForm, int tipoFoto){
        return groupConcat(context, String.format("idForm = %s AND tipoFoto = %s", idForm, tipoFoto), "operacaoMobile");
    }

    public static int countFotoByIdMovAndIdSolAndTipo(Context context, int idMov, int idSol, int tipoFoto){
        // A null grouping column makes contador run a plain COUNT(*), so this returns the number
        // of matching rows, or 0 if the query throws.
        return contador(context, "idMov = " + idMov + " AND idSol = " + idSol + " AND tipoFoto = " + tipoFoto, null);
    }

    public static long insere(Context context, FotoCompleta fotoCompleta) {
        // Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; _id is
        // never taken from the object.
        return insert(context, setValuesData(fotoCompleta));
    }

    public static FotoCompleta getAssinaturaByIdSol(Context context, int idMov, int idSol) {
        // Returns the first signature photo for the movement and request, or null when none is
        // stored.
        return getFoto(context, "idMov = " + idMov + " AND idSol = " + idSol + " AND tipoFoto = " + Global.FOTO_ASSINATURA, null, null);
    }

    public static FotoCompleta getImagemByObjeto(Context context, Objeto objeto) {
            // Matches on the object's request id and binds its operacaoMobile value as an
            // argument; returns the first hit or null.
            return getFotoArgs(context, "idSol = " + objeto.getIdSol() + " AND operacaoMobile = ?", new String[]{String.valueOf(objeto.getOperacaoMobileObjeto())});
    }

    public static FotoCompleta getImagemByOperacaoMobile(Context context, Caixa caixa) {
        // Looks up by the box's operacaoMobile value alone, so the request id plays no part in the
        // match.
        return getFotoArgs(context, "operacaoMobile = ?", new String[]{String.valueOf(caixa.getOperacaoMobileCaixa())});
    }

    public static FotoCompleta getImagemByTipo(Context context, int idMov, int idSol, int tipoFoto) {
        return getFoto(context, "idMov = " + idMov + " AND idSol = " + idSol + " AND tipoFoto = '" + tipoFoto + "'", null, null);
    }


    public static FotoCompleta getImagemByOperacaoMobile(Context context, String operacaoMobile) {
        return getFotoArgs(context, "operacaoMobile = ?", new String[]{String.valueOf(operacaoMobile)});
    }

    public static List<FotoCompleta> listarCaixaDanificada(Context context) {
        // Lists every row whose tipoFoto is 1, across all movements and requests.
        return listarFotos(context, "tipoFoto = 1", null, null);
    }

    public static List<FotoCompleta> listarFotosByTipo(Context context, int idMov, int tipoFoto) {
        return listarFotos(context, "idMov = " + idMov + " AND tipoFoto = " + tipoFoto, null, null);
    }

    public static List<FotoCompleta> listarFotosByTipo(Context context, int idMov, int idSol, int tipoFoto) {
        return listarFotos(context, "idMov = " + idMov + " AND idSol = " + idSol +" AND tipoFoto = " + tipoFoto, null, null);
    }

    public static void deletarFotoByObjeto(Context context, Objeto objeto){
        // Without a box number the photo is stored under the object number
        String num = objeto.getNumCaixa().equals("") ? objeto.getNumObjeto() : objeto.getNumCaixa();
        // The number and operacaoMobile are bound as arguments while idSol is written into the
        // clause, so only rows matching all three are removed.
        deletarArgs(context, "numObjeto = ? AND idSol = "+ objeto.getIdSol() + " AND operacaoMobile = ?",
                new String[]{String.valueOf(num), String.valueOf(objeto.getOperacaoMobileObjeto())});
    }

    public static void deletarFotoByOperacaoMobile(Context context, String operacaoMobile) {
        deletarArgs(context, "operacaoMobile = ?", new String[]{String.valueOf(operacaoMobile)});
    }

    public static void deletarFotoByOperacaoMobileAndIdSolObjeto(Context context, String operacaoMobile, int idSol) {
        deletarArgs(context, "operacaoMobile = ? AND idSol = " + idSol, new String[]{String.valueOf(operacaoMobile)});
    }

    /**
     * Runs a query with bound selection arguments, reads every matching row, and returns the first
     * one, or null if the result is empty. The cursor is fully read and closed inside
     * getValuesData before the database is closed.
     */
    private static FotoCompleta getFotoArgs(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = getRead(context);
        List<FotoCompleta> lstFotoCompleta = getValuesData(sqlDB.query(TABELA, COLS, selection, selectionArgs, null, null, null));
        sqlDB.close();
        return lstFotoCompleta.size() > 0 ? lstFotoCompleta.get(0) : null;
    }

    /**
     * Deletes with bound arguments and closes the handle; rows that do not match are left
     * untouched.
     */
    private static void deletarArgs(Context context, String where, String[] whereArgs) {
        SQLiteDatabase sqlDB = getWrite(context);
        sqlDB.delete(TABELA, where, whereArgs);
        sqlDB.close();
    }

    public static void deletarFotoByIdMov(Context context, int idMov) {
        deletar(context, "idMov = " + idMov);
    }

    public static void deletarFotoByIdForm(Context context, long idForm) {
        deletar(context, "idForm = " + idForm);
    }

    public static void deletarFotoByStrOperacaoMobile(Context context, String operacaoMobile) {
        // The argument is placed verbatim inside IN (...), so the caller must pass a ready SQL
        // list, for example "'op1','op2'", with text values already quoted.
        deletar(context, "operacaoMobile IN ("+operacaoMobile+")");
    }
}
