/*
 * Static inserts, lookups and deletes on ponto_rota_historico by idMov and idSol. Each method
 * formats its WHERE text with String.format and hands it to the inherited helpers.
 */
package br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico;

import android.content.Context;

public class PontoRotaHistoricoModel extends PontoRotaHistoricoSQLHelper {

    public static long inserir(Context con, PontoRotaHistorico pontoHistorico) {
        return insert(con, TABELA, setValuesData(pontoHistorico));
    }

    public static PontoRotaHistorico getPontoRotaHistoricoByIdMovAndIdSol(Context con, int idMov, int idSol) {
        // For example, idMov 12 and idSol 5 give "idMov = 12 AND idSol = 5". The first matching
        // row is returned, or null.
        String where = String.format("%s = %s AND %s = %s", ID_MOV, idMov, ID_SOL, idSol);

        return find(con, where);
    }

    public static void deletarTodosByIdMov(Context con, int idMov) {
        String where = String.format("%s = %s", ID_MOV, idMov);
        delete(con, TABELA, where);
    }

    public static void deletarTodosDiferenteByIdMov(Context con, int idMov) {
        // Keeps only the rows of the given idMov. For example, 12 deletes every row whose idMov is
        // not 12.
        String where = String.format("%s != %s", ID_MOV, idMov);
        delete(con, TABELA, where);
    }
}
