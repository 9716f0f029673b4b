package br.com.selteren.cpmtracking.dasa.db.model.assinatura;

/**
 * DDL and column list of the "assinatura_ponto" table: a point's signature in parts, sent part by
 * part once released (situacao 2, sincronizar 100).
 */
public class AssinaturaPontoSQLHelper {
    public static final String TABELA = "assinatura_ponto";

    public static final String[] COLS = {
            "_id", "idMov", "idRotaPonto", "idPonto", "parte", "partes", "tamanho", "assinatura",
            "operacaoMobile", "idSol", "situacao", "sincronizar"
    };

    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, idMov integer, "
                + "idRotaPonto integer, idPonto integer, parte integer, partes integer, tamanho integer, "
                + "assinatura text, operacaoMobile text, idSol integer, situacao integer, sincronizar integer);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
