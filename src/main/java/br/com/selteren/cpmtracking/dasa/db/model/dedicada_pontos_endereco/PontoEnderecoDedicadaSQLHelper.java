/*
 * Maps PontoEnderecoDedicada objects to ContentValues and cursor rows back to objects, and runs
 * insert, query and delete on one table for PontoEnderecoDedicadaModel, which supplies the where
 * clauses. The mapping is keyed by column name, so a new column has to be added to COLS, create(),
 * setValuesData and getValuesData together. create() and drop() only return SQL text; nothing here
 * executes it.
 */
package br.com.selteren.cpmtracking.dasa.db.model.dedicada_pontos_endereco;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The "pontos_endereco_dedicada" table. Every method opens its own connection and closes it before returning.
 */
public class PontoEnderecoDedicadaSQLHelper {

    public static final String TABELA = "pontos_endereco_dedicada";

    /**
     * COLS leaves out _id, so objects read through list() never carry their row id. Lookups go by
     * idPonto instead.
     */
    public static final String[] COLS = {
            "idBase", "idPonto", "tipoPonto", "idPontoDasa", "ponto", "endereco", "complemento",
            "bairro", "cidade", "uf", "cep", "territorio", "latitude", "longitude", "extra",
            "idRotaDedicada", "rotaDedicada"
    };

    /**
     * _id is not put, so SQLite assigns it on insert. Every getter's value is written, nulls
     * included.
     */
    protected static ContentValues setValuesData(PontoEnderecoDedicada obj) {
        ContentValues values = new ContentValues();
        values.put("idBase", obj.getIdBase());
        values.put("idPonto", obj.getIdPonto());
        values.put("tipoPonto", obj.getTipoPonto());
        values.put("idPontoDasa", obj.getIdPontoDasa());
        values.put("ponto", obj.getPonto());
        values.put("endereco", obj.getEndereco());
        values.put("complemento", obj.getComplemento());
        values.put("bairro", obj.getBairro());
        values.put("cidade", obj.getCidade());
        values.put("uf", obj.getUf());
        values.put("cep", obj.getCep());
        values.put("territorio", obj.getTerritorio());
        values.put("latitude", obj.getLatitude());
        values.put("longitude", obj.getLongitude());
        values.put("extra", obj.getExtra());
        values.put("idRotaDedicada", obj.getIdRotaDedicada());
        values.put("rotaDedicada", obj.getRotaDedicada());
        return values;
    }

    /**
     * Closes the cursor it receives.
     */
    protected static List<PontoEnderecoDedicada> getValuesData(Cursor c) {
        List<PontoEnderecoDedicada> lista = new ArrayList<>();
        // moveToFirst is false on an empty cursor, so no rows gives an empty list, never null.
        if (c.moveToFirst()) {
            do {
                PontoEnderecoDedicada obj = new PontoEnderecoDedicada();
                // Each column is found by name, so the order of COLS does not matter. Every name
                // read here must still be in COLS: a missing one gives index -1 and the getter
                // fails.
                obj.setIdBase(c.getLong(c.getColumnIndex("idBase")));
                obj.setIdPonto(c.getLong(c.getColumnIndex("idPonto")));
                // tipoPonto, extra and idRotaDedicada are read as int, while idBase and idPonto
                // are read as long.
                obj.setTipoPonto(c.getInt(c.getColumnIndex("tipoPonto")));
                obj.setIdPontoDasa(c.getString(c.getColumnIndex("idPontoDasa")));
                obj.setPonto(c.getString(c.getColumnIndex("ponto")));
                obj.setEndereco(c.getString(c.getColumnIndex("endereco")));
                obj.setComplemento(c.getString(c.getColumnIndex("complemento")));
                obj.setBairro(c.getString(c.getColumnIndex("bairro")));
                obj.setCidade(c.getString(c.getColumnIndex("cidade")));
                obj.setUf(c.getString(c.getColumnIndex("uf")));
                obj.setCep(c.getString(c.getColumnIndex("cep")));
                obj.setTerritorio(c.getString(c.getColumnIndex("territorio")));
                // Coordinates are stored and read as text, not as numbers.
                obj.setLatitude(c.getString(c.getColumnIndex("latitude")));
                obj.setLongitude(c.getString(c.getColumnIndex("longitude")));
                obj.setExtra(c.getInt(c.getColumnIndex("extra")));
                obj.setIdRotaDedicada(c.getInt(c.getColumnIndex("idRotaDedicada")));
                obj.setRotaDedicada(c.getString(c.getColumnIndex("rotaDedicada")));
                lista.add(obj);
            } while (c.moveToNext());
        }
        c.close();
        return lista;
    }

    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long retorno = db.insert(TABELA, null, values);
        db.close();
        return retorno;
    }

    protected static List<PontoEnderecoDedicada> list(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getReadableDatabase();
        // getValuesData closes the cursor before the database is closed here. Rows come back
        // sorted by ponto.
        List<PontoEnderecoDedicada> lista = getValuesData(db.query(TABELA, COLS, where, args, null, null, "ponto"));
        db.close();
        return lista;
    }

    /**
     * A null where removes all rows.
     */
    protected static void delete(Context con, String where, String[] args) {
        SQLiteDatabase db = new DataBase(con).getWritableDatabase();
        db.delete(TABELA, where, args);
        db.close();
    }

    public static String create() {
        // Every column but _id is nullable and has no default. _id autoincrements and is never
        // read back by COLS.
        return "CREATE TABLE " + TABELA + "(_id integer PRIMARY KEY AUTOINCREMENT, "
                + "idBase integer, idPonto integer, tipoPonto integer, idPontoDasa text, ponto text, "
                + "endereco text, complemento text, bairro text, cidade text, uf text, cep text, "
                + "territorio text, latitude text, longitude text, extra integer, "
                + "idRotaDedicada integer, rotaDedicada text);";
    }

    public static String drop() {
        // IF EXISTS keeps the statement from failing when the table was never created.
        return "DROP TABLE IF EXISTS " + TABELA;
    }
}
