/*
 * Performs every SQL operation on rota_domiciliar for RotaDomiciliarModel: RotaDomiciliar beans
 * become ContentValues on the way in, and query cursors become lists of beans on the way out. Each
 * call opens a database through a new DataBaseDomiciliar, runs a single statement and closes it,
 * so no connection or cursor survives between calls. Filters are passed as finished WHERE strings
 * with no bound arguments, and null means the whole table. The single-row lookup reuses the list
 * reader and keeps only its first element.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.rotaDomiciliar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.RotaDomiciliar;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.DataBaseDomiciliar;

import java.util.ArrayList;
import java.util.List;

/**
 * Class que executa os scripts de banco de dados e pode ser utilizada em outros Models, ou seja,
 * essa Model pode ser carregada em outras Models que farão uso de seus métodos.
 */
public class RotaDomiciliarQuery {

    /**
     * Taken from RotaDomiciliarHelper so the name and the columns are defined in one place.
     */
    protected static final String TABELA = RotaDomiciliarHelper.TABELA;
    /**
     * Projection for every query; getValuesData reads each of these names, so the two must list
     * the same columns.
     */
    protected static final String[] COLS = RotaDomiciliarHelper.arrCols();


    /**
     * A new DataBaseDomiciliar is built on every call; the database handed back must be closed by
     * the caller, which every method here does.
     */
    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBaseDomiciliar(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBaseDomiciliar(context).getReadableDatabase();
    }

    protected static ContentValues setValuesData(RotaDomiciliar rotaDomiciliar) {
        //obj de referencia utilizado para inserir dados na base
        ContentValues sqLiteValues = new ContentValues();
        // _id is never put, so SQLite assigns it on insert and update leaves the key unchanged.
        sqLiteValues.put("idEntregador", rotaDomiciliar.getIdEntregador());
        sqLiteValues.put("nomeEntregador", rotaDomiciliar.getNomeEntregador());
        sqLiteValues.put("rota", rotaDomiciliar.getRota());
        sqLiteValues.put("horarioChegada", rotaDomiciliar.getHorarioChegada());
        sqLiteValues.put("horarioFim", rotaDomiciliar.getHorarioFim());
        sqLiteValues.put("latitudeFim", rotaDomiciliar.getLatitudeFim());
        sqLiteValues.put("longitudeFim", rotaDomiciliar.getLongitudeFim());
        sqLiteValues.put("latitudeInicio", rotaDomiciliar.getLatitudeInicio());
        sqLiteValues.put("longitudeInicio", rotaDomiciliar.getLongitudeInicio());
        sqLiteValues.put("posicaoCache", rotaDomiciliar.getPosicaoCache());
        sqLiteValues.put("dtPosicaoCacheInicio", rotaDomiciliar.getDtPosicaoCacheInicio());
        sqLiteValues.put("dtPosicaoCacheFim", rotaDomiciliar.getDtPosicaoCacheFim());
        sqLiteValues.put("observacao", rotaDomiciliar.getObservacao());
        sqLiteValues.put("situacao", rotaDomiciliar.getSituacao());
        sqLiteValues.put("operacaoMobile", rotaDomiciliar.getOperacaoMobile());
        sqLiteValues.put("odometroInicio", rotaDomiciliar.getOdometroInicio());
        sqLiteValues.put("odometroFim", rotaDomiciliar.getOdometroFim());
        sqLiteValues.put("idMov", rotaDomiciliar.getIdMov());
        sqLiteValues.put("folhaRotina", rotaDomiciliar.getFolhaRotina());

        return sqLiteValues;
    }

