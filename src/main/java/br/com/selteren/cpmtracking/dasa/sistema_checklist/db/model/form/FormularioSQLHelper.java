/*
 * Holds the table name, the column list and the DDL for the fleet-form table. arrCols returns a
 * new array on each call, with the same columns in the same order as create, and drop removes the
 * table only if it exists.
 */
package br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form;

public class FormularioSQLHelper {

    public static final String TABELA = "formulario_frota";

    public static String[] arrCols() {
        return new String[]{
                "_id",
                "idEntregador",
                "entregador",
                "idTransportadora",
                "idVeiculo",
                "placa",
                "odometro",
                "itens",
                "operacaoMobile",
                "dataInicio",
                "dataFim",
                "situacao"
        };
    }

    public static String create() {
        // With AUTOINCREMENT, SQLite does not reuse the _id of a deleted row, so the id of a
        // discarded form is not given to a new one.
        return "CREATE TABLE " + TABELA + "(" +
                "_id integer PRIMARY KEY AUTOINCREMENT, " +
                "idEntregador integer, " +
                "entregador text, " +
                "idTransportadora integer, " +
                "idVeiculo integer, " +
                "placa text, " +
                "odometro text, " +
                "itens text, " +
                "operacaoMobile text, " +
                "dataInicio text, " +
                "dataFim text, " +
                "situacao integer);";
    }

    public static String drop() {
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
