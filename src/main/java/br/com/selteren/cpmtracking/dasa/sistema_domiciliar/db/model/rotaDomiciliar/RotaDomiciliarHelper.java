/*
 * Holds the schema of the rota_domiciliar table as SQL text: the statements that create and drop
 * it, and the column list RotaDomiciliarQuery uses as its projection. Nothing here executes SQL;
 * callers run these strings.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar;

public class RotaDomiciliarHelper {
    /**
     * RotaDomiciliarQuery copies this name, so schema and data access always refer to the same
     * table.
     */
    public static final String TABELA = "rota_domiciliar";

    public static String create() {
        // SQLite assigns _id through AUTOINCREMENT; the other nineteen columns match the fields
        // RotaDomiciliarQuery reads and writes, and the odometer columns, like coordinates and
        // times, are text.
        return "CREATE TABLE "+TABELA+"(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "idEntregador integer, " +
                "idMov integer, " +
                "nomeEntregador text, " +
                "rota text, " +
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
                "operacaoMobile text, " +
                "odometroInicio text, " +
                "odometroFim text, " +
                "folhaRotina text, " +
                "situacao integer);";
    }

    public static String drop() {
        return "DROP TABLE "+TABELA + ";";
    }

    public static String[] arrCols() {
        // The order here need not follow create(), because rows are read back by column name; a
        // new column must be added both to create() and here before queries return it.
        return new String[]{
                "_id",
                "rota",
                "idMov",
                "idEntregador",
                "nomeEntregador",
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
                "operacaoMobile",
                "odometroInicio",
                "odometroFim",
                "folhaRotina",
                "situacao"
        };
    }
}
