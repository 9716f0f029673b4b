/*
 * Names each column of objetos_etiquetadora once and builds the DROP and CREATE statements from
 * those constants, so the query and model classes refer to columns without repeating literals.
 * COLS is the projection for reads and lists the same twenty-one columns as the CREATE statement
 * in a different order; the order does not matter because getValuesData looks each column up by
 * name.
 */
package br.com.selteren.cpmtracking.dasa.db.model.etiquetadora;

public class EtiquetadoraSQLHelper {

    public static final String TABELA = "objetos_etiquetadora";
    public static final String ID = "_id";
    public static final String ID_MOV = "idMov";
    public static final String ID_SOL = "idSol";
    public static final String ID_ROTA = "idRota";
    public static final String ROTA = "rota";
    public static final String CODIGO = "codigo";
    public static final String VOLUME = "volume";
    public static final String ID_PONTO = "idPonto";
    public static final String ID_PONTO_DASA = "idPontoDasa";
    public static final String PONTO = "ponto";
    public static final String SITUACAO = "situacao";
    public static final String PROCESSO = "processo";
    public static final String TIPO_OPERACAO = "tipoOperacao";
    public static final String ENTREGADOR = "entregador";
    public static final String DT_COLETA = "dtColeta";
    public static final String HR_COLETA = "hrColeta";
    public static final String DT_ENTREGA = "dtEntrega";
    public static final String HR_ENTREGA = "hrEntrega";
    public static final String NOME_RECEBE = "nomeRecebe";
    public static final String RG_RECEBE = "rgRecebe";
    public static final String OPERACAO_MOBILE = "operacaoMobile";

    /**
     * Adding a column means adding it here, in create() and in both mapping methods of
     * EtiquetadoraQuery, or reads and writes will not carry it.
     */
    public static final String[] COLS = {
        ID, ID_MOV, ID_SOL, ID_ROTA, ROTA, CODIGO, VOLUME, ID_PONTO, ID_PONTO_DASA, PONTO,
        SITUACAO, PROCESSO, TIPO_OPERACAO, ENTREGADOR, DT_COLETA, HR_COLETA, NOME_RECEBE, DT_ENTREGA, HR_ENTREGA,
        RG_RECEBE, OPERACAO_MOBILE
    };

    /**
     * IF EXISTS lets the drop succeed when the table is absent.
     */
    public static String drop(){
        return "DROP TABLE IF EXISTS " + TABELA;
    }

    public static String create(){
        return "CREATE TABLE " + TABELA +
            "(" +
                ID + " integer PRIMARY KEY AUTOINCREMENT," +
                ID_MOV + " integer," +
                ID_ROTA + " integer," +
                ROTA + " text," +
                SITUACAO + " text," +
                CODIGO + " text," +
                PONTO + " integer," +
                VOLUME + " integer," +
                TIPO_OPERACAO + " integer," +
                DT_COLETA + " text," +
                HR_COLETA + " text," +
                PROCESSO + " text," +
                ENTREGADOR + " text," +
                ID_SOL + " integer," +
                ID_PONTO + " integer," +
                ID_PONTO_DASA + " integer," +
                DT_ENTREGA + " text," +
                HR_ENTREGA + " text," +
                NOME_RECEBE + " text," +
                RG_RECEBE + " text," +
                OPERACAO_MOBILE + " text" +
            ");";
    }
}
