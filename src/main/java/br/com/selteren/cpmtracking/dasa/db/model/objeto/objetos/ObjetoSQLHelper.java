/*
 * Gives the item table's name, column list and CREATE/DROP statements as plain strings. It opens
 * no database itself, so whatever builds the schema must run these statements.
 */
package br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos;

/**
 * DDL and column list of the "objetos" table (collected and delivered items). numCaixa is stored
 * as '' for an item outside any box, never NULL, because the models query numCaixa = ''.
 */
public class ObjetoSQLHelper {
    public static final String TABELA = "objetos";

    /**
     * Returns a new array on each call, so a caller may change it. It names the 37 columns of
     * create() in the same order, so a column added to one must be added to the other.
     */
    public static String[] arrCols() {
        return new String[]{
                "_id", "idMov", "idSol", "idPonto", "idRotaPonto", "numObjeto", "numCaixa", "tipo",
                "situacao", "dtLeitura", "operacaoMobileObjeto", "tipoOperacao", "semEtiqueta", "semLeitura",
                "codLeitura", "tipoItemPrivado", "naoPrevisto", "idSolItens", "ocorrMaterial",
                "ocorrMaterialEntrega", "temperatura", "idTipoTemperatura", "tipoTemperatura",
                "tipoTemperaturaCaixa", "temperaturaRecusada", "numLacre", "idSolEntrega",
                "idRotaPontoEntrega", "idPontoEntrega", "dtLeituraEntrega", "codLeituraEntrega",
                "sincronizarColeta", "sincronizarEntrega", "codBarrasEdicao", "ocorrEdicao", "idOcorrEdicao",
                "finalizadoComOcorrencia"
        };
    }

    public static String create() {
        // No column has NOT NULL or DEFAULT, so the '' in numCaixa comes only from the values
        // inserted. AUTOINCREMENT stops _id values from being reused after deletes.
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "idMov integer, idSol integer, idPonto integer, idRotaPonto integer, numObjeto text, "
                + "numCaixa text, tipo integer, situacao integer, dtLeitura text, operacaoMobileObjeto text, "
                + "tipoOperacao integer, semEtiqueta integer, semLeitura integer, codLeitura integer, "
                + "tipoItemPrivado integer, naoPrevisto integer, idSolItens integer, ocorrMaterial integer, "
                + "ocorrMaterialEntrega integer, temperatura text, idTipoTemperatura integer, "
                + "tipoTemperatura text, tipoTemperaturaCaixa text, temperaturaRecusada integer, "
                + "numLacre text, idSolEntrega integer, idRotaPontoEntrega integer, idPontoEntrega integer, "
                + "dtLeituraEntrega text, codLeituraEntrega integer, sincronizarColeta integer, "
                + "sincronizarEntrega integer, codBarrasEdicao text, ocorrEdicao text, "
                + "idOcorrEdicao integer, finalizadoComOcorrencia integer);";
    }

    /**
     * IF EXISTS makes this a no-op on a fresh database. create() has no IF NOT EXISTS, so it
     * succeeds only after this drop or on an empty schema.
     */
    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
