/*
 * Builds filters on the objetos_etiquetadora table from movement, solicitation and situacao
 * numbers, and passes them to the inherited EtiquetadoraQuery helpers. Integer arguments are
 * concatenated straight into the where text, while the label code is escaped with sqlEscapeString.
 * The count methods return 0 when the count query throws, because contador catches the exception.
 */
package br.com.selteren.cpmtracking.dasa.db.model.etiquetadora;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import java.util.List;

public class EtiquetadoraModel extends EtiquetadoraQuery {

    public  static int countByIdMovAndSituacao(Context ctx, int idMov, int situacao){
        // For example idMov 5 and situacao 1 give the clause "idMov = 5 AND situacao = 1".
        return contador(ctx, ID_MOV + " = " + idMov + " AND " + SITUACAO + " = " + situacao);
    }

    public  static int countByIdMovAndIdSolAndSituacao(Context ctx, int idMov, int idSol, int situacao){
        return contador(ctx, ID_MOV + " = " + idMov + " AND " + ID_SOL + " = "  + idSol + " AND " + SITUACAO + " = " + situacao);
    }

    public static long inserir(Context ctx, ObjetoEtiquetadora obj){
        return insert(ctx, setValuesData(obj));
    }

    public static long atualizar(Context ctx, ObjetoEtiquetadora obj){
        // setValuesData leaves out _id, so the key is kept and only picks the row; an object never
        // read from the table still has _id 0, which matches no AUTOINCREMENT id since those start
        // at 1, and the call returns 0.
        return update(ctx, setValuesData(obj), ID + " = " + obj.get_id());
    }

    public static long atualizarByIdMovAndIdSol(Context ctx, int idMov, int idSol, ContentValues values){
        // Only rows whose situacao is 2 change, and the caller's ContentValues decide which
        // columns are set.
        return update(ctx, values, ID_MOV + " = " + idMov + " AND " + ID_SOL + " = " + idSol + " AND situacao = 2");
    }

    public static List<ObjetoEtiquetadora> listaObjetos(Context ctx){
        return list(ctx, null, null, null);
    }

    public static List<ObjetoEtiquetadora> listaByIdMov(Context ctx,int idMov){
        // Ordering _id descending puts the rows inserted last first, since _id is assigned in
        // increasing order.
        return list(ctx, ID_MOV + " = " + idMov, null, ID + " DESC");
    }

    public static ObjetoEtiquetadora getByIdMovAndEtiqueta(Context ctx, int idMov, String etiqueta, int situacao){
        // find limits the query to one row, and because no order is given, which row comes back
        // when several match is not fixed.
        return find(ctx, String.format("%s = %s AND %s = %s AND %s = %s", ID_MOV, idMov, CODIGO, DatabaseUtils.sqlEscapeString(String.valueOf(etiqueta)), SITUACAO, situacao), null, null);
    }

    public static List<ObjetoEtiquetadora> listaByIdMovAndSituacaoAndIdSol(Context ctx,int idMov, int situacao, int idSolicitacao){
        return list(ctx, ID_MOV + " = " + idMov + " AND " + SITUACAO + " = " + situacao + " AND " + ID_SOL + " = " + idSolicitacao, null, null);
    }

    public static List<ObjetoEtiquetadora> listaByIdMovAndSituacao(Context ctx,int idMov, int situacao){
        return list(ctx, ID_MOV + " = " + idMov + " AND " + SITUACAO + " = " + situacao, null, null);
    }

    public static long deletarById(Context ctx, int id){
        // Returns the number of rows deleted, 0 when the id is absent.
        return deletar(ctx,  ID + " = " + id);
    }

    public static long deletarByIdMov(Context ctx, int idMov){
        return deletar(ctx,  ID_MOV + " = " + idMov);
    }

}
