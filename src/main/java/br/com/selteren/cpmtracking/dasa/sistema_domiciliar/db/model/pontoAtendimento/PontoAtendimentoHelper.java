/*
 * Holds the schema of the ponto_atendimento table as SQL text: a statement that creates it, one
 * that drops it, and the column list that PontoAtendimentoQuery uses as its query projection. None
 * of this SQL runs here; callers execute the strings.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.pontoAtendimento;

public class PontoAtendimentoHelper {
    /**
     * PontoAtendimentoQuery copies this name, so the DDL and every query, insert, update and
     * delete refer to the same table.
     */
    public static final String TABELA = "ponto_atendimento";

    public static String create() {
        // SQLite assigns _id through AUTOINCREMENT; the other eighteen columns match the fields
        // that PontoAtendimentoQuery reads and writes, with coordinates and times kept as text.
        return "CREATE TABLE "+TABELA+"(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "idRotaDomiciliar integer, " +
                "idMov integer, " +
                "ponto text, " +
                "latitudeInicio text, " +
                "longitudeInicio text, " +
                "latitudeFim text, " +
                "longitudeFim text, " +
                "horarioChegada text, " +
                "horarioFim text, " +
                "posicaoCache text, " +
                "dtPosicaoCacheInicio text, " +
                "dtPosicaoCacheFim text, " +
                "observacao text, " +
                "idEntregador integer, " +
                "nomeEntregador text, " +
                "operacaoMobile text, " +
                "qtdeAtendimento integer, " +
                "situacao integer);";
    }

    public static String drop() {
        return "DROP TABLE "+TABELA + ";";
    }


    public static String[] arrCols() {
        // The order differs from create(), which does no harm because rows are read by column
        // name; a column added to create() must also be listed here or queries will not select it.
        return new String[]{
                "_id",
                "idMov",
                "idRotaDomiciliar",
                "ponto",
                "horarioChegada",
                "horarioFim",
                "latitudeFim",
                "longitudeFim",
                "latitudeInicio",
                "longitudeInicio",
                "posicaoCache",
                "dtPosicaoCacheInicio",
                "dtPosicaoCacheFim",
                "observacao",
                "idEntregador",
                "nomeEntregador",
                "operacaoMobile",
                "qtdeAtendimento",
                "situacao"
        };
    }
}
