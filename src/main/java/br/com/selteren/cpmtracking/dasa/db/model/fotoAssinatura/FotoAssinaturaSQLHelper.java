/*
 * Defines the foto_assinatura table: the column-name constants, the COLS array that gives each
 * column its index, and the CREATE and DROP statements. FotoAssinaturaQuery and
 * FotoAssinaturaModel inherit these members and address columns as COLS[n].
 */
package br.com.selteren.cpmtracking.dasa.db.model.fotoAssinatura;

public class FotoAssinaturaSQLHelper {

    public static final String TABELA = "foto_assinatura";

    public static final String ID = "_id";

    public static final String ID_MOV = "idMov";

    public static final String ID_SOL = "idSol";

    public static final String ID_PONTO = "idPonto";

    public static final String ID_ROTA_PONTO = "idRotaPonto";

    public static final String PARTE = "parte";

    public static final String PARTES = "partes";

    public static final String TAMANHO = "tamanho";

    public static final String ASSINATURA = "assinatura";

    public static final String OPERACAO_MOBILE = "operacaoMobile";

    public static final String TIPO_ASSINATURA = "tipoAssinatura";

    public static final String SITUACAO = "situacao";

    public static final String SINCRONIZAR = "sincronizar";

    /**
     * The [n] positions are part of the contract, because the Query mappers and Model filters use
     * them by number. Inserting a name anywhere but the end shifts every later index.
     */
    public static final String[] COLS = {

            ID, //id - [0]

            ID_MOV, //idMov - [1]

            ID_SOL, //idSol - [2]

            ID_PONTO, //idPonto - [3]

            ID_ROTA_PONTO, //idRotaPonto - [4]

            PARTE, //parte - [5]

            PARTES, //partes - [6]

            TAMANHO, //tamanho - [7]

            ASSINATURA, //assinatura - [8]

            OPERACAO_MOBILE, //operation mobile - [9]

            TIPO_ASSINATURA, //tipo de assinatura - [10]

            SITUACAO, //situação - [11]

            SINCRONIZAR, //sincronizar - [12]

    };

    /**
     * Declares the columns in a different order from COLS (operacaoMobile last), which is harmless
     * since reads look columns up by name. The final column carries the closing parenthesis, so a
     * new column must go before it.
     */
    public static String create(){

        StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE " + TABELA);

        sb.append("(");

        // _id
        sb.append(COLS[0]);
        // AUTOINCREMENT keeps SQLite from reusing the _id of a deleted row.
        sb.append(" integer PRIMARY KEY AUTOINCREMENT,");

        // idMov
        sb.append(COLS[1]);
        sb.append(" integer,");

        // idSol
        sb.append(COLS[2]);
        sb.append(" integer,");

        // idPonto
        sb.append(COLS[3]);
        sb.append(" integer,");

        //id rotaPonto
        sb.append(COLS[4]);
        sb.append(" integer,");

        // parte
        sb.append(COLS[5]);
        sb.append(" integer,");

        //partes
        sb.append(COLS[6]);
        sb.append(" integer,");

        //tamanho
        sb.append(COLS[7]);
        sb.append(" integer,");

        //assinatura
        sb.append(COLS[8]);
        sb.append(" text,");

        // tipo assinatura
        sb.append(COLS[10]);
        sb.append(" integer,");

        // situacao
        sb.append(COLS[11]);
        sb.append(" integer,");

        // sincronizar
        sb.append(COLS[12]);
        sb.append(" integer,");

        // operacaoMobile
        sb.append(COLS[9]);
        sb.append(" text);");

        return sb.toString();

    }

    /**
     * IF EXISTS lets the drop run without failing when the table is absent.
     */
    public static String drop(){

        return "DROP TABLE IF EXISTS " + TABELA;

    }

}
