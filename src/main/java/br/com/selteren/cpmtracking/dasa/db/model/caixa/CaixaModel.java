package br.com.selteren.cpmtracking.dasa.db.model.caixa;

import android.content.ContentValues;
import android.content.Context;

import br.com.selteren.cpmtracking.dasa.db.bean.Caixa;

import java.util.List;

import static br.com.selteren.cpmtracking.dasa.utils.DBUtils.args;

public class CaixaModel extends CaixaSQLHelper {

    public static long inserir(Context con, Caixa caixa) {
        return insert(con, setValuesData(caixa));
    }

    public static void atualizar(Context con, Caixa caixa) {
        update(con, setValuesData(caixa), "_id = ?", args(caixa.get_id()));
    }

    /**
     * The boxes read at the point (idMov, idSol), in reading order.
     */
    public static List<Caixa> listaByPonto(Context con, int idMov, int idSol) {
        return listar(con, "idMov = ? AND idSol = ?", args(idMov, idSol));
    }

    /**
     * The box of the movement with this number, or null.
     */
    public static Caixa getByNumCaixa(Context con, int idMov, String numCaixa) {
        List<Caixa> lista = listar(con, "idMov = ? AND numCaixa = ?", args(idMov, numCaixa));
        return lista.size() > 0 ? lista.get(0) : null;
    }

    /**
     * Renames the box read with a wrong label, in step with its objetos rows.
     */
    public static void atualizarByDadosCaizaErrada(Context con, int idMov, String numCaixaAntigo, String numCaixaNovo) {
        ContentValues values = new ContentValues();
        values.put("numCaixa", numCaixaNovo);
        update(con, values, "idMov = ? AND numCaixa = ?", args(idMov, numCaixaAntigo));
    }

    public static void deletar(Context con, Caixa caixa) {
        delete(con, "_id = ?", args(caixa.get_id()));
    }

    public static void deletarTodosByIdMov(Context con, int idMov) {
        delete(con, "idMov = ?", args(idMov));
    }
}
