package br.com.selteren.cpmtracking.dasa.db.model.veiculos;

import android.content.Context;

public class VeiculoModel extends VeiculoSQLHelper {

    public static long inserir(Context con, Veiculo veiculo) {
        return insert(con, setValuesData(veiculo));
    }

    public static void deletar(Context con) {
        delete(con, null);
    }
}
