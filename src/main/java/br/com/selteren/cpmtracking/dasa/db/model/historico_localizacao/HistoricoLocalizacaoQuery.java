/*
 * Gives HistoricoLocalizacaoModel static helpers over the historico_localizacao table: insert,
 * update, delete, count and a limited, ordered list. Objects go in through setValuesData, with the
 * sincronizar flag passed separately, and come out through getValuesData. Columns are read by name
 * from HistoricoLocalizacaoSQLHelper.arrCols().
 */
package br.com.selteren.cpmtracking.dasa.db.model.historico_localizacao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Cada método abre a sua conexão e a fecha antes de retornar.
 */
public class HistoricoLocalizacaoQuery {

    protected static final String TABELA = HistoricoLocalizacaoSQLHelper.TABELA;
    /**
     * arrCols includes _id and sincronizar. getValuesData reads _id but not sincronizar, so a
     * loaded object does not know its flag.
     */
    protected static final String[] COLS = HistoricoLocalizacaoSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context ctx) {
        return new DataBase(ctx).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context ctx) {
        return new DataBase(ctx).getReadableDatabase();
    }

    /**
     * HistoricoLocalizacao has no sincronizar field, so the caller supplies it; insere passes
     * Global.RECUSAR_SINCRONIA.
     */
    protected static ContentValues setValuesData(HistoricoLocalizacao obj, int sincronizar) {
        ContentValues values = new ContentValues();
        values.put("latitude", obj.getLatitude());
        values.put("longitude", obj.getLongitude());
        values.put("idMov", obj.getIdMov());
        values.put("idSol", obj.getIdSol());
        values.put("idPonto", obj.getIdPonto());
        values.put("dataHora", obj.getDataHora());
        values.put("tipoGps", obj.getTipoGps());
        values.put("sincronizar", sincronizar);
        return values;
    }

    protected static List<HistoricoLocalizacao> getValuesData(Cursor c) {
        List<HistoricoLocalizacao> items = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                // The constructor takes latitude, longitude, idMov, idSol, idPonto, dataHora,
                // tipoGps in that order. Swapping two int arguments here would compile and
                // silently store the wrong ids.
                HistoricoLocalizacao obj = new HistoricoLocalizacao(c.getString(c.getColumnIndex("latitude")),
                        c.getString(c.getColumnIndex("longitude")), c.getInt(c.getColumnIndex("idMov")),
                        c.getInt(c.getColumnIndex("idSol")), c.getInt(c.getColumnIndex("idPonto")),
                        c.getString(c.getColumnIndex("dataHora")), c.getInt(c.getColumnIndex("tipoGps")));
                // _id is set after construction because the constructor has no parameter for it.
                obj.set_id(c.getInt(c.getColumnIndex("_id")));
                items.add(obj);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    protected static long insert(Context ctx, ContentValues values) {
        SQLiteDatabase db = getWrite(ctx);
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    protected static int update(Context ctx, ContentValues values, String where, String... args) {
        SQLiteDatabase db = getWrite(ctx);
        // Returns the number of rows changed. With varargs, a single id is passed as update(ctx,
        // values, "idMov = ?", "5").
        int linhas = db.update(TABELA, values, where, args);
        db.close();
        return linhas;
    }

    protected static void deletar(Context ctx, String where, String... args) {
        SQLiteDatabase db = getWrite(ctx);
        db.delete(TABELA, where, args);
        db.close();
    }

    protected static int contar(Context ctx, String where, String... args) {
        SQLiteDatabase db = getRead(ctx);
        // queryNumEntries returns a long, narrowed here to int.
        int total = (int) DatabaseUtils.queryNumEntries(db, TABELA, where, args);
        db.close();
        return total;
    }

    protected static List<HistoricoLocalizacao> listar(Context ctx, String where, String orderBy, String limit, String... args) {
        SQLiteDatabase db = getRead(ctx);
        // limit is SQL LIMIT text such as "50", and null means no limit. orderBy "_id" lists the
        // oldest rows first.
        List<HistoricoLocalizacao> items = getValuesData(db.query(TABELA, COLS, where, args, null, null, orderBy, limit));
        db.close();
        return items;
    }
}
