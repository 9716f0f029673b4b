/*
 * Holds the name of the ocorrencia table, its column names and the DDL text to create and drop it.
 * The column constants are package-private, so only classes in this package can build queries with
 * them, while the table name, arrCols, create and drop are public.
 */
package br.com.selteren.cpmtracking.dasa.db.model.ocorrencia;

public class OcorrenciaSQLHelper {

    public static final String TABELA = "ocorrencia";

    public static String[] arrCols() {
        // Builds a new array on each call. Its order differs from the order in create, which is
        // harmless because readers look columns up by name.
        String[] rst = new String[]{
                ID,
                TIPO,
                OCORRENCIA,
                CLIENTE_SOLICITA,
                SEM_MATERIAL,
                TIPO_OPERACAO,
                FOTO_OBRIGATORIA
        };
        return rst;
    }

    static final String ID = "_id";
    static final String TIPO = "tipo";
    static final String CLIENTE_SOLICITA = "clienteSolicita";
    static final String OCORRENCIA = "ocorrencia";
    static final String SEM_MATERIAL = "semMaterial";
    static final String TIPO_OPERACAO = "tipoOperacao";
    static final String FOTO_OBRIGATORIA = "fotoObrigatoria";

    public static String create() {
        String rst = "";
        // No column is declared a primary key, and _id is a plain integer supplied by the caller
        // through setValuesData.
        rst += "CREATE TABLE " + TABELA + "(";
        rst += ID + " integer,";
        rst += TIPO + " integer,";
        rst += CLIENTE_SOLICITA + " integer,";
        rst += OCORRENCIA + " text, ";
        rst += SEM_MATERIAL + " integer, ";
        rst += FOTO_OBRIGATORIA + " integer, ";
        rst += TIPO_OPERACAO + " text);";
        return rst;
    }

    public static String drop() {
        String rst = "";
        rst += "DROP TABLE IF EXISTS " + TABELA + ";";
        return rst;
    }
}
