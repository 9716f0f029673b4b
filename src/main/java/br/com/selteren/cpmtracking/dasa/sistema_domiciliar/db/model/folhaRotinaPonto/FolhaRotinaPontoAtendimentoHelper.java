/*
 * Holds the schema text for folha_rotina_ponto_domiciliar: the CREATE and DROP statements run by
 * DataBaseDomiciliar, and the column list the query layer uses as its projection.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto;

public class FolhaRotinaPontoAtendimentoHelper {

    public static final String TABELA = "folha_rotina_ponto_domiciliar";

    public static String create() {
        // Column names here must match arrCols and the keys used in
        // FolhaRotinaPontoAtendimentoQuery.
        String sql = "CREATE TABLE " + TABELA + "(";
        // SQLite assigns _id on insert, so the query layer never writes it.
        sql += "_id integer PRIMARY KEY AUTOINCREMENT, ";
        sql += "idPonto integer, ";
        sql += "idRota integer, ";
        sql += "parte integer, ";
        sql += "partes integer, ";
        sql += "tamanho integer, ";
        sql += "imagem text, ";
        sql += "operacaoMobile text);";
        return sql;
    }

    public static String drop() {
        String sql = "DROP TABLE " + TABELA + ";";
        return sql;
    }

    /**
     * Função que retorna todas as colunas da tabela.
     **/
    public static String[] arrCols() {

        // Same order as the CREATE statement; cursors are read by name, so the order does not
        // affect mapping.
        String[] arrCols = {
                "_id",
                "idPonto",
                "idRota",
                "parte",
                "partes",
                "tamanho",
                "imagem",
                "operacaoMobile"};
        return arrCols;
    }
}
