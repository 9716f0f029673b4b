/*
 * Base layer for folha_rotina_ponto_domiciliar: it maps FolhaRotinaPontoAtendimento beans to
 * ContentValues, maps cursor rows back to beans, and runs count, insert, update, query and delete.
 * Every operation opens a new DataBaseDomiciliar handle and closes it before returning, so no
 * connection is shared between calls. Subclasses pass raw WHERE, GROUP BY and ORDER BY strings
 * straight into the SQL.
 */
package br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.folhaRotinaPonto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.bean.FolhaRotinaPontoAtendimento;
import br.com.selteren.cpmtracking.dasa.sistema_domiciliar.db.model.DataBaseDomiciliar;

import java.util.ArrayList;
import java.util.List;

public class FolhaRotinaPontoAtendimentoQuery {

    protected static final String TABELA = FolhaRotinaPontoAtendimentoHelper.TABELA;

    /**
     * Projection for every query, taken from the helper so reads and schema stay in step.
     */
    protected static final String[] COLS = FolhaRotinaPontoAtendimentoHelper.arrCols();

    /**
     * Builds a new open helper per call; the caller must close the returned database.
     */
    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBaseDomiciliar(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBaseDomiciliar(context).getReadableDatabase();
    }

    /**
     * _id is left out so SQLite assigns it on insert, and an update leaves the key untouched.
     */
    protected static ContentValues setValuesData(FolhaRotinaPontoAtendimento obj) {
        ContentValues values = new ContentValues();

        values.put("idPonto", obj.getIdPonto());
        values.put("idRota", obj.getIdRota());
        values.put("parte", obj.getParte());
        values.put("partes", obj.getPartes());
        values.put("tamanho", obj.getTamanho());
        values.put("imagem", obj.getImagem());
        values.put("operacaoMobile", obj.getOperacaoMobile());

        return values;
    }

    /**
     * Walks the cursor from its first row, so an empty result yields an empty list. The cursor is
     * closed here, so callers must not reuse it.
     */
    protected static List<FolhaRotinaPontoAtendimento> getValuesData(Cursor cursor) {
        List<FolhaRotinaPontoAtendimento> lista = new ArrayList<>();
        FolhaRotinaPontoAtendimento obj;

        if (cursor.moveToFirst()) {
            do {
                obj = new FolhaRotinaPontoAtendimento();

                // Columns are looked up by name, so each must be in COLS or getColumnIndex returns
                // -1.
                obj.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                obj.setIdPonto(cursor.getInt(cursor.getColumnIndex("idPonto")));
                obj.setIdRota(cursor.getInt(cursor.getColumnIndex("idRota")));
                obj.setParte(cursor.getInt(cursor.getColumnIndex("parte")));
                obj.setPartes(cursor.getInt(cursor.getColumnIndex("partes")));
                obj.setTamanho(cursor.getInt(cursor.getColumnIndex("tamanho")));
                obj.setImagem(cursor.getString(cursor.getColumnIndex("imagem")));
                obj.setOperacaoMobile(cursor.getString(cursor.getColumnIndex("operacaoMobile")));

                lista.add(obj);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return lista;
    }

    protected static int contador(Context context, String where) {
        int quantidade = 0;
        // Counting opens a writable handle even though it only reads.
        SQLiteDatabase db = getWrite(context);

        try {
            // Without a filter, count every row instead of appending "WHERE null"
            String sql = "SELECT count(*) FROM " + TABELA + (where == null ? "" : " WHERE " + where);
            // For where "idRota = 7" this runs "SELECT count(*) FROM folha_rotina_ponto_domiciliar
            // WHERE idRota = 7"; the long result is narrowed to int.
            quantidade = (int) DatabaseUtils.longForQuery(db, sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();

        return quantidade;
    }

    protected static long insert(Context context, ContentValues values) {
        SQLiteDatabase db = getWrite(context);
        // Returns the new row id, or -1 if the insert failed.
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    protected static long update(Context context, ContentValues values, String where) {
        SQLiteDatabase db = getWrite(context);
        // Holds the number of rows changed, not a row id.
        long id = db.update(TABELA, values, where, null);
        db.close();
        return id;
    }

    protected static FolhaRotinaPontoAtendimento pesquisa(Context context, String where, String groupBY, String orderBY) {
        FolhaRotinaPontoAtendimento obj = null;
        SQLiteDatabase db = getRead(context);
        // Limit "0,1" means offset 0 and at most one row.
        List<FolhaRotinaPontoAtendimento> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBY, null, orderBY, "0,1"));
        db.close();

        // Returns null when nothing matches.
        if (lista.size() > 0)
            obj = lista.get(0);
        return obj;
    }

    protected static List<FolhaRotinaPontoAtendimento> pesquisaLista(Context context, String where, String groupBY, String orderBY) {
        SQLiteDatabase db = getRead(context);
        List<FolhaRotinaPontoAtendimento> lista = getValuesData(db.query(TABELA, COLS, where, null, groupBY, null, orderBY));
        db.close();
        return lista;
    }

    protected static void deletar(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        // A null where removes all rows.
        db.delete(TABELA, where, null);
        db.close();
    }
}
