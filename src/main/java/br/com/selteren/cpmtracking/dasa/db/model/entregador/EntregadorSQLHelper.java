/*
 * Holds the DDL strings and the column list for the entregadores table; these column names must
 * match the keys that EntregadorQuery writes and reads.
 */
package br.com.selteren.cpmtracking.dasa.db.model.entregador;

public class EntregadorSQLHelper {

    public static final String TABELA = "entregadores";

    public static String drop(){
        return "DROP TABLE IF EXISTS " + TABELA;
    }
    
    /**
     * Returns a new array on each call, and it serves as the read projection.
     */
    public static String[] arrCols(){
        return new String[] {
            "_id",
            "idExp",
            "senha",
            "nome",
            "aplicativo"
        };
    }

    public static String create(){
        // _id is a plain integer with no key constraint, so SQLite neither generates it nor
        // rejects repeated values.
        return "CREATE TABLE " + TABELA +
            "(" +
            "_id integer," +
            "idExp integer," +
            "senha text," +
            "aplicativo text," +
            "nome text" +
            ");";
    }

}
