/*
 * Holds the shared plumbing for the foto table, used by FotoObjetoModel. It opens connections
 * through DataBase, maps beans to ContentValues and cursor rows back to beans, and runs generic
 * count, insert, update, select and delete calls. Each helper opens a fresh connection, runs one
 * statement and closes it, so nothing stays open between calls. The where strings arrive already
 * built and go to SQLite with no bound arguments.
 */
package br.com.selteren.cpmtracking.dasa.db.model.objeto.foto;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.FotoObjeto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class FotoObjetoQuery {
	protected static final String TAG = "FotoObjetoModel";
	protected static final String TABELA = FotoObjetoSQLHelper.TABELA;
	/**
	 * The column list comes from the helper, and its order does not affect mapping because
	 * getValuesData looks columns up by name.
	 */
	protected static final String[] COLS = FotoObjetoSQLHelper.arrCols();

	protected static SQLiteDatabase getWrite(Context context) {
		// Each call creates a new DataBase helper, and the caller must close the returned
		// database.
		DataBase dtb = new DataBase(context);
		SQLiteDatabase db = dtb.getWritableDatabase();
		return db;
	}

	protected static SQLiteDatabase getRead(Context context) {
		DataBase dtb = new DataBase(context);
		SQLiteDatabase db = dtb.getReadableDatabase();
		return db;
	}

	protected static List<FotoObjeto> getValuesData(Cursor cursor) {

		List<FotoObjeto> list = new ArrayList<FotoObjeto>();

		// An empty cursor skips the loop and yields an empty list.
		if (cursor.moveToFirst()) {
			do {

				FotoObjeto o = new FotoObjeto();
				o.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
				o.setIdMov(cursor.getInt(cursor.getColumnIndex("idMov")));
				o.setIdSol(cursor.getInt(cursor.getColumnIndex("idSol")));
				o.setIdForm(cursor.getLong(cursor.getColumnIndex("idForm")));
				o.setIdRotaPonto(cursor.getInt(cursor.getColumnIndex("idRotaPonto")));
				o.setIdObjeto(cursor.getInt(cursor.getColumnIndex("idObjeto")));
				o.setNumObjeto(cursor.getString(cursor.getColumnIndex("numObjeto")));
				o.setParte(cursor.getInt(cursor.getColumnIndex("parte")));
				o.setPartes(cursor.getInt(cursor.getColumnIndex("partes")));
				o.setTamanho(cursor.getInt(cursor.getColumnIndex("tamanho")));
				o.setFoto(cursor.getString(cursor.getColumnIndex("foto")));
                o.setOperacaoMobile(cursor.getString(cursor.getColumnIndex("operacaoMobile")));
				o.setNumCaixa(cursor.getString(cursor.getColumnIndex("numCaixa")));
                o.setIdSolItens(cursor.getInt(cursor.getColumnIndex("idSolItens")));
				o.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
				o.setSincronizar(cursor.getInt(cursor.getColumnIndex("sincronizar")));
				o.setTipoFoto(cursor.getInt(cursor.getColumnIndex("tipoFoto")));

				list.add(o);

			} while (cursor.moveToNext());
		}

		// The cursor is closed here, so callers must not reuse it.
		cursor.close();

		return list;
	}

	protected static ContentValues setValuesData(FotoObjeto o) {

		// _id is not put, so insert gets a new autoincrement key and update keeps the row's
		// existing key.
		ContentValues values = new ContentValues();

		values.put("idMov", o.getIdMov());
		values.put("idSol", o.getIdSol());
		values.put("idForm", o.getIdForm());
		values.put("idRotaPonto", o.getIdRotaPonto());
		values.put("idObjeto", o.getIdObjeto());
		values.put("numObjeto", o.getNumObjeto());
		values.put("parte", o.getParte());
		values.put("partes", o.getPartes());
		values.put("tamanho", o.getTamanho());
		values.put("foto", o.getFoto());
        values.put("operacaoMobile", o.getOperacaoMobile());
		values.put("numCaixa", o.getNumCaixa());
        values.put("idSolItens", o.getIdSolItens());
		values.put("situacao", o.getSituacao());
		values.put("sincronizar", o.getSincronizar());
		values.put("tipoFoto", o.getTipoFoto());

		return values;
	}

	protected static int contador(Context context, String where, String groupBy) {
		SQLiteDatabase readable = getRead(context);

		int qtd = 0;

		// With a groupBy the query returns one row per group, and qtd becomes the number of groups
		// rather than the row total: rows with operacaoMobile A, A, B give 2.
		if (groupBy != null) {
			Cursor cursor = readable.query(
					TABELA,
					new String[] { "COUNT(*) AS total" },
					where,
					null,
					groupBy,
					null,
					null);

			// No matching rows means no groups, so qtd stays 0.
			if (cursor.moveToFirst()) {
				qtd = cursor.getCount();
			}

			cursor.close();
			readable.close();
			return qtd;
		}

		try{
			// Without a groupBy the single COUNT value is read directly, and any failure is logged
			// and reported as 0.
			qtd = (int) DatabaseUtils.longForQuery(readable, "SELECT COUNT(*) AS total FROM " + TABELA + " WHERE " + where, null);
			readable.close();
			return qtd;
		} catch (Exception e){
			e.printStackTrace();
			readable.close();
			return 0;
		}
	}

	protected static void insert(Context context, ContentValues values) {
		SQLiteDatabase writable = getWrite(context);
		writable.insert(TABELA, null, values);
		writable.close();
	}

	protected static void update(Context context, ContentValues values,
			String where) {
		SQLiteDatabase writable = getWrite(context);
		// whereArgs is null, so where must be complete SQL text, and a null where updates every
		// row.
		writable.update(TABELA, values, where, null);
		writable.close();
	}

	protected static FotoObjeto getFoto(Context context, String where, String groupBy, String orderBy) {
		SQLiteDatabase readable = getRead(context);
		// Only the first row is read, after the optional grouping and ordering.
		Cursor cursor = readable.query(TABELA, COLS, where, null, groupBy, null,
				orderBy, "0,1");

		List<FotoObjeto> list;
		list = getValuesData(cursor);

		readable.close();
		return (list.size() > 0 ? list.get(0) : null);
	}

	protected static List<FotoObjeto> listarFoto(Context context, String where,
			String groupBy, String orderBy, String limit) {
		SQLiteDatabase readable = getRead(context);
		// A null limit returns all rows.
		Cursor cursor = readable.query(TABELA, COLS, where, null, groupBy, null,
				orderBy, limit);
		List<FotoObjeto> list = getValuesData(cursor);
		readable.close();
		return list;
	}

	protected static void deletar(Context context, String where) {
		SQLiteDatabase writable = getWrite(context);

		// A null where deletes every row.
		writable.delete(TABELA, where, null);

		writable.close();
	}
}
