/*
 * Static entry points for the operacoes table, built on the insert, list and delete helpers
 * inherited from OperacaoSQLHelper.
 */
package br.com.selteren.cpmtracking.dasa.db.model.operacao;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class OperacaoModel extends OperacaoSQLHelper {

    public static long inserir(Context con, Operacao obj) {
        return insert(con, setValuesData(obj));
    }

    /**
     * The first entry is always a prompt with id -1. An empty table adds a second entry with id
     * -99; otherwise every row follows, sorted by ID. For example, three stored rows give four
     * entries.
     */
    public static List<Operacao> getAllForSpinner(Context con) {

        List<Operacao> operacoes = new ArrayList<>();
        List<Operacao> listOperacoes = list(con, null, null, ID);

        Operacao op = new Operacao();
        op.setId(-1L);
        op.setNome("Selecione uma operação");
        operacoes.add(op);

        if (listOperacoes.size() == 0) {
            op = new Operacao();
            op.setId(-99L);
            op.setNome("Nenhuma operação encontrada!");
            operacoes.add(op);
        } else {
            operacoes.addAll(listOperacoes);
        }

        return operacoes;
    }

    public static void deletar(Context con) {
        // A null where removes every row.
        delete(con, null);
    }
}
