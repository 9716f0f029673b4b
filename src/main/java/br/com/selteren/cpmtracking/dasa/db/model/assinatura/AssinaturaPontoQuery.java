/*
 * Reads and writes the signature-part table, whose name and column list come from the inherited
 * TABELA and COLS. getValuesData turns a cursor into beans in one pass, and setValuesData turns a
 * bean into ContentValues. Each of the other methods performs a single insert, update, delete,
 * count or one-row query.
 */
package br.com.selteren.cpmtracking.dasa.db.model.assinatura;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.AssinaturaPonto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens its own DataBase and closes it before returning.
 */
public class AssinaturaPontoQuery extends AssinaturaPontoSQLHelper {

    /**
     * Works like DataBaseUtils.getWrite: each call builds a new helper instance.
     */
    protected static SQLiteDatabase getWrite(Context ctx) {
        return new DataBase(ctx).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context ctx) {
        return new DataBase(ctx).getReadableDatabase();
    }

    /**
     * Closes the cursor it receives, so callers must not use that cursor afterwards. An empty
     * cursor gives an empty list, never null.
     */
    protected static List<AssinaturaPonto> getValuesData(Cursor c) {
        List<AssinaturaPonto> items = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                AssinaturaPonto a = new AssinaturaPonto();
                // getColumnIndex returns -1 for a column that was not selected, and reading index
                // -1 throws, so every query passed in must select all the columns read here; find
                // selects COLS.
                a.set_id(c.getInt(c.getColumnIndex("_id")));
                a.setIdMov(c.getInt(c.getColumnIndex("idMov")));
                a.setIdRotaPonto(c.getInt(c.getColumnIndex("idRotaPonto")));
                a.setIdPonto(c.getInt(c.getColumnIndex("idPonto")));
                a.setParte(c.getInt(c.getColumnIndex("parte")));
                a.setPartes(c.getInt(c.getColumnIndex("partes")));
                a.setTamanho(c.getInt(c.getColumnIndex("tamanho")));
                a.setAssinatura(c.getString(c.getColumnIndex("assinatura")));
                a.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                a.setIdSol(c.getInt(c.getColumnIndex("idSol")));
                a.setSituacao(c.getInt(c.getColumnIndex("situacao")));
                a.setSincronizar(c.getInt(c.getColumnIndex("sincronizar")));
                items.add(a);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * _id is left out, so inserts get a new one.
     */
    protected static ContentValues setValuesData(AssinaturaPonto a) {
        ContentValues values = new ContentValues();
        values.put("idMov", a.getIdMov());
        values.put("idRotaPonto", a.getIdRotaPonto());
        values.put("idPonto", a.getIdPonto());
        values.put("parte", a.getParte());
        values.put("partes", a.getPartes());
        values.put("tamanho", a.getTamanho());
        values.put("assinatura", a.getAssinatura());
        values.put("operacaoMobile", a.getOperacaoMobile());
        values.put("idSol", a.getIdSol());
        values.put("situacao", a.getSituacao());
        // sincronizar is copied from the bean, so a newly inserted part keeps whatever value the
        // bean held until an update changes it.
        values.put("sincronizar", a.getSincronizar());
        return values;
    }

    /**
     * With a groupBy the result is the number of groups, otherwise the number of rows.
     */
    protected static int contador(Context ctx, String where, String[] args, String groupBy) {
        SQLiteDatabase db = getRead(ctx);
        int qtd;
        if (groupBy == null) {
            // Counts the matching rows in SQL without fetching them.
            qtd = (int) DatabaseUtils.queryNumEntries(db, TABELA, where, args);
        } else {
            // Grouping by the column returns one row per distinct value, so the row count is the
            // number of groups. For example, three parts sharing one operacaoMobile and two
            // sharing another give 2.
            Cursor c = db.query(TABELA, new String[]{groupBy}, where, args, groupBy, null, null);
            qtd = c.getCount();
            c.close();
        }
        db.close();
        return qtd;
    }

    protected static void insert(Context ctx, ContentValues values) {
        SQLiteDatabase db = getWrite(ctx);
        // The row id returned by insert is not passed back, so callers get no id and cannot see a
        // -1 failure.
        db.insert(TABELA, null, values);
        db.close();
    }

    protected static void update(Context ctx, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = getWrite(ctx);
        db.update(TABELA, values, where, args);
        db.close();
    }

    /**
     * The first row in orderBy order, or null.
     */
    protected static AssinaturaPonto find(Context ctx, String where, String[] args, String orderBy) {
        SQLiteDatabase db = getRead(ctx);
        // The limit "1" makes SQLite return at most one row; with a null orderBy, which matching
        // row comes first is left to SQLite.
        List<AssinaturaPonto> items = getValuesData(db.query(TABELA, COLS, where, args, null, null, orderBy, "1"));
        db.close();
        return items.size() > 0 ? items.get(0) : null;
    }

    protected static void deletar(Context ctx, String where, String[] args) {
        SQLiteDatabase db = getWrite(ctx);
        // Removes every row that matches, and a null where would remove all rows in the table.
        db.delete(TABELA, where, args);
        db.close();
    }
}
