/*
 * Low-level access to objetos_etiquetadora, inheriting the column constants and COLS from
 * EtiquetadoraSQLHelper. Every helper builds a DataBase helper, takes a connection, runs one
 * statement and closes the connection before returning. Writes turn an ObjetoEtiquetadora into
 * ContentValues with setValuesData. Reads query over COLS and hand the cursor to getValuesData,
 * which builds one object per row and closes the cursor. find and list differ only in the row
 * limit and the return shape, and contador runs a raw count that swallows failures.
 */
package br.com.selteren.cpmtracking.dasa.db.model.etiquetadora;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

public class EtiquetadoraQuery extends EtiquetadoraSQLHelper {

    protected static SQLiteDatabase getWrite(Context ctx){
        DataBase dbHelper = new DataBase(ctx);

        return dbHelper.getWritableDatabase();
    }

    /**
     * insert, update and deletar below take their connection from this method rather than from
     * getWrite.
     */
    protected static SQLiteDatabase getRead(Context ctx){
        DataBase dbHelper = new DataBase(ctx);

        return dbHelper.getReadableDatabase();
    }

    /**
     * getColumnIndex finds each column by name on every row; a name missing from the projection
     * yields -1 and the read then fails, so COLS must hold every column read here.
     */
    protected static List<ObjetoEtiquetadora> getValuesData(Cursor c){
        List<ObjetoEtiquetadora> items = new ArrayList<>();
        ObjetoEtiquetadora obj;

        if (c.moveToFirst()) {
            do {
                obj = new ObjetoEtiquetadora();
                obj.set_id(c.getInt(c.getColumnIndex(ID)));
                obj.setIdMov(c.getInt(c.getColumnIndex(ID_MOV)));
                obj.setIdSol(c.getInt(c.getColumnIndex(ID_SOL)));
                obj.setIdRota(c.getInt(c.getColumnIndex(ID_ROTA)));
                obj.setRota(c.getString(c.getColumnIndex(ROTA)));
                obj.setCodigo(c.getString(c.getColumnIndex(CODIGO)));
                obj.setVolume(c.getInt(c.getColumnIndex(VOLUME)));
                obj.setIdPonto(c.getInt(c.getColumnIndex(ID_PONTO)));
                obj.setIdPontoDasa(c.getInt(c.getColumnIndex(ID_PONTO_DASA)));
                obj.setPonto(c.getInt(c.getColumnIndex(PONTO)));
                // situacao is created as a text column, so values are stored as text and getInt
                // converts them back; the filters that compare it to integer literals depend on
                // SQLite applying the column's text affinity to the literal.
                obj.setSituacao(c.getInt(c.getColumnIndex(SITUACAO)));
                obj.setProcesso(c.getString(c.getColumnIndex(PROCESSO)));
                obj.setTipoOperacao(c.getInt(c.getColumnIndex(TIPO_OPERACAO)));
                obj.setEntregador(c.getString(c.getColumnIndex(ENTREGADOR)));
                obj.setDtColeta(c.getString(c.getColumnIndex(DT_COLETA)));
                obj.setHrColeta(c.getString(c.getColumnIndex(HR_COLETA)));
                obj.setDtEntrega(c.getString(c.getColumnIndex(DT_ENTREGA)));
                obj.setHrEntrega(c.getString(c.getColumnIndex(HR_ENTREGA)));
                obj.setNomeRecebe(c.getString(c.getColumnIndex(NOME_RECEBE)));
                obj.setRgRecebe(c.getString(c.getColumnIndex(RG_RECEBE)));
                obj.setOperacaoMobile(c.getString(c.getColumnIndex(OPERACAO_MOBILE)));

                items.add(obj);
            } while (c.moveToNext());
        }
        // The cursor is closed here, before the caller closes the database.
        c.close();

        return items;
    }

    /**
     * _id is left out, so insert lets AUTOINCREMENT assign it and update never changes a row's
     * key.
     */
    protected static ContentValues setValuesData(ObjetoEtiquetadora obj){
        ContentValues values = new ContentValues();

        values.put(ID_MOV, obj.getIdMov());
        values.put(ID_SOL, obj.getIdSol());
        values.put(ID_ROTA, obj.getIdRota());
        values.put(ROTA, obj.getRota());
        values.put(CODIGO, obj.getCodigo());
        values.put(VOLUME, obj.getVolume());
        values.put(ID_PONTO, obj.getIdPonto());
        values.put(ID_PONTO_DASA, obj.getIdPontoDasa());
        values.put(PONTO, obj.getPonto());
        values.put(SITUACAO, obj.getSituacao());
        values.put(PROCESSO, obj.getProcesso());
        values.put(TIPO_OPERACAO, obj.getTipoOperacao());
        values.put(ENTREGADOR, obj.getEntregador());
        values.put(DT_COLETA, obj.getDtColeta());
        values.put(HR_COLETA, obj.getHrColeta());
        values.put(DT_ENTREGA, obj.getDtEntrega());
        values.put(HR_ENTREGA, obj.getHrEntrega());
        values.put(NOME_RECEBE, obj.getNomeRecebe());
        values.put(RG_RECEBE, obj.getRgRecebe());
        values.put(OPERACAO_MOBILE, obj.getOperacaoMobile());

        return values;
    }

    /**
     * The caller's where is appended after WHERE, so it must be a non-empty condition; any
     * exception is printed and 0 is returned, so a failed count looks the same as no matching
     * rows, and the connection is still closed.
     */
    protected static int contador(Context ctx, String where){
        SQLiteDatabase db = getWrite(ctx);
        int count = 0;

        try {
            // longForQuery reads the first column of the first result row, and the cast to int
            // truncates counts above Integer.MAX_VALUE.
            count = (int) DatabaseUtils.longForQuery(db, "SELECT count(*) FROM " + TABELA + " WHERE " + where, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        db.close();

        return count;
    }

    protected static long insert(Context ctx, ContentValues values){
        SQLiteDatabase db = getRead(ctx);
        long id;

        // db.insert returns the new row's _id, or -1 when the insert fails.
        id = db.insert(TABELA, null, values);

        db.close();

        return id;

    }

    protected static long update(Context ctx, ContentValues values, String where){
        SQLiteDatabase db = getRead(ctx);
        long id;

        // The return value is the number of rows changed, not an id.
        id = db.update(TABELA, values, where, null);

        db.close();

        return id;
    }

    protected static ObjetoEtiquetadora find(Context ctx, String where, String groupBy, String orderBy){

        SQLiteDatabase db = getWrite(ctx);
        Cursor c;
        List<ObjetoEtiquetadora> items;

        // The limit "0,1" means offset 0 and at most one row, so at most one object is built.
        c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy, "0,1");

        items = getValuesData(c);

        db.close();

        // Returns null when nothing matches.
        return (items.size() > 0) ? items.get(0): null;

    }

    protected static List<ObjetoEtiquetadora> list(Context ctx, String where, String groupBy, String orderBy){

        SQLiteDatabase db = getWrite(ctx);
        Cursor c;
        List<ObjetoEtiquetadora> items;

        c = db.query(TABELA, COLS, where, null, groupBy, null, orderBy);

        items = getValuesData(c);

        db.close();

        return items;

    }

    protected static long deletar(Context ctx, String where){
        SQLiteDatabase db = getRead(ctx);
        long ret;

        // A null where deletes every row; ret is the number of rows removed.
        ret = db.delete(TABELA, where, null);

        db.close();

        return ret;
    }
}
