/*
 * Low-level SQLite access for the formulario_frota table, used by FormularioModel through
 * inheritance. setValuesData and getValuesData translate between Formulario objects and rows.
 * insert, update, deletar, getFormulario and contador each open a new DataBase connection, run one
 * statement and close it, so no connection is held between calls.
 */
package br.com.selteren.cpmtracking.dasa.sistema_checklist.db.model.form;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class FormularioQuery {

    protected static final String TABELA = FormularioSQLHelper.TABELA;
    /**
     * Built once when the class loads; getFormulario passes it so each query returns these twelve
     * columns, which getValuesData reads by name.
     */
    protected static final String[] COLS = FormularioSQLHelper.arrCols();

    /**
     * Each call creates a new DataBase helper; every caller here closes the returned database
     * after one statement.
     */
    protected static SQLiteDatabase getWrite(Context ctx) {
        return new DataBase(ctx).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context ctx) {
        return new DataBase(ctx).getReadableDatabase();
    }

    /**
     * _id fica de fora: o SQLite o atribui no insert.
     */
    protected static ContentValues setValuesData(Formulario obj) {
        ContentValues values = new ContentValues();
        values.put("idEntregador", obj.getIdEntregador());
        values.put("entregador", obj.getEntregador());
        values.put("idTransportadora", obj.getIdTransportadora());
        values.put("idVeiculo", obj.getIdVeiculo());
        values.put("placa", obj.getPlaca());
        values.put("odometro", obj.getOdometro());
        values.put("itens", obj.getItens());
        values.put("operacaoMobile", obj.getOperacaoMobile());
        values.put("dataInicio", obj.getDataInicio());
        values.put("dataFim", obj.getDataFim());
        values.put("situacao", obj.getSituacao());
        return values;
    }

    /**
     * Lê todas as linhas e fecha o cursor.
     */
    protected static List<Formulario> getValuesData(Cursor c) {
        List<Formulario> items = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                Formulario obj = new Formulario();
                // Columns are looked up by name, so their order in COLS does not matter, but each
                // name read here must be among the queried columns.
                obj.set_id(c.getLong(c.getColumnIndex("_id")));
                obj.setIdEntregador(c.getInt(c.getColumnIndex("idEntregador")));
                // A NULL text column comes back as null, and the setter turns it into an empty
                // string.
                obj.setEntregador(c.getString(c.getColumnIndex("entregador")));
                obj.setIdTransportadora(c.getLong(c.getColumnIndex("idTransportadora")));
                obj.setIdVeiculo(c.getLong(c.getColumnIndex("idVeiculo")));
                obj.setPlaca(c.getString(c.getColumnIndex("placa")));
                obj.setOdometro(c.getString(c.getColumnIndex("odometro")));
                obj.setItens(c.getString(c.getColumnIndex("itens")));
                obj.setOperacaoMobile(c.getString(c.getColumnIndex("operacaoMobile")));
                obj.setDataInicio(c.getString(c.getColumnIndex("dataInicio")));
                obj.setDataFim(c.getString(c.getColumnIndex("dataFim")));
                obj.setSituacao(c.getInt(c.getColumnIndex("situacao")));
                items.add(obj);
            } while (c.moveToNext());
        }
        // The cursor is closed here, so callers must not use the cursor they passed in after this
        // call.
        c.close();
        return items;
    }

    protected static long insert(Context ctx, ContentValues values) {
        SQLiteDatabase db = getWrite(ctx);
        // SQLiteDatabase.insert returns -1 when the row is not inserted; that value is passed back
        // as is, and inserir stores it as _id.
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    protected static void update(Context ctx, ContentValues values, String where, String[] args) {
        SQLiteDatabase db = getWrite(ctx);
        // The count of updated rows is discarded, so an _id that matches no row changes nothing
        // and reports nothing.
        db.update(TABELA, values, where, args);
        db.close();
    }

    protected static void deletar(Context ctx, String where, String[] args) {
        SQLiteDatabase db = getWrite(ctx);
        db.delete(TABELA, where, args);
        db.close();
    }

    /**
     * A primeira linha (menor _id) que atende where, ou null.
     */
    protected static Formulario getFormulario(Context ctx, String where, String[] args) {
        SQLiteDatabase db = getRead(ctx);
        // Ordering by _id with a limit of "1" returns only the oldest matching row, so at most one
        // Formulario is built.
        List<Formulario> items = getValuesData(db.query(TABELA, COLS, where, args, null, null, "_id", "1"));
        db.close();
        // An empty result gives null, which callers such as NovoFormCheklistFrota check.
        return items.size() > 0 ? items.get(0) : null;
    }

    protected static int contador(Context ctx, String where, String[] args) {
        SQLiteDatabase db = getRead(ctx);
        // DatabaseUtils.queryNumEntries counts the rows that match where and args, and returns a
        // long that is cast to int.
        int total = (int) DatabaseUtils.queryNumEntries(db, TABELA, where, args);
        db.close();
        return total;
    }
}
