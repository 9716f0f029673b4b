/*
 * Builds the SQL WHERE fragments for the folha_rotina_ponto table and hands them to the inherited
 * helpers of FolhaRotinaPontoQuery. Those helpers open the database, run the statement and close
 * it on each call. Each filter names its column by index into COLS, so the index order in
 * FolhaRotinaPontoSQLHelper.arrCols decides which column is tested.
 */
package br.com.selteren.cpmtracking.dasa.db.model.folhaRotina;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.assistant.global.Global;
import br.com.selteren.cpmtracking.dasa.db.bean.FolhaRotinaPonto;

import java.util.List;

public class FolhaRotinaPontoModel extends FolhaRotinaPontoQuery {

    public static int countAll(Context context){

        String where;

        where = null;

        return contador(context, where, null);

    }


    public static int countFolhaRotinaBySincronizar(Context context, int sincronizar){

        String where;
        where =  COLS[10] + " = " + sincronizar;

        return contador(context, where, null);

    }

    /**
     * Groups by COLS[8] (operacaoMobile), so the result is the number of distinct operacaoMobile
     * values among the matching rows. For example, rows with values a, a, b give 2, not 3.
     */
    public static int countFolhaRotinaBySincronizarGroupBy(Context context, int sincronizar){

        String where;
        where =  COLS[10] + " = " + sincronizar;

        return contador(context, where, COLS[8]);

    }

    public static void inserir(Context context, FolhaRotinaPonto folhaRotinaPonto){

        insert(context, setValuesData(folhaRotinaPonto));

    }

    /**
     * The id is matched against COLS[9] (idSol), not _id, so every row sharing that idSol is
     * flagged in one update.
     */
    public static void permitirSincronia(Context context, int id){

        String where;
        ContentValues values;

        where = COLS[9] + " = " + id;

        values = new ContentValues();
        values.put(COLS[10], Global.PERMITIR_SINCRONIA);

        update(context, values, where);

    }

    public static List<FolhaRotinaPonto> listarTodos(Context context){

        return listarFolha(context, null, null, COLS[3]);

    }

    public static List<FolhaRotinaPonto> permitirSincronizarTodos(Context context, int sincronizar){

        String where;
        where =  COLS[10] + " = " + sincronizar;
        return listarFolha(context, where, null, COLS[3]);

    }


    /**
     * Returns the matching row with the lowest idRotaPonto, or null when none match.
     */
    public static FolhaRotinaPonto permitirSync(Context context, int sincronizar){

        String where;

        where = COLS[10] + " = " + sincronizar;

        return find(context, where, null, COLS[3]);

    }


    /**
     * A null where makes SQLiteDatabase.delete remove every row of the table.
     */
    public static void deletar(Context context){

        deletar(context, null);

    }


    public static void deletarByParte(Context context, int id, int parte){

        String where;
        where = COLS[0] + " = " + id + " AND " + COLS[4]+" = "+parte;
        deletar(context, where);

    }


    public static void deletarByIdRotaPonto(Context context, int idRotaPonto){

        String where;

        where = COLS[3]+" = "+idRotaPonto;

        deletar(context, where);

    }


}
