/*
 * Shared SQLite plumbing for the ocorrencia table, reached through inheritance by OcorrenciaModel.
 * Each operation creates a new DataBase helper, takes a readable or writable handle, runs one
 * statement and closes the handle, so no connection stays open between calls. setValuesData and
 * getValuesData convert Ocorrencia beans to rows and rows back to beans, using the column names
 * from OcorrenciaSQLHelper. WHERE clauses arrive as finished SQL text, and no bound arguments are
 * passed.
 */
package br.com.selteren.cpmtracking.dasa.db.model.ocorrencia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Ocorrencia;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class OcorrenciaQuery {

    protected static final String TABELA = OcorrenciaSQLHelper.TABELA;
    /**
     * Projection used by both read queries. getValuesData looks columns up by name, so the order
     * of this array does not affect mapping.
     */
    protected static final String[] COLS = OcorrenciaSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * The ID is taken from the bean, so insert stores the caller's ID and update writes the same
     * ID back.
     */
    protected static ContentValues setValuesData(Ocorrencia param) {

        ContentValues rst = new ContentValues();

        rst.put(OcorrenciaSQLHelper.ID, param.get_id());
        rst.put(OcorrenciaSQLHelper.OCORRENCIA, param.getOcorrencia());
        rst.put(OcorrenciaSQLHelper.TIPO, param.getTipo());
        rst.put(OcorrenciaSQLHelper.CLIENTE_SOLICITA, param.getClienteSolicita());
        rst.put(OcorrenciaSQLHelper.TIPO_OPERACAO, param.getTipoOperacao());

        rst.put(OcorrenciaSQLHelper.SEM_MATERIAL, param.getSemMaterial());
        rst.put(OcorrenciaSQLHelper.FOTO_OBRIGATORIA, param.getFotoObrigatoria());

        return rst;
    }

    /**
     * Walks the cursor from its first row to its last and builds one bean per row; an empty cursor
     * yields an empty list. The cursor is closed before returning, so callers must not use it
     * afterwards.
     */
    protected static List<Ocorrencia> getValuesData(Cursor cursor) {

        List<Ocorrencia> ocorrencias = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Ocorrencia param = new Ocorrencia();
                param.set_id(cursor.getInt(cursor.getColumnIndex(OcorrenciaSQLHelper.ID)));
                param.setOcorrencia(cursor.getString(cursor.getColumnIndex(OcorrenciaSQLHelper.OCORRENCIA)));
                param.setTipo(cursor.getInt(cursor.getColumnIndex(OcorrenciaSQLHelper.TIPO)));
                param.setClienteSolicita(cursor.getInt(cursor.getColumnIndex(OcorrenciaSQLHelper.CLIENTE_SOLICITA)));
                param.setTipoOperacao(cursor.getString(cursor.getColumnIndex(OcorrenciaSQLHelper.TIPO_OPERACAO)));
                param.setSemMaterial(cursor.getInt(cursor.getColumnIndex(OcorrenciaSQLHelper.SEM_MATERIAL)));
                param.setFotoObrigatoria(cursor.getInt(cursor.getColumnIndex(OcorrenciaSQLHelper.FOTO_OBRIGATORIA)));

                ocorrencias.add(param);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ocorrencias;
    }

    /**
     * The where text is appended after "WHERE", so it must be a non-empty condition. The count
     * comes back as a long and is narrowed to int.
     */
    protected static int contador(Context con, String where) {
        SQLiteDatabase db = getRead(con);
        int retorno = 0;

        try {
            String sql = "SELECT count(*) FROM " + TABELA + " WHERE " + where;
            retorno = (int) DatabaseUtils.longForQuery(db, sql, null);

            db.close();
        } catch (Exception ex) {
            // On any failure the stack trace is printed and 0 is returned, which callers cannot
            // tell apart from an empty match.
            ex.printStackTrace();
            db.close();
        }

        return retorno;
    }

    protected static long insert(Context con, ContentValues values) {
        SQLiteDatabase db = getWrite(con);

        // SQLiteDatabase.insert returns the new row ID, or -1 on failure; OcorrenciaModel.inserir
        // discards this value.
        long rst = db.insert(TABELA, null, values);
        db.close();
        return rst;
    }

    protected static void update(Context con, ContentValues values, String where) {
        SQLiteDatabase db = getWrite(con);

        // The count of affected rows that update returns is ignored.
        db.update(TABELA, values, where, null);
        db.close();
    }

    protected static Ocorrencia getOcorrencia(Context con, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(con);
        // Runs the same query as listarOcorrencias but keeps only the first bean. Without orderBy,
        // "first" is whatever order SQLite returns.
        List<Ocorrencia> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return lista.size() > 0 ? lista.get(0) : null;
    }

    protected static List<Ocorrencia> listarOcorrencias(Context con, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(con);
        List<Ocorrencia> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return lista;
    }

    protected static void deletar(Context con, String where) {
        SQLiteDatabase db = getWrite(con);
        // A null where removes all rows.
        db.delete(TABELA, where, null);
        db.close();
    }
}
