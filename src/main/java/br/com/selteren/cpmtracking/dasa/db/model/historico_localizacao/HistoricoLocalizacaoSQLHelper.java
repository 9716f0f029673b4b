package br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao;

/**
 * sincronizar: 0 enquanto a rota está aberta, 100 (Global.PERMITIR_SINCRONIA) quando o fim da rota
 * libera as posições do movimento para envio.
 */
public class HistoricoLocalizacaoSQLHelper {

    public static final String TABELA = "historico_localizacao";

    public static String[] arrCols() {
        return new String[]{"_id", "latitude", "longitude", "idMov", "idSol", "idPonto", "dataHora", "tipoGps", "sincronizar"};
    }

    public static String create() {
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, latitude text, longitude text, idMov integer, " +
                "idSol integer, idPonto integer, dataHora text, tipoGps integer, sincronizar integer);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
