/*
 * Public entry points for the folha_rotina_ponto_domiciliar table. Each one turns its arguments
 * into a WHERE clause and ordering and hands them to the inherited query helpers.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto;

import android.content.Context;
import android.database.DatabaseUtils;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.FolhaRotinaPontoAtendimento;

import java.util.List;

public class FolhaRotinaPontoAtendimentoModel extends FolhaRotinaPontoAtendimentoQuery {

    public static void inserir(Context context, FolhaRotinaPontoAtendimento obj) {
        // The new row id returned by insert is discarded.
        insert(context, setValuesData(obj));
    }

    public static List<FolhaRotinaPontoAtendimento> listarTodos(Context context) {
        return pesquisaLista(context, null, null, null);
    }

    public static List<FolhaRotinaPontoAtendimento> listaByidRota(Context context, int idRota) {
        // Ordering by parte returns the pieces in sequence; for idRota 7 the clause is "idRota =
        // 7".
        return pesquisaLista(context, "idRota = " + idRota, null, "parte" );
    }

    public static List<FolhaRotinaPontoAtendimento> listaByNumObjeto(Context context, String numObjeto) {
        // sqlEscapeString wraps the value in single quotes and doubles any embedded quotes.
        return pesquisaLista(context, "numObjeto = " + DatabaseUtils.sqlEscapeString(String.valueOf(numObjeto)), null, "parte" );
    }

    public static int countTodos(Context context) {
        return contador(context, null);
    }

    public static void deletar(Context context) {
        // A null WHERE deletes every row.
        deletar(context, null);
    }

    public static void deletarByParte(Context context, int id, int parte) {
        // Matches only rows where both _id and parte agree.
        deletar(context, "_id = " + id + " AND parte = " + parte);
    }

    public static void deletarByIdRota(Context context, int idRota) {
        deletar(context, "idRota = " + idRota);
    }
}
