/*
 * Defines the folha_rotina_ponto table: its name, its column names by index, and the CREATE and
 * DROP statements used to build or remove it.
 */
package br.com.selteren.cpmtracking.dasa.db.model.folhaRotina;

public class FolhaRotinaPontoSQLHelper {

    public static final String TABELA = "folha_rotina_ponto";

    /**
     * Returns a fresh array on each call; the [n] positions are the indexes that
     * FolhaRotinaPontoQuery and FolhaRotinaPontoModel use as COLS[n].
     */
    public static String[] arrCols(){

        return new String[]{

                "_id", //id - [0]
                "idMov", //idMov - [1]
                "idPonto", //idPonto - [2]
                "idRotaPonto", //idRotaPonto - [3]
                "parte", //parte - [4]
                "partes", //partes - [5]
                "tamanho", //tamanho - [6]
                "imagem", //imagem - [7]
                "operacaoMobile", //operation mobile - [8]
                "idSol", //idSol - [9]
                "sincronizar", //sincronizar - [10]

        };

    }

    /**
     * Declares the columns in a different order from arrCols (idSol comes fourth, operacaoMobile
     * last), which is harmless because reads look columns up by name. The last column carries the
     * closing parenthesis, so a new column must be appended before it, with a trailing comma.
     */
    public static String create(){

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE " + TABELA);

        sb.append("(");

        // _id
        sb.append(arrCols()[0]);
        sb.append(" integer PRIMARY KEY AUTOINCREMENT,");

        // idMov
        sb.append(arrCols()[1]);
        sb.append(" integer,");

        // idPonto
        sb.append(arrCols()[2]);
        sb.append(" integer,");

        // idSol
        sb.append(arrCols()[9]);
        sb.append(" integer,");

        //id rotaponto
        sb.append(arrCols()[3]);
        sb.append(" integer,");

        // parte
        sb.append(arrCols()[4]);
        sb.append(" integer,");

        //partes
        sb.append(arrCols()[5]);
        sb.append(" integer,");

        //tamanho
        sb.append(arrCols()[6]);
        sb.append(" integer,");

        //imagem
        sb.append(arrCols()[7]);
        sb.append(" text,");

        // sincronizar
        sb.append(arrCols()[10]);
        sb.append(" integer,");

        // operacaoMobile
        sb.append(arrCols()[8]);
        sb.append(" text);");

        return sb.toString();

    }

    /**
     * IF EXISTS keeps the statement from failing when the table was never created.
     */
    public static String drop(){

        return "DROP TABLE IF EXISTS " + TABELA;

    }

}
