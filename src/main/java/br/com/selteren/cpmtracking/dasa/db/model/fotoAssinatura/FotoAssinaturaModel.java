/*
 * Builds WHERE fragments for the foto_assinatura table and passes them to the inherited
 * FotoAssinaturaQuery helpers, which open, use and close the database on every call. Columns are
 * named by index into FotoAssinaturaSQLHelper.COLS, so each filter's meaning follows that array's
 * order.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;

import java.util.List;

public class FotoAssinaturaModel extends FotoAssinaturaQuery{

    /**
     * Grouped by COLS[9] (operacaoMobile), so the result counts distinct operacaoMobile values
     * among rows with this idMov, idSol and tipoAssinatura, not the rows themselves.
     */
    public static int countByIdMovAndIdSolAndTipo(Context context, int idMov, int idSol, int tipoAssinatura){

        String where;
        where =  COLS[1]+" = "+idMov+" AND "+COLS[2]+" = "+idSol+" AND "+COLS[10]+" = "+tipoAssinatura;
        return contador(context, where, COLS[9]);

    }

    public static int countAssinaturasInsumosBySincronizar(Context context, int sincronizar){

        String where;
        where =  COLS[12]+" = "+sincronizar;

        return contador(context, where, COLS[9]);

    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert failed.
     */
    public static long inserir(Context context, FotoAssinatura fotoAssinatura){

        return insert(context, setValuesData(fotoAssinatura));

    }


    /**
     * Rewrites every column except _id from the bean and returns the number of rows changed, which
     * is 0 when no row has that _id.
     */
    public static long atualizar(Context context, FotoAssinatura fotoAssinatura){

        String where;

        where = COLS[0]+" = "+fotoAssinatura.get_id();

        return update(context, setValuesData(fotoAssinatura), where);

    }

    /**
     * The id is matched against COLS[2] (idSol), so every signature with that idSol is marked
     * confirmed and flagged for sync in one update.
     */
    public static void permitirSincronia(Context context, int id){

        String where;
        ContentValues values;

        where = COLS[2] + " = " + id;

        values = new ContentValues();
        values.put(COLS[11], Global.ST_FOTO_CONFIRMADA);
        values.put(COLS[12], Global.PERMITIR_SINCRONIA);

        update(context, values, where);

    }

    public static List<FotoAssinatura> listarTodos(Context context){

        return listarAssinaturas(context, null, null, null);

    }

    public static List<FotoAssinatura> permitirSincronizarTodos(Context context, int sincronizar){

        String where;

        where = COLS[12] + " = " + sincronizar;

        return listarAssinaturas(context, where, null, null);

    }


    /**
     * With no orderBy, the single row returned is whichever one SQLite yields first; the result is
     * null when nothing matches.
     */
    public static FotoAssinatura permitirSyncTodos(Context context, int sincronizar){

        String where;

        where = COLS[12] + " = " + sincronizar;

        return find(context, where, null, null);

    }

    public static void deletar(Context context){

        deletar(context, null);

    }

    public static void deletarByParte(Context context, int id, int parte){

        String where;
        where = COLS[0] + " = " + id + " AND " + COLS[5]+" = "+parte;
        deletar(context, where);

    }


    public static void deletarByIdPonto(Context context, int idPonto){

        String where;

        where = COLS[3]+" = "+idPonto;

        deletar(context, where);

    }

    /**
     * Deletes only rows that match idMov, idSol, situacao and tipoAssinatura together, for example
     * the signatures of one type in one state for a given idMov and idSol.
     */
    public static void deletarByIdMovAndIdSolANdSituacaoAndTipo(Context context, int idMov, int idSol, int situacao, int tipoAssinatura){

        StringBuilder sb;
        String where;
        sb = new StringBuilder();

        sb.append(COLS[1]+" = "+idMov);
        sb.append(" AND ");
        sb.append(COLS[2]+" = "+idSol);
        sb.append(" AND ");
        sb.append(COLS[11]+" = "+situacao);
        sb.append(" ANd ");
        sb.append(COLS[10]+" = "+tipoAssinatura);

        where = String.valueOf(sb);

        deletar(context, where);

    }




}
