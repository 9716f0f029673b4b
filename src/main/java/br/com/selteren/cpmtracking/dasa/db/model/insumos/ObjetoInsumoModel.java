package br.com.selteren.cpmtracking.dasa.db.model.insumos;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;

import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

/**
 * Supplies: situacao 1 collected (idSol 0 until delivered), 2 delivered.
 */
public class ObjetoInsumoModel extends ObjetoInsumoQuery {

    public static int countInsumosBySituacao(Context ctx, int situacao) {
        return contador(ctx, "situacao = ?", args(situacao));
    }

    /**
     * idSol 0 counts the whole movement: collected rows have no idSol yet, and a delivery undone
     * in EntregaInsumo keeps the idSol it had.
     */
    public static int countInsumosBySituacaoAndIdSolAndIdMov(Context ctx, int situacao, int idSol, int idMov) {
        if (idSol == 0)
            return contador(ctx, "situacao = ? AND idMov = ?", args(situacao, idMov));
        return contador(ctx, "situacao = ? AND idSol = ? AND idMov = ?", args(situacao, idSol, idMov));
    }

    public static long inserir(Context ctx, ObjetoInsumo o) {
        return insert(ctx, setValuesData(o));
    }

    public static long atualizar(Context ctx, ObjetoInsumo o) {
        return update(ctx, setValuesData(o), "_id = ?", args(o.get_id()));
    }

    public static void atualizarById(Context ctx, ContentValues values, int _id) {
        update(ctx, values, "_id = ?", args(_id));
    }

    public static long atualizarByIdMov(Context ctx, int idMov, int situacao, String processo) {
        ContentValues values = new ContentValues();
        values.put("situacao", situacao);
        values.put("processo", processo);
        return update(ctx, values, "idMov = ?", args(idMov));
    }

    /**
     * Stamps the receiver of the point's delivery (empty values clear it).
     */
    public static void atualizarEntregaByidPonto(Context ctx, ObjetoInsumo entrega, int idPonto, int idMov) {
        ContentValues values = new ContentValues();
        values.put("nomeRecebe", entrega.getNomeRecebe());
        values.put("rgRecebe", entrega.getRgRecebe());
        values.put("operacaoMobile", entrega.getOperacaoMobile());
        update(ctx, values, "idPonto = ? AND idMov = ?", args(idPonto, idMov));
    }

    /**
     * The newest row with this code, of any movement, or null.
     */
    public static ObjetoInsumo getObjetoByNumObjeto(Context ctx, String codigo) {
        List<ObjetoInsumo> items = list(ctx, "codigo = ?", args(codigo), "_id DESC");
        return items.size() > 0 ? items.get(0) : null;
    }

    public static List<ObjetoInsumo> listaObjetosInsumoByIdMov(Context ctx, int idMov) {
        return list(ctx, "idMov = ?", args(idMov), "_id");
    }

    public static List<ObjetoInsumo> listaObjetosInsumoNaoEntregue(Context ctx, int situacao, int idMov) {
        return list(ctx, "situacao = ? AND idMov = ?", args(situacao, idMov), "_id");
    }

    /**
     * Filters on exactly this situacao: the callers pass 2 and get the point's delivered rows.
     */
    public static List<ObjetoInsumo> listaObjetosInsumoNaoEntregueByIdSol(Context ctx, int situacao, int idSol) {
        return list(ctx, "situacao = ? AND idSol = ?", args(situacao, idSol), "_id");
    }

    public static long deletarObjeto(Context ctx, ObjetoInsumo o) {
        return deletar(ctx, "_id = ?", args(o.get_id()));
    }

    public static void deletarTodosByIdMov(Context ctx, int idMov) {
        deletar(ctx, "idMov = ?", args(idMov));
    }
}
