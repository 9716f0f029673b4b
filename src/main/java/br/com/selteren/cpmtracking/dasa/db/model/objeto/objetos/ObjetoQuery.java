/*
 * Gives ObjetoModel static SQLite helpers over the objects table. Unlike the other query classes,
 * every where clause here is literal SQL with no argument array, so the caller embeds the values.
 * Objects are mapped to and from rows by column name through setValuesData and getValuesData.
 * Counting, listing, single-row lookup, update and delete each open a DataBase and close it before
 * returning. verificarCaixasComItens builds a quoted box list for use in IN (...).
 */
package br.com.selteren.cpmtracking.dasa.db.model.objeto.objetos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.selteren.cpmtracking.dasa.db.bean.Objeto;
import br.com.selteren.cpmtracking.dasa.db.bean.Ponto;
import br.com.selteren.cpmtracking.dasa.db.model.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of ObjetoModel. Each helper opens its own DataBase and closes it before returning.
 */
public class ObjetoQuery {
    protected static final String TABELA = ObjetoSQLHelper.TABELA;
    /**
     * The column list comes from ObjetoSQLHelper.arrCols(). Every name read in getValuesData must
     * be in it.
     */
    protected static final String[] COLS = ObjetoSQLHelper.arrCols();

    protected static SQLiteDatabase getWrite(Context context) {
        return new DataBase(context).getWritableDatabase();
    }

    protected static SQLiteDatabase getRead(Context context) {
        return new DataBase(context).getReadableDatabase();
    }

