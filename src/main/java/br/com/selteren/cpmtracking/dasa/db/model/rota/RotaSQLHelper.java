/*
 * Maps Rota beans to and from the rotas table on top of DataBaseUtils. The CREATE statement, COLS,
 * setValuesData and getValuesData all use the column constants, so renaming a column here changes
 * all four. Writes go through setValuesData and the insert, update and delete calls that RotaModel
 * makes. Reads run db.query with COLS, hand the cursor to getValuesData and close the database
 * afterwards.
 */
package br.com.selteren.cpmtracking.dasa.db.model.rota;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBaseUtils;

import java.util.ArrayList;
import java.util.List;

public class RotaSQLHelper extends DataBaseUtils {

    /**
     * Also the key that RotaModel uses in its where clauses.
     */
    public static final String ID_ROTA = "idRota";

    public static final String ID_ROTA_PONTO = "idRotaPonto";

    public static final String ROTA = "rota";

    public static final String DT_ROTA = "dtRota";

    public static final String CAIXA = "caixa";

    public static final String FOLHA_ROTINA = "folhaRotina";

    public static final String TIPO_OPERACAO = "tipoOperacao";

    public static final String ROTINA_INSUMO = "rotinaInsumo";

    public static final String ROTINA_BIOLOGICO = "rotinaBiologico";

    public static final String ROTINA_AMOSTRA_PATOLOGICA = "rotinaAmostraPatologica";

    public static final String CLASSIFICACAO = "classificacao";

    public static final String TIPO_VEICULO = "tipoVeiculo";

    public static final String TABELA = "rotas";

    /**
     * Projection for every query. getValuesData looks each column up by name, so the order here
     * does not matter, but each name it reads must be present.
     */
    public static final String[] COLS = {ID_ROTA,
                                            ID_ROTA_PONTO,
                                            ROTA,
                                            DT_ROTA,
                                            CAIXA,
                                            FOLHA_ROTINA,
                                            TIPO_OPERACAO,
                                            ROTINA_INSUMO,
                                            ROTINA_BIOLOGICO,
                                            ROTINA_AMOSTRA_PATOLOGICA,
                                            CLASSIFICACAO,
                                            TIPO_VEICULO};

    /**
     * Puts all twelve columns, including idRota, because the table has no generated key; an update
     * therefore also rewrites idRota with the bean's value.
     */
    protected static ContentValues setValuesData(final Rota rota) {

        final ContentValues values = new ContentValues();
        values.put(ID_ROTA, rota.getIdRota());
        values.put(ID_ROTA_PONTO, rota.getIdRotaPonto());
        values.put(ROTA, rota.getRota());
        values.put(DT_ROTA, rota.getDtRota());
        values.put(CAIXA, rota.getCaixa());
        values.put(FOLHA_ROTINA, rota.getFolhaRotina());
        values.put(TIPO_OPERACAO, rota.getTipoOperacao());
        values.put(ROTINA_INSUMO, rota.getRotinaInsumo());
        values.put(ROTINA_BIOLOGICO, rota.getRotinaBiologico());
        values.put(ROTINA_AMOSTRA_PATOLOGICA, rota.getRotinaAmostraPatologica());
        values.put(CLASSIFICACAO, rota.getClassificacao());
        values.put(TIPO_VEICULO, rota.getTipoVeiculo());

        return values;

    }

    /**
     * Reads columns by name into new beans. An empty cursor gives an empty list, and the cursor is
     * closed before returning, so it cannot be used again.
     */
    protected static List<Rota> getValuesData(final Cursor cursor) {

        final List<Rota> items = new ArrayList<Rota>();

        if (cursor.moveToFirst()) {

            do {

                final Rota rota = new Rota();
                rota.setIdRota(cursor.getInt(cursor.getColumnIndex(ID_ROTA)));
                rota.setIdRotaPonto(cursor.getInt(cursor.getColumnIndex(ID_ROTA_PONTO)));
                // rota and dtRota pass through setters that turn a NULL column into an empty
                // string.
                rota.setRota(cursor.getString(cursor.getColumnIndex(ROTA)));
                rota.setDtRota(cursor.getString(cursor.getColumnIndex(DT_ROTA)));
                rota.setCaixa(cursor.getInt(cursor.getColumnIndex(CAIXA)));
                rota.setFolhaRotina(cursor.getInt(cursor.getColumnIndex(FOLHA_ROTINA)));
                rota.setTipoOperacao(cursor.getInt(cursor.getColumnIndex(TIPO_OPERACAO)));
                rota.setRotinaInsumo(cursor.getInt(cursor.getColumnIndex(ROTINA_INSUMO)));
                rota.setRotinaBiologico(cursor.getInt(cursor.getColumnIndex(ROTINA_BIOLOGICO)));
                rota.setRotinaAmostraPatologica(cursor.getInt(cursor.getColumnIndex(ROTINA_AMOSTRA_PATOLOGICA)));
                rota.setClassificacao(cursor.getInt(cursor.getColumnIndex(CLASSIFICACAO)));
                rota.setTipoVeiculo(cursor.getInt(cursor.getColumnIndex(TIPO_VEICULO)));


                items.add(rota);

            } while (cursor.moveToNext());

        }

        cursor.close();

        return items;

    }

    protected static Rota find(final Context applicationContext, final String where) {
        // Shortcut that runs the query with no GROUP BY and no ORDER BY.
        return find(applicationContext, where, null, null);
    }

    protected static Rota find(final Context applicationContext,
                                final String where,
                                final String group,
                                final String order) {
        final SQLiteDatabase db = DataBaseUtils.getRead(applicationContext);
        // No LIMIT: every matching row is built into a bean before the first one is taken.
        final List<Rota> items = getValuesData(db.query(TABELA, COLS, where, null, group, null, order));
        db.close();

        // Null when no row matches the where clause.
        return items.size() > 0 ? items.get(0) : null;
    }

    protected static List<Rota> list(final Context applicationContext, final String where) {
        // Same query as find, but every matching row is returned, in SQLite's order since none is
        // given.
        return list(applicationContext, where, null, null);
    }

    protected static List<Rota> list(final Context applicationContext,
                                final String where,
                                final String group,
                                final String order) {
        // Opened through DataBaseUtils.getRead and closed once the rows have been copied into
        // beans.
        final SQLiteDatabase db = DataBaseUtils.getRead(applicationContext);
        final List<Rota> lista = getValuesData(db.query(TABELA, COLS, where, null, group, null, order));
        db.close();

        return lista;
    }

    /**
     * The table has no primary key or unique constraint, so two rows can share an idRota;
     * RotaModel.inserir avoids this by clearing the table first.
     */
    public static String create() {
        return "CREATE TABLE rotas(" +
               ID_ROTA + " integer, " +
               ID_ROTA_PONTO + " integer, " +
               ROTA + " text, " +
               DT_ROTA + " text, " +
               CAIXA + " integer," +
               FOLHA_ROTINA + " integer, " +
               TIPO_OPERACAO + " integer, " +
               ROTINA_INSUMO + " text, " +
               ROTINA_BIOLOGICO + " text, " +
               ROTINA_AMOSTRA_PATOLOGICA + " text, " +
               CLASSIFICACAO + " text, " +
               TIPO_VEICULO + " text" +
               ");";
    }

    public static String drop() {
        // IF EXISTS lets this run whether or not the table was ever created.
        return "DROP TABLE IF EXISTS rotas;";
    }

}
