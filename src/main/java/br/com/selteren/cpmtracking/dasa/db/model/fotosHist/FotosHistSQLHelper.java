/*
 * Supplies the fotos_hist table name, its four columns and create and drop SQL. The table has no
 * primary key, so identical rows can coexist.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotosHist;

public class FotosHistSQLHelper {

    public static final String TABELA = "fotos_hist";

    public static  String[] arrCols(){
        return new String[]{"idMov", "idSol", "tipoFoto", "operacaoMobile"};
    }

    public static String create(){
        return "CREATE TABLE " + TABELA + "(" +
                "idMov integer," +
                "idSol integer," +
                "tipoFoto integer, " +
                "operacaoMobile text);";
    }

    public static String drop(){
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
