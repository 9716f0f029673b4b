/*
 * Public entry points for rota_domiciliar rows. Each method turns its arguments into a WHERE
 * fragment or ContentValues and hands it to one inherited RotaDomiciliarQuery helper, which opens
 * and closes its own database per call. A null filter covers every row, and the single-row getters
 * return null when nothing matches.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;

import java.util.List;

public class RotaDomiciliarModel extends RotaDomiciliarQuery {

    public static int countAll(Context context) {
        return contador(context, null);
    }

    public static int countRotaBySituacao(Context context, int situacao) {
        return countRotaBySituacao(context, situacao, false);
    }

    public static int countRotaBySituacao(Context context, int situacao, boolean menorIgual) {
        // With situacao 5, menorIgual true gives "situacao <= 5", and false gives "situacao = 5".
        return contador(context, "situacao " + (menorIgual ? "<= " : "= ") + situacao);
    }

    public static int countRotasFinalizados(Context context) {
        // Counts a range, every row with situacao 100 or above; listaRotasFinalizados uses the
        // same filter to return those rows.
        return contador(context, "situacao >= 100");
    }

    //insert
    public static long inserir(Context context, RotaDomiciliar rotaDomiciliar) {
        // The bean's _id is not written; the result is the new row id from SQLite, or -1 on
        // failure.
        return insert(context, setValuesData(rotaDomiciliar));
    }

    //update
    public static long atualizar(Context context, RotaDomiciliar rotaDomiciliar) {
        // Rewrites every column except _id; the result is the number of rows changed, 0 when the
        // _id is not in the table.
        return update(context, setValuesData(rotaDomiciliar), "_id = " + rotaDomiciliar.get_id());
    }

    //select
    public static List<RotaDomiciliar> listaRotas(Context context) {
        return pesquisaLista(context, null, null, null);
    }

    public static RotaDomiciliar getRota(Context context) {
        // No filter and no order, so this returns whichever row SQLite yields first, or null when
        // the table is empty.
        return pesquisa(context, null, null, null);
    }

    public static List<RotaDomiciliar> listaRotasBySituacao(Context context, int situacao) {
        return pesquisaLista(context, "situacao = " + situacao, null, null);
    }

    public static List<RotaDomiciliar> listaRotasFinalizados(Context context) {
        return pesquisaLista(context, "situacao >= 100", null, null);
    }

    public static RotaDomiciliar getRotaBySituacao(Context context, int situacao) {
        // When several rows share this situacao, only the first one SQLite returns comes back.
        return pesquisa(context, "situacao = " + situacao, null, null);
    }

    //delete
    public static void deletarRotaDomiciliar(Context context, RotaDomiciliar rotaDomiciliar) {
        deletar(context, "_id = " + rotaDomiciliar.get_id());
    }

    public static void deletarTodos(Context context) {
        // A null filter removes every route row.
        deletar(context, null);
    }
}
