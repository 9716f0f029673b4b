package br.com.selteren.cpmtracking.dasa.db.model.transportadora;

import android.content.Context;

public class TransportadoraModel extends TransportadoraSQLHelper {

    public static long inserir(Context con, Transportadora transportadora) {
        return insert(con, setValuesData(transportadora));
    }

    public static void deletar(Context con) {
        delete(con, null);
    }
}
