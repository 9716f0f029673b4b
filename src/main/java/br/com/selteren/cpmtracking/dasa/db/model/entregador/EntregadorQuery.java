/*
 * Maps Entregador objects to and from rows of the entregadores table. Each helper builds a fresh
 * DataBase helper, opens a connection, runs one insert, update, delete or query, and closes the
 * connection before returning, so no connection or cursor outlives a call. Writes pass through
 * setValuesData to become ContentValues. Reads pass the query cursor to getValuesData, which
 * copies every row into a new Entregador and closes the cursor.
 */
package br.com.selteren.cpmtracking.dasa.db.model.entregador;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Entregador;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class EntregadorQuery {

    /**
     * Table name and projection come from EntregadorSQLHelper, so queries read exactly the columns
     * the schema creates.
     */
    protected static final String TABELA = EntregadorSQLHelper.TABELA;
    protected static final String[] COLS = EntregadorSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context ctx){
        DataBase dbHelper = new DataBase(ctx);

        return dbHelper.getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context ctx){
        DataBase dbHelper = new DataBase(ctx);

        return dbHelper.getReadableDatabase();
    }

    /**
     * All five columns are written, _id among them, so insert stores the caller's id unchanged and
     * update rewrites _id as well.
     */
    protected static ContentValues setValuesData(Entregador obj){
        ContentValues values = new ContentValues();

        values.put("_id", obj.get_id());
        values.put("idExp", obj.getIdExp());
        values.put("senha", obj.getSenha());
        values.put("nome", obj.getNome());
        values.put("aplicativo",obj.getAplicativo());

        return values;
    }

    protected static List<Entregador> getValuesData(Cursor c){
        List<Entregador> items = new ArrayList<>();
        Entregador obj;

        // moveToFirst returns false on an empty cursor, so the do-while body runs only when a row
        // exists; otherwise the result is an empty list.
        if (c.moveToFirst()) {
            do {
                obj = new Entregador();
                obj.set_id(c.getInt(c.getColumnIndex("_id")));
                obj.setIdExp(c.getInt(c.getColumnIndex("idExp")));
                obj.setNome(c.getString(c.getColumnIndex("nome")));
                obj.setSenha(c.getString(c.getColumnIndex("senha")));
                obj.setAplicativo(c.getString(c.getColumnIndex("aplicativo")));

                items.add(obj);
            } while (c.moveToNext());
        }
        // The cursor is closed here, so callers must not use it after this method returns.
        c.close();

        return items;
    }

    /**
     * Retorna o id do objeto inserido
     *
     * -1 = erro
     *
     * */
    protected static long insert(Context ctx, ContentValues values){
        SQLiteDatabase db = getWrite(ctx);
        long id;

        id = db.insert(TABELA, null, values);

        db.close();

        return id;

    }

    protected static long update(Context ctx, ContentValues values, String where){
        SQLiteDatabase db = getWrite(ctx);
        long id;

        // SQLiteDatabase.update returns the number of rows affected, held in a long named id; 0
        // means no row matched where.
        id = db.update(TABELA, values, where, null);

        db.close();

        return id;
    }

    protected static void deletar(Context ctx, String where){
        SQLiteDatabase db = getWrite(ctx);

        // A null where makes SQLite delete every row.
        db.delete(TABELA, where, null);

        db.close();

    }

    protected static Entregador getEntregador(Context ctx, String where, String groupBy, String orderBy){

        SQLiteDatabase db = getRead(ctx);
        Cursor c;
        List<Entregador> items;

        // No LIMIT is set, so all matching rows are read into objects even though only the first
        // is kept; null where, groupBy and orderBy mean every row, no grouping and SQLite's own
        // order.
        c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);

        items = getValuesData(c);

        db.close();

        // Returns null when the query matched nothing.
        return (items.size() > 0) ? items.get(0): null;

    }

    protected static List<Entregador> listarEntregadores(Context ctx, String where, String groupBy, String orderBy){

        SQLiteDatabase db = getRead(ctx);
        Cursor c;
        List<Entregador> items;

        c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);

        items = getValuesData(c);

        db.close();

        return items;
    }


}
