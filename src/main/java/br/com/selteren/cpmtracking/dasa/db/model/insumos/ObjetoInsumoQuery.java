/*
 * Gives ObjetoInsumoModel static SQLite helpers over the objetos_insumo table; the model supplies
 * where clauses and args arrays. Each helper opens a DataBase, runs one statement and closes it.
 * Objects go in through setValuesData and come out through getValuesData, both keyed by the names
 * in ObjetoInsumoSQLHelper.COLS. A new column therefore has to be added to COLS, create() and both
 * mappers.
 */
package br.com.selteren.cpmtracking.dasa.db.model.insumos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.ObjetoInsumo;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method opens its own DataBase and closes it before returning.
 */
public class ObjetoInsumoQuery extends ObjetoInsumoSQLHelper {

    /**
     * A new DataBase is built on every call, so no connection is kept between calls.
     */
    protected static SQLiteDatabase getWrite(Context ctx) {
        return new DataBase(ctx).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context ctx) {
        return new DataBase(ctx).getReadableDatabase();
    }

    /**
     * Maps each row by column name and closes the cursor.
     */
    protected static List<ObjetoInsumo> getValuesData(Cursor c) {
        List<ObjetoInsumo> items = new ArrayList<>();
        // An empty cursor yields an empty list rather than null. Callers test size() > 0.
        if (c.moveToFirst()) {
            do {
                ObjetoInsumo o = new ObjetoInsumo();
                // Each column is looked up by name. A name missing from COLS gives index -1 and
                // the getter fails.
                o.set_id(c.getInt(c.getColumnIndex("_id")));
                o.setIdMov(c.getInt(c.getColumnIndex("idMov")));
                o.setIdSol(c.getInt(c.getColumnIndex("idSol")));
                o.setIdRota(c.getInt(c.getColumnIndex("idRota")));
                o.setRota(c.getString(c.getColumnIndex("rota")));
                o.setCodigo(c.getString(c.getColumnIndex("codigo")));
                o.setVolume(c.getInt(c.getColumnIndex("volume")));
                o.setTipo(c.getInt(c.getColumnIndex("tipo")));
                o.setIdPonto(c.getInt(c.getColumnIndex("idPonto")));
                // idPontoDasa is an integer column here and is read with getInt.
                o.setIdPontoDasa(c.getInt(c.getColumnIndex("idPontoDasa")));
                o.setSituacao(c.getInt(c.getColumnIndex("situacao")));
                o.setProcesso(c.getString(c.getColumnIndex("processo")));
                o.setTipoOperacao(c.getInt(c.getColumnIndex("tipoOperacao")));
                o.setEntregador(c.getString(c.getColumnIndex("entregador")));
                o.setDtColeta(c.getString(c.getColumnIndex("dtColeta")));
                o.setHrColeta(c.getString(c.getColumnIndex("hrColeta")));
                o.setDtEntrega(c.getString(c.getColumnIndex("dtEntrega")));
                o.setHrEntrega(c.getString(c.getColumnIndex("hrEntrega")));
                o.setNomeRecebe(c.getString(c.getColumnIndex("nomeRecebe")));
                o.setRgRecebe(c.getString(c.getColumnIndex("rgRecebe")));
                o.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                o.setCodBarrasEdicao(c.getString(c.getColumnIndex("codBarrasEdicao")));
                o.setOcorrEdicao(c.getString(c.getColumnIndex("ocorrEdicao")));
                o.setIdOcorrEdicao(c.getInt(c.getColumnIndex("idOcorrEdicao")));
                // finalizadoComOcorrencia is an integer column read with getInt, like the other
                // flag and id columns.
                o.setFinalizadoComOcorrencia(c.getInt(c.getColumnIndex("finalizadoComOcorrencia")));
                items.add(o);
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    /**
     * _id is left out: inserts get a new one and updates keep it.
     */
    protected static ContentValues setValuesData(ObjetoInsumo o) {
        ContentValues values = new ContentValues();
        // Every field is written, nulls included, so atualizar overwrites every column of the
        // matched row with the object's current values.
        values.put("idMov", o.getIdMov());
        values.put("idSol", o.getIdSol());
        values.put("idRota", o.getIdRota());
        values.put("rota", o.getRota());
        values.put("codigo", o.getCodigo());
        values.put("volume", o.getVolume());
        values.put("tipo", o.getTipo());
        values.put("idPonto", o.getIdPonto());
        values.put("idPontoDasa", o.getIdPontoDasa());
        values.put("situacao", o.getSituacao());
        values.put("processo", o.getProcesso());
        values.put("tipoOperacao", o.getTipoOperacao());
        values.put("entregador", o.getEntregador());
        values.put("dtColeta", o.getDtColeta());
        values.put("hrColeta", o.getHrColeta());
        values.put("dtEntrega", o.getDtEntrega());
        values.put("hrEntrega", o.getHrEntrega());
        values.put("nomeRecebe", o.getNomeRecebe());
        values.put("rgRecebe", o.getRgRecebe());
        values.put("operacaoMobile", o.getOperacaoMobile());
        values.put("codBarrasEdicao", o.getCodBarrasEdicao());
        values.put("ocorrEdicao", o.getOcorrEdicao());
        values.put("idOcorrEdicao", o.getIdOcorrEdicao());
        values.put("finalizadoComOcorrencia", o.getFinalizadoComOcorrencia());
        return values;
    }

    /**
     * where is complete SQL; a failing query gives 0.
     */
    protected static int contador(Context ctx, String where, String[] args) {
        SQLiteDatabase db = getRead(ctx);
        int count = 0;
        try {
            // queryNumEntries runs SELECT COUNT(*) with this where, which has no WHERE keyword; a
            // null where counts every row.
            count = (int) DatabaseUtils.queryNumEntries(db, TABELA, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
        return count;
    }

    protected static long insert(Context ctx, ContentValues values) {
        SQLiteDatabase db = getWrite(ctx);
        // Returns the new row id, or -1 if the insert fails.
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed.
     */
    protected static long update(Context ctx, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = getWrite(ctx);
        // db.update returns an int, widened here to long.
        long qtd = db.update(TABELA, values, where, args);
        db.close();
        return qtd;
    }

    protected static List<ObjetoInsumo> list(Context ctx, String where, String[] args, String orderBy) {
        SQLiteDatabase db = getRead(ctx);
        // The model passes "_id" for insertion order or "_id DESC" for newest first. The cursor is
        // closed inside getValuesData.
        List<ObjetoInsumo> items = getValuesData(db.query(TABELA, COLS, where, args, null, null, orderBy));
        db.close();
        return items;
    }

    /**
     * Returns the number of rows deleted.
     */
    protected static long deletar(Context ctx, String where, String[] args) {
        SQLiteDatabase db = getWrite(ctx);
        // A null where would delete every row. All model callers pass one.
        long qtd = db.delete(TABELA, where, args);
        db.close();
        return qtd;
    }
}