    /**
     * Reads every row by column name and closes the cursor.
     */
    protected static List<Objeto> getValuesData(Cursor cursor) {
        List<Objeto> list = new ArrayList<>();
        // An empty cursor gives an empty list, never null.
        if (cursor.moveToFirst()) {
            do {
                Objeto o = new Objeto();
                // Columns are found by name, so their order in COLS does not matter. A missing
                // name gives index -1 and the getter fails.
                o.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                o.setIdMov(cursor.getInt(cursor.getColumnIndex("idMov")));
                o.setIdSol(cursor.getInt(cursor.getColumnIndex("idSol")));
                o.setIdPonto(cursor.getInt(cursor.getColumnIndex("idPonto")));
                o.setIdRotaPonto(cursor.getInt(cursor.getColumnIndex("idRotaPonto")));
                o.setNumObjeto(cursor.getString(cursor.getColumnIndex("numObjeto")));
                o.setNumCaixa(cursor.getString(cursor.getColumnIndex("numCaixa")));
                o.setTipo(cursor.getInt(cursor.getColumnIndex("tipo")));
                o.setSituacao(cursor.getInt(cursor.getColumnIndex("situacao")));
                o.setDtLeitura(cursor.getString(cursor.getColumnIndex("dtLeitura")));
                o.setOperacaoMobileObjeto(cursor.getString(cursor.getColumnIndex("operacaoMobileObjeto")));
                o.setTipoOperacao(cursor.getInt(cursor.getColumnIndex("tipoOperacao")));
                o.setSemEtiqueta(cursor.getInt(cursor.getColumnIndex("semEtiqueta")));
                o.setSemLeitura(cursor.getInt(cursor.getColumnIndex("semLeitura")));
                o.setCodLeitura(cursor.getInt(cursor.getColumnIndex("codLeitura")));
                o.setTipoItemPrivado(cursor.getInt(cursor.getColumnIndex("tipoItemPrivado")));
                o.setNaoPrevisto(cursor.getInt(cursor.getColumnIndex("naoPrevisto")));
                o.setIdSolItens(cursor.getInt(cursor.getColumnIndex("idSolItens")));
                o.setOcorrMaterial(cursor.getInt(cursor.getColumnIndex("ocorrMaterial")));
                o.setOcorrMaterialEntrega(cursor.getInt(cursor.getColumnIndex("ocorrMaterialEntrega")));
                o.setTemperatura(cursor.getString(cursor.getColumnIndex("temperatura")));
                o.setIdTipoTemperatura(cursor.getInt(cursor.getColumnIndex("idTipoTemperatura")));
                o.setTipoTemperatura(cursor.getString(cursor.getColumnIndex("tipoTemperatura")));
                o.setTipoTemperaturaCaixa(cursor.getString(cursor.getColumnIndex("tipoTemperaturaCaixa")));
                o.setTemperaturaRecusada(cursor.getInt(cursor.getColumnIndex("temperaturaRecusada")));
                o.setNumLacre(cursor.getString(cursor.getColumnIndex("numLacre")));
                // The *Entrega columns are read alongside the collection columns, so one row
                // carries both the collection reading and the delivery reading of an object.
                o.setIdSolEntrega(cursor.getInt(cursor.getColumnIndex("idSolEntrega")));
                o.setIdRotaPontoEntrega(cursor.getInt(cursor.getColumnIndex("idRotaPontoEntrega")));
                o.setIdPontoEntrega(cursor.getInt(cursor.getColumnIndex("idPontoEntrega")));
                o.setDtLeituraEntrega(cursor.getString(cursor.getColumnIndex("dtLeituraEntrega")));
                o.setCodLeituraEntrega(cursor.getInt(cursor.getColumnIndex("codLeituraEntrega")));
                // The two sync flags, sincronizarColeta and sincronizarEntrega, are read
                // separately, one for each stage.
                o.setSincronizarColeta(cursor.getInt(cursor.getColumnIndex("sincronizarColeta")));
                o.setSincronizarEntrega(cursor.getInt(cursor.getColumnIndex("sincronizarEntrega")));
                o.setCodBarrasEdicao(cursor.getString(cursor.getColumnIndex("codBarrasEdicao")));
                o.setOcorrEdicao(cursor.getString(cursor.getColumnIndex("ocorrEdicao")));
                o.setIdOcorrEdicao(cursor.getInt(cursor.getColumnIndex("idOcorrEdicao")));
                o.setFinalizadoComOcorrencia(cursor.getInt(cursor.getColumnIndex("finalizadoComOcorrencia")));
                list.add(o);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Every stored field but _id: atualizarByIdMovAndIdSol writes these values to several rows.
     */
    protected static ContentValues setValuesData(Objeto o) {
        ContentValues values = new ContentValues();
        // Every field is written, nulls included, so a row updated with these values loses
        // whatever the object left unset.
        values.put("idMov", o.getIdMov());
        values.put("idSol", o.getIdSol());
        values.put("idPonto", o.getIdPonto());
        values.put("idRotaPonto", o.getIdRotaPonto());
        values.put("numObjeto", o.getNumObjeto());
        values.put("numCaixa", o.getNumCaixa());
        values.put("tipo", o.getTipo());
        values.put("situacao", o.getSituacao());
        values.put("dtLeitura", o.getDtLeitura());
        values.put("operacaoMobileObjeto", o.getOperacaoMobileObjeto());
        values.put("tipoOperacao", o.getTipoOperacao());
        values.put("semEtiqueta", o.getSemEtiqueta());
        values.put("semLeitura", o.getSemLeitura());
        values.put("codLeitura", o.getCodLeitura());
        values.put("tipoItemPrivado", o.getTipoItemPrivado());
        values.put("naoPrevisto", o.getNaoPrevisto());
        values.put("idSolItens", o.getIdSolItens());
        values.put("ocorrMaterial", o.getOcorrMaterial());
        values.put("ocorrMaterialEntrega", o.getOcorrMaterialEntrega());
        values.put("temperatura", o.getTemperatura());
        values.put("idTipoTemperatura", o.getIdTipoTemperatura());
        values.put("tipoTemperatura", o.getTipoTemperatura());
        values.put("tipoTemperaturaCaixa", o.getTipoTemperaturaCaixa());
        values.put("temperaturaRecusada", o.getTemperaturaRecusada());
        values.put("numLacre", o.getNumLacre());
        values.put("idSolEntrega", o.getIdSolEntrega());
        values.put("idRotaPontoEntrega", o.getIdRotaPontoEntrega());
        values.put("idPontoEntrega", o.getIdPontoEntrega());
        values.put("dtLeituraEntrega", o.getDtLeituraEntrega());
        values.put("codLeituraEntrega", o.getCodLeituraEntrega());
        values.put("sincronizarColeta", o.getSincronizarColeta());
        values.put("sincronizarEntrega", o.getSincronizarEntrega());
        values.put("codBarrasEdicao", o.getCodBarrasEdicao());
        values.put("ocorrEdicao", o.getOcorrEdicao());
        values.put("idOcorrEdicao", o.getIdOcorrEdicao());
        values.put("finalizadoComOcorrencia", o.getFinalizadoComOcorrencia());
        return values;
    }

    protected static int contadorObjetos(Context context, String where) {
        // Passing a null groupBy makes contadorCaixas return the plain row count.
        return contadorCaixas(context, where, null);
    }

    protected static int contadorObjetosOld(Context context, String where) {
        // Same as contadorObjetos: a null groupBy, so it counts rows.
        return contadorCaixas(context, where, null);
    }

    /**
     * With a groupBy the result is the number of groups (e.g. distinct boxes), otherwise the
     * number of rows. A failing query gives 0.
     */
    protected static int contadorCaixas(Context context, String where, String groupBy) {
        SQLiteDatabase db = getRead(context);
        int qtd = 0;
        try {
            // The where is used as literal SQL, because the selection args are null. A where
            // containing ? would have nothing bound to it.
            Cursor cursor = db.query(TABELA, new String[]{"COUNT(*)"}, where, null, groupBy, null, null);
            // Grouped, COUNT(*) returns one row per group, so getCount gives the number of groups.
            // Example: boxes A, A and B grouped by numCaixa give 2 rows, so qtd is 2. Ungrouped,
            // the single row holds 3.
            if (groupBy != null)
                qtd = cursor.getCount();
            else if (cursor.moveToFirst())
                qtd = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after an exception too, so the database is closed either way. A failed query
        // returns 0.
        db.close();
        return qtd;
    }

    protected static long insert(Context context, ContentValues values) {
        SQLiteDatabase db = getWrite(context);
        // Returns the new row id, or -1 on failure.
        long id = db.insert(TABELA, null, values);
        db.close();
        return id;
    }

    /**
     * Returns the number of rows changed.
     */
    protected static long update(Context context, ContentValues values, String where) {
        SQLiteDatabase db = getWrite(context);
        // The args are null, so the where must already contain its values.
        long qtd = db.update(TABELA, values, where, null);
        db.close();
        return qtd;
    }

    /**
     * The first row in orderBy order, or null.
     */
    protected static Objeto getObjeto(Context context, String where, String groupBy, String orderBy) {
        // The whole matching list is loaded and only its first element is kept.
        List<Objeto> list = listarObjeto(context, where, groupBy, orderBy);
        return list.size() > 0 ? list.get(0) : null;
    }

    protected static List<Objeto> listarObjeto(Context context, String where, String groupBy, String orderBy) {
        SQLiteDatabase db = getRead(context);
        // groupBy is passed to the query, so a grouped listing returns one row per group.
        List<Objeto> list = getValuesData(db.query(TABELA, COLS, where, null, groupBy, null, orderBy));
        db.close();
        return list;
    }

    protected static void deletar(Context context, String where) {
        SQLiteDatabase db = getWrite(context);
        // A null where deletes every row of the table.
        db.delete(TABELA, where, null);
        db.close();
    }

    /**
     * The boxes of the point's collection (idMov, idSol) that hold a real item (numObjeto neither
     * '-1' nor ''), as a quoted list ready for IN (...), e.g. 'C1','C2'; "" when there is none.
     */
    public static String verificarCaixasComItens(Context context, Ponto ponto) {
        SQLiteDatabase db = getRead(context);
        // idMov and idSol are bound as arguments here, unlike the other helpers. Rows whose
        // numCaixa or numObjeto is NULL are also left out, because comparing NULL with != or NOT
        // IN is never true.
        Cursor cursor = db.rawQuery("SELECT DISTINCT numCaixa FROM " + TABELA
                        + " WHERE idMov = ? AND idSol = ? AND numCaixa != '' AND numObjeto NOT IN ('-1', '')",
                new String[]{String.valueOf(ponto.getIdMov()), String.valueOf(ponto.getIdSol())});
        StringBuilder caixas = new StringBuilder();
        // moveToNext starts from before the first row, so the first box is read. With no rows the
        // loop never runs and "" is returned.
        while (cursor.moveToNext()) {
            if (caixas.length() > 0)
                caixas.append(",");
            // sqlEscapeString wraps the value in single quotes and doubles any inner quote, e.g.
            // C'1 becomes 'C''1'.
            caixas.append(DatabaseUtils.sqlEscapeString(cursor.getString(0)));
        }
        cursor.close();
        db.close();
        // There is no ORDER BY, so the order of the boxes in the list is not fixed.
        return caixas.toString();
    }
}
