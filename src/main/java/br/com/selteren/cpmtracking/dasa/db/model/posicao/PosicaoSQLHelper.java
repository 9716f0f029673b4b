/*
 * Holds the posicao table name, its column list and its create and drop statements, for use by
 * PosicaoModel and a database helper.
 */
package br.com.selteren.cpmtracking.dasa.db.model.posicao;

public class PosicaoSQLHelper {
    public static final String TABELA = "posicao";

    public static String[] arrCols() {
        return new String[]{"latitude", "longitude", "provider", "dt_cadastro", "idMov", "idSol", "idPosicao"};
    }

    public static String create() {
        // idPosicao autoincrements, which is why inserts leave it out.
        return "CREATE TABLE posicao(idPosicao integer PRIMARY KEY AUTOINCREMENT, latitude text, longitude text, provider text, idMov integer, idSol integer, dt_cadastro text);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS posicao;";
    }
}
