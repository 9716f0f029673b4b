/*
 * Holds the foto_completa table name, its column list and the SQL to create and drop it, which
 * FotoCompletaQuery reads for its queries.
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoCompleta;

public class FotoCompletaSQLHelper {

    public static final String TABELA = "foto_completa";

    /**
     * A new array is returned on each call, so callers cannot change a shared copy.
     */
    public static String[] getCols() {
        String[] colunas = {
                "_id",
                "idMov",
                "idSol",
                "idForm",
                "numObjeto",
                "operacaoMobile",
                "foto",
                "tipoFoto"
        };
        return colunas;
    }

    public static String create(){
        // The foto and operacaoMobile columns are in a different order here than in getCols; reads
        // go by column name, so this does not affect them.
        String CREATE = "CREATE TABLE " + TABELA + "(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "idMov integer, " +
                "idSol integer, " +
                "idForm integer, " +
                "numObjeto text, " +
                "foto text, " +
                "operacaoMobile text, " +
                "tipoFoto integer);";
        return CREATE;
    }

    public static String drop(){
        // IF EXISTS makes the drop succeed even when the table was never created.
        String DROP = "DROP TABLE IF EXISTS " + TABELA + ";";
        return DROP;
    }
}
