/*
 * Schema, row mapping and read queries for the ponto_rota_historico table. The handle, insert and
 * delete helpers come from DataBaseUtils, and insert and delete are called with the table name.
 * Each read opens a readable handle, queries with COLS, maps the cursor through getValuesData and
 * closes the handle. PontoRotaHistoricoModel supplies the WHERE text as raw SQL.
 */
package br.com.selteren.cpmtracking.dasa.db.model.ponto_rota_historico;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class PontoRotaHistoricoSQLHelper extends DataBaseUtils {

    public static final String TABELA = "ponto_rota_historico";

    public static final String ID_MOV = "idMov";
    public static final String ID_ROTA_PONTO = "idRotaPonto";
    public static final String ID_SOL = "idSol";
    public static final String TIPO_OPERACAO = "tipoOperacao";

    /**
     * Projection covering all four columns; mapping reads them by name.
     */
    public static String[] COLS = new String[]{
            ID_MOV,
            ID_ROTA_PONTO,
            ID_SOL,
            TIPO_OPERACAO,
    };

    /**
     * All four fields are written; the table has no separate key column.
     */
    protected static ContentValues setValuesData(PontoRotaHistorico param) {

        ContentValues values = new ContentValues();

        values.put(ID_MOV, param.getIdMov());
        values.put(ID_ROTA_PONTO, param.getIdRotaPonto());
        values.put(ID_SOL, param.getIdSol());
        values.put(TIPO_OPERACAO, param.getTipoOperacao());

        return values;
    }

    /**
     * Turns each row, first to last, into a bean, and an empty cursor gives an empty list. It
     * closes the cursor before returning.
     */
    protected static List<PontoRotaHistorico> getValuesData(Cursor cursor) {

        List<PontoRotaHistorico> lista = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                PontoRotaHistorico param = new PontoRotaHistorico();

                param.setIdMov(cursor.getInt(cursor.getColumnIndex(ID_MOV)));
                param.setIdRotaPonto(cursor.getInt(cursor.getColumnIndex(ID_ROTA_PONTO)));
                param.setIdSol(cursor.getInt(cursor.getColumnIndex(ID_SOL)));
                param.setTipoOperacao(cursor.getInt(cursor.getColumnIndex(TIPO_OPERACAO)));

                lista.add(param);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return lista;
    }

    protected static PontoRotaHistorico find(Context con, String where) {
        return find(con, where, null, null);
    }

    /**
     * Returns the first mapped row or null. With no orderBy, SQLite decides which row comes first.
     */
    protected static PontoRotaHistorico find(Context con, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(con);
        List<PontoRotaHistorico> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return lista.size() > 0 ? lista.get(0) : null;
    }

    protected static List<PontoRotaHistorico> list(Context con, String where) {
        return list(con, where, null, null);
    }

    /**
     * groupBy and orderBy go to the query unchanged. Only list(con, where) supplies nulls for
     * them.
     */
    protected static List<PontoRotaHistorico> list(Context con, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(con);
        List<PontoRotaHistorico> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return lista;
    }

    /**
     * No primary key or unique constraint is declared, so several rows can share the same idMov
     * and idSol pair, and find then returns just one of them.
     */
    public static String create() {
        String rst = "";
        rst += "CREATE TABLE " + TABELA + "(";

        rst += ID_MOV + " integer, ";
        rst += ID_ROTA_PONTO + " integer, ";
        rst += ID_SOL + " integer, ";
        rst += TIPO_OPERACAO + " integer";

        rst += ");";

        return rst;
    }

    public static String drop() {
        String rst = "";
        rst += "DROP TABLE IF EXISTS " + TABELA + ";";
        return rst;
    }
}