    protected static List<RotaDomiciliar> getValuesData(Cursor c) {
        List<RotaDomiciliar> rotaDomiciliarList = new ArrayList<>();

        // percorre todo o resultado dos campos da SQLite e insere em um obj List<Tabela>
        if (c.moveToFirst()) {
            do {
                RotaDomiciliar rotaDomiciliar = new RotaDomiciliar();
                // Values are fetched by column name, so the order of COLS and of these setters
                // does not matter; integer columns use getInt and text columns getString.
                rotaDomiciliar.setIdEntregador(c.getInt(c.getColumnIndex("idEntregador")));
                rotaDomiciliar.setNomeEntregador(c.getString(c.getColumnIndex("nomeEntregador")));
                rotaDomiciliar.set_id(c.getInt(c.getColumnIndex("_id")));
                rotaDomiciliar.setRota(c.getString(c.getColumnIndex("rota")));
                rotaDomiciliar.setHorarioChegada(c.getString(c.getColumnIndex("horarioChegada")));
                rotaDomiciliar.setHorarioFim(c.getString(c.getColumnIndex("horarioFim")));
                rotaDomiciliar.setLatitudeInicio(c.getString(c.getColumnIndex("latitudeInicio")));
                rotaDomiciliar.setLongitudeInicio(c.getString(c.getColumnIndex("longitudeInicio")));
                rotaDomiciliar.setLatitudeFim(c.getString(c.getColumnIndex("latitudeFim")));
                rotaDomiciliar.setLongitudeFim(c.getString(c.getColumnIndex("longitudeFim")));
                rotaDomiciliar.setPosicaoCache(c.getString(c.getColumnIndex("posicaoCache")));
                rotaDomiciliar.setDtPosicaoCacheInicio(c.getString(c.getColumnIndex("dtPosicaoCacheInicio")));
                rotaDomiciliar.setDtPosicaoCacheFim(c.getString(c.getColumnIndex("dtPosicaoCacheFim")));
                rotaDomiciliar.setObservacao(c.getString(c.getColumnIndex("observacao")));
                rotaDomiciliar.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                rotaDomiciliar.setSituacao(c.getInt(c.getColumnIndex("situacao")));
                rotaDomiciliar.setOdometroInicio(c.getString(c.getColumnIndex("odometroInicio")));
                rotaDomiciliar.setOdometroFim(c.getString(c.getColumnIndex("odometroFim")));
                rotaDomiciliar.setIdMov(c.getInt(c.getColumnIndex("idMov")));
                rotaDomiciliar.setFolhaRotina(c.getString(c.getColumnIndex("folhaRotina")));
                rotaDomiciliarList.add(rotaDomiciliar);

            } while (c.moveToNext());
        }
        // The cursor is closed inside this reader, so callers only work with the returned list.
        c.close();
        return rotaDomiciliarList;
    }

    // Returns the total of records.
    protected static int contador(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        try {
            // With where "situacao >= 100" this runs SELECT count(*) FROM rota_domiciliar WHERE
            // situacao >= 100; with null there is no WHERE and every row is counted. The long
            // result is narrowed to int.
            int totalRecords = (int) DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + TABELA + (where != null ? " WHERE " + where : ""), null);
            db.close();
            return totalRecords;
        } catch (Exception e) {
            e.printStackTrace();
            db.close();
            return 0;
        }
    }

    //insert
    protected static long insert(Context context, ContentValues sqLiteValues) {
        SQLiteDatabase db = getWrite(context);
        // Gives the new row id, or -1 if SQLite refused the row.
        long insert = db.insert(TABELA, null, sqLiteValues);
        db.close();
        return insert;
    }

    //update
    protected static long update(Context context, ContentValues sqLiteValues, String where) {
        SQLiteDatabase db = getWrite(context);
        // No selection arguments because values are already inlined in where; the result is the
        // number of rows changed.
        long update = db.update(TABELA, sqLiteValues, where, null);
        db.close();
        return update;
    }

    //select
    protected static RotaDomiciliar pesquisa(Context context, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(context);
        // The limit "0,1" is offset 0 and count 1, so at most one row is fetched; without orderBy,
        // SQLite picks which matching row comes first.
        List<RotaDomiciliar> rotaDomiciliarList = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy, "0,1"));
        db.close();
        // No match yields null instead of an exception.
        return (rotaDomiciliarList.size() > 0) ? rotaDomiciliarList.get(0) : null;
    }

    protected static List<RotaDomiciliar> pesquisaLista(Context context, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(context);
        // Unlimited, so every matching row is read at once; no match gives an empty list rather
        // than null.
        List<RotaDomiciliar> rotaDomiciliarList = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return rotaDomiciliarList;
    }

    protected static void deletar(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        // A null where deletes every row; the count of deleted rows is not returned.
        db.delete(TABELA, where, null);
        db.close();
    }
}
