/*
 * Stores and looks up dedicated address points through the static helpers it inherits from
 * PontoEnderecoDedicadaSQLHelper. Callers insert one point at a time, wipe the whole table, fetch
 * by idPonto, or list the points left after removing a comma list of ids, optionally narrowed by a
 * text search. Each call opens and closes its own connection, so no call order is required.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

public class PontoEnderecoDedicadaModel extends PontoEnderecoDedicadaSQLHelper {

    public static void insere(Context con, PontoEnderecoDedicada ponto) {
        insert(con, setValuesData(ponto));
    }

    public static void deletar(Context con) {
        delete(con, null, null);
    }

    public static PontoEnderecoDedicada getById(Context con, String idPonto) {
        // list orders by ponto, so if several rows share an idPonto, the one first by name is
        // returned. An empty result gives null.
        List<PontoEnderecoDedicada> lista = list(con, "idPonto = ?", args(idPonto));
        return lista.size() > 0 ? lista.get(0) : null;
    }

    /**
     * The stored points not yet chosen: idPonto not in searchIn, a comma list of ids (quoted or not;
     * "" gives every stored point).
     */
    public static List<PontoEnderecoDedicada> getAllInTipoPonto(Context con, String searchIn) {
        return getAllByPesquisaInTipoPonto(con, "", searchIn);
    }

    /**
     * As getAllInTipoPonto, narrowed to the points whose name, address or code contains pesquisa.
     */
    public static List<PontoEnderecoDedicada> getAllByPesquisaInTipoPonto(Context con, String pesquisa, String searchIn) {
        List<String> valores = new ArrayList<>();
        StringBuilder in = new StringBuilder();
        // Example: searchIn "'12', 7,,''" yields pieces '12', 7, empty and ''. After stripping
        // quotes and trimming, the empty ones are skipped, giving "idPonto NOT IN (?,?)" with args
        // 12 and 7.
        for (String id : searchIn.split(",")) {
            id = id.replace("'", "").trim();
            if (id.equals(""))
                continue;
            in.append(in.length() > 0 ? ",?" : "?");
            valores.add(id);
        }
        // "1 = 1" stands in when no id survives, so the optional " AND (...)" that follows still
        // forms valid SQL.
        String where = in.length() > 0 ? "idPonto NOT IN (" + in + ")" : "1 = 1";
        if (!pesquisa.equals("")) {
            where += " AND (ponto LIKE ? OR endereco LIKE ? OR idPontoDasa LIKE ?)";
            String like = "%" + pesquisa + "%";
            // The id arguments come first and the three LIKE values after, matching the order of
            // the ? marks in where. The % on each side matches pesquisa anywhere in the column.
            valores.add(like);
            valores.add(like);
            valores.add(like);
        }
        return list(con, where, valores.toArray(new String[0]));
    }
}
