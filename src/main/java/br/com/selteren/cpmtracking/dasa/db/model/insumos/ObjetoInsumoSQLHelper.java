/*
 * Names the objetos_insumo table, lists the columns that ObjetoInsumoQuery reads, and returns its
 * create and drop SQL text.
 */
package br.com.selteren.cpmtracking.dasa.db.model.insumos;

/**
 * DDL and column list of the "objetos_insumo" table.
 */
public class ObjetoInsumoSQLHelper {
    public static final String TABELA = "objetos_insumo";

    /**
     * COLS includes _id, unlike setValuesData, so loaded rows keep their id for atualizar and
     * deletarObjeto.
     */
    public static final String[] COLS = {
            "_id", "idMov", "idSol", "idRota", "rota", "codigo", "volume", "tipo", "idPonto",
            "idPontoDasa", "situacao", "processo", "tipoOperacao", "entregador", "dtColeta",
            "hrColeta", "dtEntrega", "hrEntrega", "nomeRecebe", "rgRecebe", "operacaoMobile",
            "codBarrasEdicao", "ocorrEdicao", "idOcorrEdicao", "finalizadoComOcorrencia"
    };

    public static String create() {
        // Only _id has a constraint; every other column is nullable with no default. Dates and
        // times are kept as text.
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "idMov integer, idSol integer, idRota integer, rota text, codigo text, volume integer, "
                + "tipo integer, idPonto integer, idPontoDasa integer, situacao integer, processo text, "
                + "tipoOperacao integer, entregador text, dtColeta text, hrColeta text, dtEntrega text, "
                + "hrEntrega text, nomeRecebe text, rgRecebe text, operacaoMobile text, "
                + "codBarrasEdicao text, ocorrEdicao text, idOcorrEdicao integer, "
                + "finalizadoComOcorrencia integer);";
    }

    /**
     * IF EXISTS keeps the statement from failing on a missing table.
     */
    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
