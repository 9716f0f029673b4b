/*
 * Public entry points for ponto_atendimento rows. Each method builds a WHERE fragment or
 * ContentValues and passes it to one inherited PontoAtendimentoQuery helper, which opens and
 * closes its own database per call. Filters are inlined int values, and a null filter means every
 * row.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento;

import android.content.Context;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.PontoAtendimento;

import java.util.List;

public class PontoAtendimentoModel extends PontoAtendimentoQuery {

    public static long inserir(Context context, PontoAtendimento pontoAtendimento){
        // The bean's _id is not written, so SQLite assigns a new one; the result is that row id,
        // or -1 if the insert failed.
        return insert(context, setValuesData(pontoAtendimento));
    }

    public static long atualizar(Context context, PontoAtendimento pontoAtendimento){
        // All columns except _id are overwritten from the bean; the result is the number of rows
        // changed, 0 when no row has that _id.
        return update(context, setValuesData(pontoAtendimento), "_id = " + pontoAtendimento.get_id());
    }

    public static int countAll(Context context){
        return contador(context, null);
    }

    public static int countPontosBySituacao(Context context, int situacao){
        return countPontosBySituacao(context, situacao, false);
    }

    public static int countPontosBySituacao(Context context, int situacao, boolean menorIgual){
        // With situacao 3, menorIgual true gives the filter "situacao <= 3", and false gives
        // "situacao = 3".
        return contador(context, "situacao " + (menorIgual ? "<= " : "= ") + situacao);
    }

    //select
    public static PontoAtendimento getPontoAtendimentoById(Context context, int id){
        // Returns null when no row has this _id.
        return pesquisa(context, "_id = " + id, null, null);
    }

    public static List<PontoAtendimento> listaPontosAtendimento(Context context){
        return pesquisaLista(context, null, null, null);
    }

    public static List<PontoAtendimento> listaPontosAtendimentoBySituacao(Context context, int situacao){
        return pesquisaLista(context, "situacao = " + situacao, null, null);
    }

    public static List<PontoAtendimento> listaPontosAtendimentoByIdRotaAtendimentoSituacao(Context context, int idRotaDomiciliar, int situacao){
        return pesquisaLista(context, "idRotaDomiciliar = " + idRotaDomiciliar + " AND situacao = " + situacao, null, null);
    }

    //delete
    public static void deletarPontoAtendimento(Context context, PontoAtendimento pontoAtendimento){
        deletar(context, "_id = " + pontoAtendimento.get_id());
    }

    public static void deletarTodos(Context context){
        // A null filter removes every row in the table.
        deletar(context, null);
    }
}
